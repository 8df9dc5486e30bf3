package lorverio.cuandollega.smptransportesur.clases;

/**
 * Un punto de un recorrido devuelto por el servicio web: desc es "codBandera;descBandera" (o el
 * mensaje del servidor cuando no hay recorridos) y lat/lon la posicion en grados.
 */
public class ObjetoRecorrido {

	String desc;
	double lat;
	double lon;

	public ObjetoRecorrido(String desc, double lat, double lon) {
		this.desc = desc;
		this.lat = lat;
		this.lon = lon;
	}

	public String getDesc() {
		return desc;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

}
