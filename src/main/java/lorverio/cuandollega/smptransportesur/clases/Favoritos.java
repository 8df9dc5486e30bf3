package lorverio.cuandollega.smptransportesur.clases;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Parada favorita guardada por ORMLite en la tabla "Favoritos": la linea, la parada, su calle e
 * interseccion y el nombre que le dio el usuario. _idFavorito lo genera la base de datos, por eso
 * se crea con 0.
 */
@DatabaseTable(tableName = "Favoritos")
public class Favoritos {

	@DatabaseField(generatedId = true)
	private int _idFavorito;
	@DatabaseField
	private int _codigoLinea;
	@DatabaseField
	private int _codigoBandera;
	@DatabaseField
	private int _codigoParada;
	@DatabaseField
	private String _descripcionBandera;
	@DatabaseField
	private String _descripcionLinea;
	@DatabaseField
	private String _identificadorParada;
	@DatabaseField
	private String _latitud;
	@DatabaseField
	private String _longitud;
	@DatabaseField
	private String _rutaFoto;
	@DatabaseField
	private String _calle;
	@DatabaseField
	private String _interseccion;
	@DatabaseField
	private String _nombre;

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the database.
	 */
	public Favoritos() {
	}

	public Favoritos(int idFavorito, int codigoLinea, int codigoBandera,
			int codigoParada, String descripcionBandera, String descripcionLinea,
			String identificadorParada, String latitud, String longitud,
			String rutaFoto, String calle, String interseccion, String nombre) {
		_idFavorito = idFavorito;
		_codigoLinea = codigoLinea;
		_codigoBandera = codigoBandera;
		_codigoParada = codigoParada;
		_descripcionBandera = descripcionBandera;
		_descripcionLinea = descripcionLinea;
		_identificadorParada = identificadorParada;
		_latitud = latitud;
		_longitud = longitud;
		_rutaFoto = rutaFoto;
		_calle = calle;
		_interseccion = interseccion;
		_nombre = nombre;
	}

	public int get_idFavorito() {
		return _idFavorito;
	}

	public int get_codigoLinea() {
		return _codigoLinea;
	}

	/**
	 * The line's description ("TODOS" for all lines): the list, the queries and the shortcuts
	 * read the line here, while InfoArriboParada and Util store it in _descripcionLinea and leave
	 * _descripcionBandera empty.
	 */
	public String get_descripcionBandera() {
		return _descripcionLinea;
	}

	public String get_identificadorParada() {
		return _identificadorParada;
	}

	/**
	 * Same field as get_identificadorParada: the stop identifier.
	 */
	public String get_identificador() {
		return _identificadorParada;
	}

	public String get_nombre() {
		return _nombre;
	}

	public void set_nombre(String _nombre) {
		this._nombre = _nombre;
	}

	public String getCalle() {
		return _calle;
	}

	public String getInterseccion() {
		return _interseccion;
	}

	/**
	 * "CALLE Y INTERSECCION" ("E" when the cross street starts with 'I'), or "" when either part
	 * is missing; never null.
	 */
	public String getCalleInterseccion() {
		if (_calle == null || _interseccion == null || _calle.length() == 0
				|| _interseccion.length() == 0) {
			return "";
		}
		if (_interseccion.charAt(0) == 'I') {
			return _calle + " E " + _interseccion;
		}
		return _calle + " Y " + _interseccion;
	}

}
