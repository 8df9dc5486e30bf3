/*
 * Settings screen that loads the "datos" preferences (map flag, city and entity number) into a
 * checkbox and two text fields, and saves them when the button is pressed. The checkbox listener
 * keeps the chequeado flag in step with the box, but nothing is persisted until the save button
 * runs. With Util.PARA_COMERCIALES set, saving starts MyAsyncTask, which fetches the lines for the
 * entity from the SOAP service and replaces the stored lines in the database; only if that
 * succeeds are all three preferences committed and the screen closed. Otherwise only the map flag
 * is saved, and only when Google Play services are available. During the task the screen
 * orientation is locked so a rotation does not recreate the activity while the progress dialog is
 * showing.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfiguracionMapa extends Activity {
	CheckBox mapaPref;
	SharedPreferences preferencias;
	/**
	 * Holds 1 when the map checkbox is ticked and 0 otherwise; it is written under the key "mapa"
	 * only on a successful save.
	 */
	int chequeado;
	String ciudad;
	private DatabaseManager manager;
	Button buttonGuardar;
	TextView editTextCiudad;
	TextView editTextEntidad;
	SharedPreferences.Editor editor;
	/**
	 * Entity number sent to SWRecuperarLineas; it defaults to 50 when no value is stored.
	 */
	int entidad;
	LinearLayout linearLayoutConfigComerc;
	public static Context mContext;

	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.configuracion);
		super.onCreate(savedInstanceState);
		// The application context is kept in a static for the Play services check, the database and
		// the toasts.
		mContext = getApplicationContext();

		initToolbar();

		manager = DatabaseManager.getInstance();

		mapaPref = (CheckBox) findViewById(R.id.mapaPref);
		editTextCiudad = (EditText) findViewById(R.id.editTextCiudad);
		editTextEntidad = (EditText) findViewById(R.id.editTextEntidad);
		buttonGuardar = (Button) findViewById(R.id.buttonGuardar);

		linearLayoutConfigComerc = (LinearLayout) findViewById(R.id.linearLayoutConfigComerc);
		// The same flag decides both whether the city and entity fields are shown and which save
		// path the button takes.
		if (Util.PARA_COMERCIALES) {
			linearLayoutConfigComerc.setVisibility(View.VISIBLE);
		}

		preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
		// Missing keys fall back to 0 (unchecked), "LONGCHAMPS" and 50.
		chequeado = preferencias.getInt("mapa", 0);
		ciudad = preferencias.getString("ciudad", "LONGCHAMPS");
		entidad = preferencias.getInt("entidad", 50);

		if (chequeado == 1) {
			mapaPref.setChecked(true);
		} else {
			mapaPref.setChecked(false);
		}

		editTextCiudad.setText(ciudad);
		editTextEntidad.setText(String.valueOf(entidad));

		// Only updates the in-memory flag, so leaving the screen with back discards a change to
		// the checkbox.
		mapaPref.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (mapaPref.isChecked()) {
					chequeado = 1;
				} else {
					chequeado = 0;
				}
			}
		});

		buttonGuardar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.PARA_COMERCIALES) {
					ciudad = editTextCiudad.getText().toString();
					// An empty or non-numeric entity is refused before the task starts; nothing is
					// saved in that case.
					try {
						// For example "50" gives 50, while "" or "abc" throws and is caught below.
						entidad = Integer.parseInt(editTextEntidad.getText()
								.toString());
					} catch (NumberFormatException e) {
						Toast.makeText(mContext, getResources().getString(R.string.mensajedatoserroneos),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The city and entity are read from the fields just before this call, and each
					// press starts a new task.
					new MyAsyncTask().execute();
				} else {
					// The map flag is saved only on Gingerbread or later with Play services
					// reporting SUCCESS. Otherwise a toast is shown, the stored value is left
					// unchanged and the screen stays open.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
						SharedPreferences.Editor editor = preferencias.edit();
						editor.putInt("mapa", chequeado);
						editor.commit();

						Toast.makeText(getApplicationContext(),
								"Configuración exitosa.", Toast.LENGTH_LONG)
								.show();
						finish();
					} else {
						Toast.makeText(mContext,
								getResources().getString(R.string.no_anda),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
	 * thread. procesoFallo is the only result passed from the background step to onPostExecute.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<Linea> misLineas = new ArrayList<Linea>();
		ProgressDialog mProgressDialog;
		boolean procesoFallo = false;

		@Override
		protected void onPreExecute() {
			fijarPantalla();
			mProgressDialog = ProgressDialog
					.show(ConfiguracionMapa.this,
							getResources().getString(R.string.app_name),
							getResources().getString(R.string.actualizando_lineas));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				misLineas = ServicioWebSoap.SWRecuperarLineas(entidad);

				// A null or empty list counts as failure. A first element with code -1 is a
				// failure whose description is shown as the message. Any other list is stored in
				// full.
				if (misLineas != null && misLineas.size() > 0) {

					if (misLineas.get(0).get_codigo() == -1) {
						procesoFallo = true;
						// A toast must be shown from the UI thread, and doInBackground does not
						// run there. The generic failure toast from onPostExecute appears after
						// this one.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ConfiguracionMapa.this,
										misLineas.get(0).get_descripcion(),
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						// Se abre la conexión.
						manager = DatabaseManager.getInstance();
						DatabaseManager.init(mContext);

						// Se eliminan todas las líneas.
						manager.eliminarLineas();

						// Se agrega las nuevas líneas.
						for (Linea miLinea : misLineas) {
							manager.agregarLinea(miLinea);
						}
					}
				} else {
					procesoFallo = true;
				}
			} catch (Exception e) {
				// Se produjo un problema.
				e.printStackTrace();
				procesoFallo = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// On failure nothing is written, so the next time the screen opens it shows the
			// previously saved city and entity.
			if (procesoFallo) {
				Toast.makeText(getApplicationContext(),
						"No se pudiron sincronizar las líneas. Verifique la Entidad",
						Toast.LENGTH_LONG).show();

			} else {

				SharedPreferences.Editor editor = preferencias.edit();
				editor.putInt("mapa", chequeado);
				editor.putString("ciudad", ciudad);
				editor.putInt("entidad", entidad);
				editor.commit();
				Toast.makeText(getApplicationContext(),
						"Configuración exitosa.", Toast.LENGTH_LONG).show();
				finish();

			}

			// Runs in both branches, including after finish(), so the dialog is always closed and
			// the orientation released.
			mProgressDialog.dismiss();
			liberarPantalla();
		}

		/**
		 * Sencillo método que bloquea la orientación actual de la pantalla
		 * mientras dura el proceso. Una vez terminado, se libera.
		 */
		public void fijarPantalla() {
			// Maps the current orientation to a fixed requested orientation. Before Ice Cream
			// Sandwich, portrait maps to PORTRAIT and anything else to USER.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				switch (getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						ConfiguracionMapa.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						int rotation = getWindowManager().getDefaultDisplay()
								.getRotation();

						// For portrait, rotation 90 or 180 requests reverse portrait. Rotation 0,
						// for example, requests plain PORTRAIT.
						if (rotation == Surface.ROTATION_90
								|| rotation == Surface.ROTATION_180) {
							// Mantener modo portrait de 180 grados.
							ConfiguracionMapa.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						} else {
							ConfiguracionMapa.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						ConfiguracionMapa.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						int rotation = getWindowManager().getDefaultDisplay()
								.getRotation();

						// For landscape, rotation 0 or 90 keeps LANDSCAPE, and 180 or 270 requests
						// REVERSE_LANDSCAPE.
						if (rotation == Surface.ROTATION_0
								|| rotation == Surface.ROTATION_90) {
							ConfiguracionMapa.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							ConfiguracionMapa.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						}
					}
					break;
				}
			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					ConfiguracionMapa.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					ConfiguracionMapa.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		}

		/**
		 * Método que libera la orientación de la pantalla.
		 */
		public void liberarPantalla() {
			// UNSPECIFIED hands the orientation choice back to the system after the lock set by
			// fijarPantalla.
			ConfiguracionMapa.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		// Método que guarda las preferencias compartidas en el archivo
		// indicado.
		private boolean saveSharedPreferencesToFile(File dst) {
			boolean res = false;
			ObjectOutputStream output = null;
			try {
				output = new ObjectOutputStream(new FileOutputStream(dst));
				SharedPreferences pref = ConfiguracionMapa.this
						.getSharedPreferences(Main.sharedPrefkey,
								Context.MODE_PRIVATE);
				output.writeObject(pref.getAll());

				res = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (output != null) {
						output.flush();
						output.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return res;
		}

	}

	/**
	 * Sets the title, white title text and a navigation icon. Any exception is caught and printed,
	 * so the screen still opens with the toolbar left unconfigured.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.configure));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Navigating back closes the screen without saving anything.
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
