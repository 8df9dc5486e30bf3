/*
 * Static front over CatalogoParadas for listing stops, filtering them by line code, clearing them
 * and inserting one. Each method only delegates; they differ only in how failures surface.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;

import lorverio.cuandollega.smptransportesur.clases.Parada;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ControladorParadas {

	/**
	 * Static, so each new controller overwrites the context shared by every instance.
	 */
	static Context mContext;

	public ControladorParadas(Context ctx){
		mContext = ctx;
	}

	public static ArrayList<Parada> recuperarParadas(){
		return CatalogoParadas.RecuperarParadas();
	}

	public static ArrayList<Parada> RecuperarParadasPorCodigoLinea(int codLinea){
		return CatalogoParadas.RecuperarParadasPorCodigoLinea(codLinea);
	}

	/**
	 * Errors here are only printed, while insertarParadas rethrows them unchecked.
	 */
	public static void EliminarParadas() {
		try {
			CatalogoParadas.EliminarRegistro();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void insertarParadas(Parada p) {
		try {
			CatalogoParadas.CrearParada(p);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}	
}
