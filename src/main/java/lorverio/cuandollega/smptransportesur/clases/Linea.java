/*
 * Maps a transit line to an ORMLite table row holding a code, a description and a last-generation
 * date kept as text. toString exposes the description for display.
 */
package lorverio.cuandollega.smptransportesur.clases;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Persisted by ORMLite in table "Linea"; _codigo is the primary key, so a second line with the
 * same code is refused.
 */
@DatabaseTable(tableName = "Linea")
public class Linea {

	@DatabaseField(canBeNull = false, id = true)
	private int _codigo;
	@DatabaseField(canBeNull = false)
	private String _descripcion;
	/**
	 * The date is stored as a String, and no date format is enforced.
	 */
	@DatabaseField(canBeNull = false)
	private String _fechaUltimaGeneracion;



	/**
	 * Returns the description, so wherever a Linea is turned into text, such as a list entry, its
	 * description is what appears.
	 */
	public String toString() {
		return _descripcion;
	}

	/**
	 * ORMLite builds objects from query rows through a no-argument constructor, so this one must
	 * stay.
	 */
	public Linea() {
	}

	public Linea(int codigo, String descripcion, String FechaUltimaGeneracion) {
		_codigo = codigo;
		_descripcion = descripcion;
		_fechaUltimaGeneracion = FechaUltimaGeneracion;

	}

	public int get_codigo() {
		return _codigo;
	}

	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public void set_descripcion(String _descripcion) {
		this._descripcion = _descripcion;
	}

	public String get_fechaUltimaGeneracion() {
		return _fechaUltimaGeneracion;
	}

	public void set_fechaUltimaGeneracion(String _fechaUltimaGeneracion) {
		this._fechaUltimaGeneracion = _fechaUltimaGeneracion;
	}


}
