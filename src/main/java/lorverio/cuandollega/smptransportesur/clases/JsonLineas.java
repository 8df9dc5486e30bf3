/*
 * Carries one line entry as four strings: line-stop code, description, entity code and company
 * code. The codes are kept as text, not parsed into numbers.
 */
package lorverio.cuandollega.smptransportesur.clases;

public class JsonLineas {
	
	/**
	 * The fields are public as well as having getters and setters, so any code can change them
	 * directly without the setters.
	 */
	public String CodigoLineaParada;
	public String Descripcion;
	public String CodigoEntidad;
	public String CodigoEmpresa;
	
	
	/**
	 * Stores the arguments as given, with no null or format checks.
	 */
	public JsonLineas(String codigoLineaParada, String descripcion,
			String codigoEntidad, String codigoEmpresa) {
		this.CodigoLineaParada = codigoLineaParada;
		this.Descripcion = descripcion;
		this.CodigoEntidad = codigoEntidad;
		this.CodigoEmpresa = codigoEmpresa;
	}

	public String getDescripcion() {
		return Descripcion;
	}

	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}

	public String getCodigoEntidad() {
		return CodigoEntidad;
	}

	public void setCodigoEntidad(String codigoEntidad) {
		CodigoEntidad = codigoEntidad;
	}

	public String getCodigoEmpresa() {
		return CodigoEmpresa;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		CodigoEmpresa = codigoEmpresa;
	}

	public String getCodigoLineaParada() {
		return CodigoLineaParada;
	}

	public void setCodigoLineaParada(String codigoLineaParada) {
		CodigoLineaParada = codigoLineaParada;
	}


	
	

}
