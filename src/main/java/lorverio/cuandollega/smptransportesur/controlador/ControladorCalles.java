package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;

import lorverio.cuandollega.smptransportesur.clases.Calle;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Thin static facade over CatalogoCalles; the constructor only stores the context.
 */
public class ControladorCalles {
	static Context mContext;

	public ControladorCalles (Context contexto){
		mContext = contexto;
	}

	public static ArrayList<Calle> recuperarCalles() {
		return CatalogoCalles
				.RecuperarCalles();
	}
	/**
	 * Failures while clearing are printed and ignored, so callers cannot tell whether rows were
	 * deleted.
	 */
	public static void EliminarCalles(){
		try {		
			CatalogoCalles.EliminarRegistro();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	public static void insertarCalles(Calle calle){
		CatalogoCalles.CrearCalle(calle);
	}
}
