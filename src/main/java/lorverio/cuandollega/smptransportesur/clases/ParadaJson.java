/*
 * Holds a stop as a code, identifier and description, optionally with crossing and main street.
 * The three-argument constructor leaves both street fields null.
 */
package lorverio.cuandollega.smptransportesur.clases;

public class ParadaJson {

	/**
	 * The fields are package-private, and only the accessors are public.
	 */
	int Codigo;
	String Identificador;
	String Descripcion;
	String CalleInterseccion;
	String CallePrincipal;
	
	public ParadaJson(int codigo, String identificador,
			String descripcion) {
		Codigo = codigo;
		Identificador = identificador;
		Descripcion = descripcion;
	}

	
	/**
	 * Takes calleInterseccion before callePrincipal, so callers must pass the crossing street
	 * first.
	 */
	public ParadaJson(int codigo, String identificador,
			String descripcion, String calleInterseccion, String callePrincipal) {
		Codigo = codigo;
		Identificador = identificador;
		Descripcion = descripcion;
		CalleInterseccion = calleInterseccion;
		CallePrincipal = callePrincipal;
	}
	
	
	public int getCodigo() {
		return Codigo;
	}

	public void setCodigo(int codigo) {
		Codigo = codigo;
	}

	public String getIdentificador() {
		return Identificador;
	}

	public void setIdentificador(String identificador) {
		Identificador = identificador;
	}

	public String getDescripcion() {
		return Descripcion;
	}

	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}


	public String getCallePrincipal() {
		return CallePrincipal;
	}


	public void setCallePrincipal(String callePrincipal) {
		CallePrincipal = callePrincipal;
	}

	public String getCalleInterseccion() {
		return CalleInterseccion;
	}

	public void setCalleInterseccion(String calleInterseccion) {
		CalleInterseccion = calleInterseccion;
	}
}
