package lorverio.cuandollega.smptransportesur.servicios;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado de la conexion del telefono, leido del ConnectivityManager. var_conexion3g y
 * var_intSignalLevel no se escriben nunca: quedan en false y 0.
 */
public class EstadoTelefono {

	public static boolean var_conexion3g = false;
	public static int var_intSignalLevel = 0;

	public EstadoTelefono() {
	}

	/**
	 * true si hay una red activa y conectada.
	 */
	public static boolean checkInternetConnection(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * true si la red activa y conectada es Wi-Fi.
	 */
	public boolean isConectedWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected()
				&& ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

}
