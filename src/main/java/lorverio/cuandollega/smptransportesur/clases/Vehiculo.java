package lorverio.cuandollega.smptransportesur.clases;

/**
 * Code and identifier pair; toString returns the identifier so lists show it directly.
 */
public class Vehiculo {
	private int _codigo;
	private String _identificador;
	
	

	//Para que muestre correctamente los elemntos del ArrayAdapter<>
	@Override
	public String toString() {
		// Returns null if the identifier was null.
		return _identificador;
	}
	
	//constructor
	public Vehiculo(int codigo,String identificador){
		this._codigo = codigo;
		this._identificador = identificador;
	}
	
	/**
	 * @return the _codigo
	 */
	public int get_codigo() {
		return this._codigo;
	}
	/**
	 * @param _codigo the _codigo to set
	 */
	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}
	/**
	 * @return the identificador
	 */
	public String get_identificador() {
		return this._identificador;
	}

	/**
	 * @param _identificador the identificador to set
	 */
	public void set_identificador(String _identificador) {
		this._identificador = _identificador;
	}

}
