/*
 * Posts form-encoded parameters to a fixed HTTPS endpoint and returns the response body as text,
 * or an empty string on failure. comunicacionServidor flattens the caller's map, appends the web
 * credential pair and hands the list to conectar. Failures are broadcast as an Intent with action
 * "lorverio" and extra COMUNICACION, through the context the constructor stored in a static field.
 */
package lorverio.cuandollega.smptransportesur.servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Comunicacion extends Service {

	static final String URLEFI = "https://paradas.example/Receiver.aspx";
	private static Context mContext;
	private static Intent intentBro;
	
	private static IntentFilter myFilter = new IntentFilter("lorverio");

	static String TAG = "Comunicacion";

	public Comunicacion(Context ctx) {
		mContext = ctx;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Keys and values go through toString in the map's iteration order, with the two credential
	 * pairs always last.
	 */
	public static String comunicacionServidor(HashMap parameterServer) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		Set setParameterServer = parameterServer.entrySet();

		Iterator iteratorServer = setParameterServer.iterator();

		while (iteratorServer.hasNext()) {
			Map.Entry map = (Map.Entry) iteratorServer.next();

			nvps.add(new BasicNameValuePair(map.getKey().toString(), map
					.getValue().toString()));

		}

		// Usuario y contrasena del servicio web
		nvps.add(new BasicNameValuePair("uWeb", "USUARIO_WEB"));
		nvps.add(new BasicNameValuePair("cWeb", "CLAVE_WEB"));

		return conectar(nvps);
	}

	private static String conectar(List<NameValuePair> nvps) {

		String datos = "", URL = URLEFI;
		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpParams httpParams;

		httpParams = httpclient.getParams();

		// Needs a non-empty list; when called from comunicacionServidor it always holds at least
		// the credentials.
		nvps.get(0).getName();
		nvps.get(0).getValue();

		// BasicNameValuePair equality compares both name and value, so only
		// funcion=ParadaLineaCalles triggers the 1 ms timeouts; every other request waits up to 40
		// seconds.
		if (nvps.contains(new BasicNameValuePair("funcion", "ParadaLineaCalles"))) {
			/* Timeout minimo: practicamente no consulta al servidor */
			HttpConnectionParams.setConnectionTimeout(httpParams, 1);
			HttpConnectionParams.setSoTimeout(httpParams, 1);
		} else {
			/* Seteo para timeout de la conexion */
			HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
			HttpConnectionParams.setSoTimeout(httpParams, 40000);
		}

		try {

			HttpPost httpost = new HttpPost(URL);
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response;
			response = httpclient.execute(httpost);

			try {

				// A failure while reading the body returns an empty string and broadcasts the
				// error text.
				datos = EntityUtils.toString(response.getEntity());

				Log.d(TAG, "doHTTPpost responseString = " + datos);

				httpclient.getConnectionManager().shutdown();

			} catch (Exception e) {
				httpclient.getConnectionManager().shutdown();
				datos = "";
				enviarComandosPS(e.toString());
			}

			// The finally block still shuts the connection manager down after this return.
			return datos;

		} catch (Exception e) {
			datos = "";
			Log.i(TAG, e.getMessage() + "");
			enviarComandosPS(e.toString());
		} finally {
			/*The HttpClient can be in route to a server. */
			httpclient.getConnectionManager().shutdown();
		}

		// Reached only after the outer catch, so datos is empty here.
		httpclient.getConnectionManager().shutdown();
		return datos;
	}

	/**
	 * Empty messages are dropped. If no Comunicacion was ever constructed, mContext is null and
	 * the resulting exception is only printed.
	 */
	private static void enviarComandosPS(String message) {
		String comandoEnvio = message;
		try {
			if (!comandoEnvio.equals("")) {
				intentBro = new Intent("lorverio");
				intentBro.putExtra("COMUNICACION", comandoEnvio);
				mContext.sendBroadcast(intentBro);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
