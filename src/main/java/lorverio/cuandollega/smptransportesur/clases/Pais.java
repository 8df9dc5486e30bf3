/*
 * Pairs a numeric country code with a country name. The constructor sets both, and the setters may
 * replace either later.
 */
package lorverio.cuandollega.smptransportesur.clases;

public class Pais {
	
	int _codigo;
	String _nombrePais;
	public Pais(int _codigo, String _nombrePais) {
		
		this._codigo = _codigo;
		this._nombrePais = _nombrePais;
	}
	public int get_codigo() {
		return _codigo;
	}
	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}
	public String get_nombrePais() {
		return _nombrePais;
	}
	public void set_nombrePais(String _nombrePais) {
		this._nombrePais = _nombrePais;
	}
	

}
