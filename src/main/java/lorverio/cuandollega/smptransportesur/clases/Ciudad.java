package lorverio.cuandollega.smptransportesur.clases;

/**
 * Simple holder for a city code and its name.
 */
public class Ciudad {

	int _codigo;
	String _nombreCiudad;

	public Ciudad(int _codigo, String _nombreCiudad) {
		this._codigo = _codigo;
		this._nombreCiudad = _nombreCiudad;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_nombreCiudad() {
		return _nombreCiudad;
	}

}
