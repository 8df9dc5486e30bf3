package lorverio.cuandollega.smptransportesur.clases;

/**
 * Calle por la que pasa una linea: codigo, nombre, abreviatura y la fecha (en milisegundos, como
 * texto) en que se recupero.
 */
public class Calle {

	int codigoCalle;
	String nombreCalle;
	String abrevCalle;
	String fechaUltimaModificacion;

	public Calle(int codigoCalle, String nombreCalle, String abrevCalle,
			String fechaUltimaModificacion) {
		this.codigoCalle = codigoCalle;
		this.nombreCalle = nombreCalle;
		this.abrevCalle = abrevCalle;
		this.fechaUltimaModificacion = fechaUltimaModificacion;
	}

	public int getCodigoCalle() {
		return codigoCalle;
	}

	public String getNombreCalle() {
		return nombreCalle;
	}

	public String getAbrevCalle() {
		return abrevCalle;
	}

	public String getFechaUltimaModificacion() {
		return fechaUltimaModificacion;
	}

}
