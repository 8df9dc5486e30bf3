/*
 * Ties a stop code and identifier to an integer point and the list of line groups serving that
 * stop. The list is kept by reference, not copied.
 */
package lorverio.cuandollega.smptransportesur.clases;

import android.graphics.Point;

import lorverio.cuandollega.smptransportesur.GrupoLinea;

import java.util.List;

public class ParadaInterseccion {

	int codigoParada;
	String identificador;
	Point punto;
	List<GrupoLinea> grupolinea;
	
	/**
	 * There are no null checks: a null point or list is stored as given and returned unchanged by
	 * the getters.
	 */
	public ParadaInterseccion(int codigoParada, String identificador, Point punto,
			List<GrupoLinea> grupolinea) {
		
		this.codigoParada = codigoParada;
		this.identificador = identificador;
		this.punto = punto;
		this.grupolinea = grupolinea;
	}

	public int getCodigoParada() {
		return codigoParada;
	}

	public void setCodigoParada(int codigoParada) {
		this.codigoParada = codigoParada;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public Point getPunto() {
		return punto;
	}

	public void setPunto(Point punto) {
		this.punto = punto;
	}

	public List<GrupoLinea> getGrupolinea() {
		return grupolinea;
	}

	public void setGrupolinea(List<GrupoLinea> grupolinea) {
		this.grupolinea = grupolinea;
	}
	
	
}
