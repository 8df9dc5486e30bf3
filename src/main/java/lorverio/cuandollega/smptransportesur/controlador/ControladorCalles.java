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
	 * Only java.sql and IO exceptions are caught and printed; SQLite errors, which are unchecked,
	 * reach the caller.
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
