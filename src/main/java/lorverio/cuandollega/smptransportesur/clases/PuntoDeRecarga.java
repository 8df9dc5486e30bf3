package lorverio.cuandollega.smptransportesur.clases;

/**
 * Punto de recarga de la tarjeta: nombre, direccion y su posicion tal como la manda el servidor
 * (texto, con coma decimal).
 */
public class PuntoDeRecarga {

	String nombrePuntoRecarga;
	String direccion;
	String latitud;
	String longitud;

	public PuntoDeRecarga(String nombrePuntoRecarga, String direccion,
			String latitud, String longitud) {
		this.nombrePuntoRecarga = nombrePuntoRecarga;
		this.direccion = direccion;
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public String getNombrePuntoRecarga() {
		return nombrePuntoRecarga;
	}

	public String getDireccion() {
		return direccion;
	}

}
