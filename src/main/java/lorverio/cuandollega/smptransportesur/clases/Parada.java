/*
 * Holds one bus stop: code, identifier, description, main street, crossing street, last-generation
 * date, line code and an optional point. Each of the three constructors fills a different subset,
 * and anything not passed stays null or, for the line code, 0. The point is set only through
 * set_puntos.
 */
package lorverio.cuandollega.smptransportesur.clases;

import android.graphics.Point;

public class Parada{

	/**
	 * android.graphics.Point holds integer x and y, so any coordinates stored here are whole
	 * numbers.
	 */
	private Point _puntos;
	private int _codigo;
	private String _identificador;
	private String _descripcion;
	private String _nombreCalle;
	private String _interseccionCalle;
	private String _fechaUltimaGeneracion;
	private int _codigoLinea;
	
	/**
	 * Here, as in the five-argument constructor, descripcion comes before identificador.
	 */
	public Parada(int codigo, String descripcion, String identificador, String nombrePrincipal,
			String interseccion_calle, String FechaUltimaGeneracion, int codigoLinea) {
		this._codigo = codigo;
		this._identificador = identificador;
		this._descripcion = descripcion;
		this._interseccionCalle = interseccion_calle;
		this._nombreCalle = nombrePrincipal;
		this._fechaUltimaGeneracion = FechaUltimaGeneracion;
		this._codigoLinea=codigoLinea;
		
	}

	/**
	 * The argument order differs from the other constructors: identificador is second and
	 * descripcion third, so a caller that swaps them silently mixes up the two strings.
	 */
	public Parada(int codigo, String identificador, String descripcion){

		this._codigo = codigo;
		this._identificador = identificador;
		this._descripcion = descripcion;
		
	}

	/**
	 * Leaves the date null and the line code at 0.
	 */
	public Parada(int codigo, String descripcion, String identificador, String nombrePrincipal,
			String interseccion_calle) {
		this._codigo = codigo;
		this._descripcion = descripcion;
		this._identificador = identificador;
		this._nombreCalle = nombrePrincipal;
		this._interseccionCalle = interseccion_calle;
		
	}

	
	public int get_codigoLinea() {
		return _codigoLinea;
	}

	public void set_codigoLinea(int _codigoLinea) {
		this._codigoLinea = _codigoLinea;
	}


	/**
	 * Returns the identifier, so a Parada shown as text displays its identifier rather than its
	 * description.
	 */
	public String toString() {
		return this._identificador;
	}

	
	public int get_codigo() {
		return _codigo;
	}

	public void set_codigo(int _codigo) {
		this._codigo = _codigo;
	}

	public String get_identificador() {
		return _identificador;
	}

	public void set_identificador(String _identificador) {
		this._identificador = _identificador;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public void set_descripcion(String _descripcion) {
		this._descripcion = _descripcion;
	}
	  public Point get_puntos() {
			return _puntos;
		}

		public void set_puntos(Point _puntos) {
			this._puntos = _puntos;
		}


	public String get_nombreCalle() {
		return _nombreCalle;
	}

	public void set_nombreCalle(String _nombreCalle) {
		this._nombreCalle = _nombreCalle;
	}

	public String get_interseccionCalle() {
		return _interseccionCalle;
	}

	public void set_interseccionCalle(String _interseccionCalle) {
		this._interseccionCalle = _interseccionCalle;
	}

	
	
	public String get_fechaUltimaGeneracion() {
		return _fechaUltimaGeneracion;
	}

	public void set_fechaUltimaGeneracion(String _fechaUltimaGeneracion) {
		this._fechaUltimaGeneracion = _fechaUltimaGeneracion;
	}
	
}
