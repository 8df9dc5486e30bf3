/*
 * Holds one street intersection as a numeric code, a name and an optional abbreviation, with plain
 * getters and setters and no checks on any value.
 */
package lorverio.cuandollega.smptransportesur.clases;

public class Interseccion {


	 /**
	  * These fields are package-private, so classes in this package can read and write them
	  * without going through the accessors.
	  */
	 int codigoInterseccion;
     String nombreInterseccion;
     String abrevInterseccion;
	 
     public Interseccion(int codigoInterseccion, String nombreInterseccion, String abrevInterseccion) {
			this.codigoInterseccion = codigoInterseccion;
			this.nombreInterseccion = nombreInterseccion;
			this.abrevInterseccion = abrevInterseccion;
		}
     
   
     /**
      * This constructor leaves the abbreviation null, so callers of getAbrevInterseccion must
      * handle null.
      */
     public Interseccion(int codigoInterseccion, String nombreInterseccion) {
			this.codigoInterseccion = codigoInterseccion;
			this.nombreInterseccion = nombreInterseccion;
		}

     public int getCodigoInterseccion() {
		return codigoInterseccion;
	}

	public void setCodigoInterseccion(int codigoInterseccion) {
		this.codigoInterseccion = codigoInterseccion;
	}

	public String getNombreInterseccion() {
		return nombreInterseccion;
	}

	public void setNombreInterseccion(String nombreInterseccion) {
		this.nombreInterseccion = nombreInterseccion;
	}

	public String getAbrevInterseccion() {
		return abrevInterseccion;
	}

	public void setAbrevInterseccion(String abrevInterseccion) {
		this.abrevInterseccion = abrevInterseccion;
	}

}
