package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.Util;

/**
 * Target of a favourite's home-screen shortcut (ListaFavoritos, InfoArriboParada, Util). It asks
 * for that stop's arrivals and shows them in Util's arrivals dialog; closing the dialog closes
 * this screen.
 */
public class AccesoDirecto extends Activity {

	private Util util;
	private ProgressDialog dialogo;

	private String nombreFav;
	private String identificadorParada;
	private String descripcionLinea;
	private String userId;
	private String calle;
	private String interseccion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b == null) {
			finish();
			return;
		}
		nombreFav = b.getString("nombreFav", "");
		identificadorParada = b.getString("id", "");
		descripcionLinea = b.getString("linea", "");
		userId = b.getString("userId", "");
		int codigoLineaGrupo = b.getInt("codigoLineaGrupo");
		calle = b.getString("calle", "");
		interseccion = b.getString("interseccion", "");

		// El boton actualizar del dialogo de Util consulta la parada de Main.paradatmp y la linea
		// de Main.seleccion_descripcionLinea, como cuando se llega desde ListaFavoritos.
		Main.paradatmp = new Parada(0, descripcionLinea, identificadorParada, calle,
				interseccion, "", codigoLineaGrupo);
		Main.seleccion_descripcionLinea = descripcionLinea;

		util = new Util(getApplicationContext());
		new ConsultaArribos().execute();
	}

	@Override
	protected void onDestroy() {
		if (dialogo != null && dialogo.isShowing()) {
			dialogo.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Queries the stop's arrivals (all lines when the favourite is for "TODOS") and opens the
	 * dialog with one arrival per line.
	 */
	private class ConsultaArribos extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			dialogo = ProgressDialog.show(AccesoDirecto.this, getString(R.string.app_name),
					getString(R.string.aguarde), true);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return util.ObtenerArribosAccesoDirecto(userId, identificadorParada, descripcionLinea,
					getApplicationContext(), descripcionLinea.equals("TODOS"));
		}

		@Override
		protected void onPostExecute(String[] arribos) {
			if (isFinishing()) {
				return;
			}
			dialogo.dismiss();

			// Util devuelve null cuando no hubo conexion o la respuesta no se pudo leer.
			StringBuilder mensaje = new StringBuilder();
			if (arribos == null || arribos.length == 0) {
				mensaje.append(getString(R.string.mensajenoexisteconexion));
			} else {
				mensaje.append("\n");
				for (String arribo : arribos) {
					mensaje.append(arribo).append("\n");
				}
			}

			String titulo = nombreFav + "\n" + getString(R.string.idparada) + " "
					+ identificadorParada + " - " + descripcionLinea;
			if (calle.length() > 0 && interseccion.length() > 0) {
				titulo = titulo + "\n" + calle + " y " + interseccion;
			}

			Dialog dialogoArribos = util.showDialog(mensaje.toString(), titulo, AccesoDirecto.this,
					Util.PROCESO_MUESTRAPARADA_DESDE_FAVORITOS);
			dialogoArribos.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialogoArribos.show();
		}
	}
}
