package lorverio.cuandollega.smptransportesur.clases;

/**
 * @description bean/POJO para las provincias
 */
public class Provincia {
	
	/**
	 * Code and name pair built from server "code;name" records.
	 */
	int _codigo;
	String _nombreProvincia;
	
	/**
	 * @param _codigo
	 * @param _nombreProvincia
	 */
	public Provincia(int _codigo, String _nombreProvincia) {
		this._codigo = _codigo;
		this._nombreProvincia = _nombreProvincia;
	}

	/**
	 * @return the _codigo
	 */
	public int get_codigo() {
		return _codigo;
	}

	/**
	 * @param _codigo the _codigo to set
	 */
	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}

	/**
	 * @return the _nombreProvincia
	 */
	public String get_nombreProvincia() {
		return _nombreProvincia;
	}

	/**
	 * @param _nombreProvincia the _nombreProvincia to set
	 */
	public void set_nombreProvincia(String _nombreProvincia) {
		this._nombreProvincia = _nombreProvincia;
	}
	
	

}
