package lorverio.cuandollega.smptransportesur.clases;

/**
 * Bandera (ramal) de una linea: el codigo y la descripcion que manda el servidor como
 * "codigo;descripcion".
 */
public class Bandera {

	int _codigo;
	String _descripcion;

	public Bandera(int _codigo, String _descripcion) {
		this._codigo = _codigo;
		this._descripcion = _descripcion;
	}

}
