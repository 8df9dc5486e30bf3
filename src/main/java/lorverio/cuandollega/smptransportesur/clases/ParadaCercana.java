package lorverio.cuandollega.smptransportesur.clases;

/**
 * Nearby stop summary; lineas holds the serving lines as a single string.
 */
public class ParadaCercana {
	
	String idParada;
	String descripcion;
	String callePrincipal;
	String lineas;
	
	public ParadaCercana(String idParada, String descripcion,
			String callePrincipal, String lineas) {
		this.idParada = idParada;
		this.descripcion = descripcion;
		this.callePrincipal = callePrincipal;
		this.lineas = lineas;
	}

/**
 * The intersection street argument is stored in callePrincipal, which getCalleInterseccion also
 * returns; lineas stays null.
 */
public ParadaCercana(String idParada, String descripcion,
		String calleInterseccion) {
	this.idParada = idParada;
	this.descripcion = descripcion;
	this.callePrincipal = calleInterseccion;

}

	/**
	 * @return the idParada
	 */
	public String getIdParada() {
		return idParada;
	}

	/**
	 * @param idParada the idParada to set
	 */
	public void setIdParada(String idParada) {
		this.idParada = idParada;
	}

	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * @param descripcion the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * @return the callePrincipal (a.k.a. calle)
	 */
	public String getCalleInterseccion() {
		return callePrincipal;
	}

	/**
	 * @param callePrincipal the callePrincipal to set
	 */
	public void setCallePrincipal(String callePrincipal) {
		this.callePrincipal = callePrincipal;
	}

	/**
	 * @return the lineas
	 */
	public String getLineas() {
		return lineas;
	}

	/**
	 * @param lineas the lineas to set
	 */
	public void setLineas(String lineas) {
		this.lineas = lineas;
	}

}
