/*
 * Holds one line group as a mutable pair of an integer code and a text description, set by the
 * constructor and changeable by setters; neither value's range nor a null description is checked.
 */
package lorverio.cuandollega.smptransportesur;

public class GrupoLinea {

	int codigoLineaGrupo;
	String descripcionLineaGrupo;
	
	public GrupoLinea(int codigoLineaGrupo, String descripcionLineaGrupo) {
		super();
		this.codigoLineaGrupo = codigoLineaGrupo;
		this.descripcionLineaGrupo = descripcionLineaGrupo;
	}
	public int getCodigoLineaGrupo() {
		return codigoLineaGrupo;
	}
	public void setCodigoLineaGrupo(int codigoLineaGrupo) {
		this.codigoLineaGrupo = codigoLineaGrupo;
	}
	public String getDescripcionLineaGrupo() {
		return descripcionLineaGrupo;
	}
	public void setDescripcionLineaGrupo(String descripcionLineaGrupo) {
		this.descripcionLineaGrupo = descripcionLineaGrupo;
	}
	

}
