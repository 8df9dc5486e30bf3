/*
 * Holds one upcoming-arrival entry as plain strings: linea, bandera, arribo, a latitude/longitude
 * pair and a second pair for the stop. It implements Serializable and does nothing beyond field
 * access. Parsing the coordinates or the arrival text into numbers is left to its users.
 */
package lorverio.cuandollega.smptransportesur.clases;

import java.io.Serializable;

public class ProximoArribo implements Serializable {

	private String linea;
	private String bandera;
	private String arribo;
	private String latitud;
	private String longitud;
	private String latParada;
	private String longParada;
	
	
	

	/**
	 * Leaves every field null until the setters fill them.
	 */
	public ProximoArribo() {
	}



	/**
	 * Leaves latParada and longParada null, so readers must handle missing stop coordinates.
	 */
	public ProximoArribo(String linea, String bandera, String arribo,String latitud,String longitud) {
		this.linea = linea;
		this.bandera = bandera;
		this.arribo = arribo;
		this.latitud = latitud;
		this.longitud = longitud;
	}



	/**
	 * Sets all seven fields, including the stop's own coordinates.
	 */
	public ProximoArribo(String linea, String bandera, String arribo,String latitud,String longitud,String latParada,String longParada) {
		this.linea = linea;
		this.bandera = bandera;
		this.arribo = arribo;
		this.latitud = latitud;
		this.longitud = longitud;
		this.latParada = latParada;
		this.longParada = longParada;
	}



	public String getLinea() {
		return linea;
	}



	public void setLinea(String linea) {
		this.linea = linea;
	}



	public String getBandera() {
		return bandera;
	}



	public void setBandera(String bandera) {
		this.bandera = bandera;
	}



	public String getArribo() {
		return arribo;
	}



	public void setArribo(String arribo) {
		this.arribo = arribo;
	}



	public String getLatitud() {
		return latitud;
	}



	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}



	public String getLongitud() {
		return longitud;
	}



	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}



	public String getLatParada() {
		return latParada;
	}



	public void setLatParada(String latParada) {
		this.latParada = latParada;
	}



	public String getLongParada() {
		return longParada;
	}



	public void setLongParada(String longParada) {
		this.longParada = longParada;
	}
	
	
	
	
}
