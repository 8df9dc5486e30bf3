/*
 * Sends a set of named parameters to the server through Comunicacion and returns its text reply.
 * Callers pass names and values as two parallel Vectors. The static method pairs them into a map
 * and keeps the reply in a static field before returning it.
 */
package lorverio.cuandollega.smptransportesur.controlador;

import android.content.Context;
import android.os.Handler;

import lorverio.cuandollega.smptransportesur.servicios.Comunicacion;

import java.util.HashMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Controlador {
	static Context mContext;
	private static String TAG = " COMUNICACION |";
	static Comunicacion miCom;
	private static HashMap parametroServidor;
	private static Handler h_comunicacionServer;
	private static Thread th_comunicacionServer;
	private static int cuentaEspera_comunicacionServer = 0;
	private static HttpResponse response;
	private static HttpPost httpost;
	private static DefaultHttpClient httpclient;
	private static String datos;
	private static long timeHttp;
	private static String resultado = "";

	public Controlador(Context context) {
		mContext = context;
		// comunicacionConServidor calls Comunicacion's static method directly and doesn't use
		// miCom.
		miCom = new Comunicacion(context);
	}

	public static String comunicacionConServidor(Vector nombre,Vector contenido){
		parametroServidor = new HashMap();
		try {
			// Pairs are built only when the sizes match; otherwise the map stays empty and is
			// still sent. A repeated name keeps its last value.
			if (contenido
					.size() == nombre
					.size()) {
				for (
						int i = 0; i < contenido
						.size(); i++) {
					parametroServidor
							.put(nombre
									.get(i),
									contenido
											.get(i));
				}
			}
			// On failure the error is printed and "" is returned.
			resultado = Comunicacion
					.comunicacionServidor(parametroServidor);

		} catch (Exception e) {
			e
			.printStackTrace();
			resultado = "";
		}

		return resultado;
	}

}
