/*
 * Passes line requests straight to CatalogoLineas' static methods. The constructor only stores the
 * context in a static field, and no method needs an instance.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;

import lorverio.cuandollega.smptransportesur.clases.Linea;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ControladorLineas {
	static Context mContext;

	public ControladorLineas (Context contexto){
		mContext = contexto;
	}


	/**
	 * Database errors arrive as RuntimeException thrown by the catalog.
	 */
	public static ArrayList<Linea> recuperarLineas() {
		return CatalogoLineas
				.RecuperarLinea();
	}
	
	/**
	 * Returns -1 when no row matches, as the catalog does.
	 */
	public static int RecuperarCodigoLineaPorDescripcion(String descripcionLinea){
		return CatalogoLineas.RecuperarCodigoLineaPorDescripcion(descripcionLinea);
	}
	
	public static void EliminarLineas(){
		try {		
			// Unchecked SQLite errors from the delete pass through to the caller; only the
			// declared checked exceptions are printed.
			CatalogoLineas.EliminarRegistro();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Insert errors surface from CrearLinea as RuntimeException.
	 */
	public static void insertarLineas(Linea linea){
		CatalogoLineas.CrearLinea(linea);
	}
}
