package lorverio.cuandollega.smptransportesur.clases;

import java.io.File;

/**
 * Operaciones sobre archivos del dispositivo.
 */
public class Archivos {

	/**
	 * Borra el archivo de base de datos que esta en la ruta recibida.
	 */
	public static void EliminarBaseDeDatos(String ruta) {
		new File(ruta).delete();
	}

}
