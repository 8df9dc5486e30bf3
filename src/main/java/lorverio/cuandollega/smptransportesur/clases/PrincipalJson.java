/*
 * Wraps one server reply as a status code, a status message and a payload array of one of six
 * record kinds: lines, streets, intersections, stops, arrivals or points. Each typed constructor
 * sets the code, the message and only its own array, so the other five arrays stay null. A reader
 * should check the array that matches its request and expect null in the rest. Getters and setters
 * read and write the fields directly.
 */
package lorverio.cuandollega.smptransportesur.clases;

public class PrincipalJson {
	int CodigoEstado;
	String MensajeEstado;
	JsonLineas[] lineas;
	CallesJson[] calles;
	InterseccionJson[] interseccion;
	ParadaJson[] paradas;
	ArribosJson[] arribos;
	PuntosJson[] puntos;
	
	/**
	 * Leaves CodigoEstado at 0 and every reference field null until the setters fill them.
	 */
	public PrincipalJson(){ }
	
	/**
	 * The six constructors differ only in the array type of the third argument, so passing a
	 * literal null there is ambiguous and needs a cast.
	 */
	public PrincipalJson(int codigoEstado, String mensajeEstado,JsonLineas[] lineas) {
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.lineas = lineas;
	}

	public PrincipalJson(int codigoEstado, String mensajeEstado,CallesJson[] calles) {
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.calles = calles;
	}
	
	public PrincipalJson(int codigoEstado, String mensajeEstado,InterseccionJson[] interseccion) {
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.interseccion = interseccion;
	}
	
	public PrincipalJson(int codigoEstado, String mensajeEstado,ParadaJson[] paradas) {
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.paradas = paradas;
	}
	
	public PrincipalJson(int codigoEstado, String mensajeEstado,ArribosJson[] arribos) {
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.arribos = arribos;
	}
	
	public PrincipalJson(int codigoEstado, String mensajeEstado,PuntosJson[] puntos) {
		CodigoEstado = codigoEstado;
		MensajeEstado = mensajeEstado;
		this.puntos = puntos;
	}

	public int getCodigoEstado() {
		return CodigoEstado;
	}
	public void setCodigoEstado(int codigoEstado) {
		CodigoEstado = codigoEstado;
	}
	public String getMensajeEstado() {
		return MensajeEstado;
	}
	public void setMensajeEstado(String mensajeEstado) {
		MensajeEstado = mensajeEstado;
	}
	public JsonLineas[] getLineas() {
		return lineas;
	}
	
	public CallesJson[] getCalles()	{
		return calles;
	}
	
	public void setLineas(JsonLineas[] lineas) {
		this.lineas = lineas;
	}
	
	public void setCalles(CallesJson[] calles) {
		this.calles = calles;
	}

	public InterseccionJson[] getInterseccion() {
		return interseccion;
	}

	public void setInterseccion(InterseccionJson[] interseccion) {
		this.interseccion = interseccion;
	}

	/**
	 * getParada/setParada and getParadas/setParadas are two name pairs over the same paradas
	 * field, so a write through either pair is seen by both.
	 */
	public ParadaJson[] getParada() {
		return paradas;
	}

	public void setParada(ParadaJson[] paradas) {
		this.paradas = paradas;
	}
	
	public ParadaJson[] getParadas() {
		return paradas;
	}

	public void setParadas(ParadaJson[] paradas) {
		this.paradas = paradas;
	}

	public ArribosJson[] getArribos() {
		return arribos;
	}

	public void setArribos(ArribosJson[] arribos) {
		this.arribos = arribos;
	}

	public PuntosJson[] getPuntos() {
		return puntos;
	}

	public void setPuntos(PuntosJson[] puntos) {
		this.puntos = puntos;
	}
	
}
