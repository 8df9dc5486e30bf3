/*
 * Shows the nearby stops held in Main.arrayList_ParadasCercanas as a list and, when one is tapped,
 * fetches its next arrivals in the background. cargarListaParadas copies the shared stops into
 * m_local, in the same order, so a list position also indexes the shared list. A tap stores that
 * position in itemListaSeleccion and starts TareaSegundoPlano. The task waits out the remaining
 * minimum interval, queries the SOAP service and stores the rows in Main.ListadoS. It then turns
 * the first row's line code into a status code, and onPostExecute either shows a toast or opens an
 * arrivals screen.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.ListaActividad;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.ParadaCercana;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;

public class ListaParadasCercanas extends ListaActividad {

	/**
	 * Application context, used for toasts and for saving the last query time. Dialogs use the
	 * activity instead.
	 */
	Context mContext;
	// array de paradas
	private ArrayList<ParadaCercana> m_local = null;
	private ArrayAdapter<ParadaCercana> adapter;
	private ListView lvParadasCercanas;
	private Util utilman;
	/**
	 * List position of the last tapped stop. The click handler writes it, and the background task
	 * reads it both off the UI thread and in onPostExecute.
	 */
	private int itemListaSeleccion = 0;
	private Toolbar mToolbar;
	/**
	 * Assigned only in onPostExecute, where it is read for the "mapa" choice.
	 */
	SharedPreferences preferencias;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lista_paradas_cercanas);

		// Any exception while setting up the toolbar is caught inside initToolbar, so creation
		// continues.
		mContext = getApplicationContext();
		initToolbar();
		m_local = new ArrayList<ParadaCercana>();
		utilman = Util.getInstanceUtil();

		Bundle extras = getIntent().getExtras();

		// The caller passes the location accuracy in the extras. Above 300 a warning is shown: a
		// low-precision notice if GPS is on, or a request to turn GPS on if it is off.
		if (extras.getDouble("precision") > 300)
			informarPocaPrecision(extras.getBoolean("isGPSEnable"));

		// nuevo adaptador
		adapter = new IconListViewAdapter(this, R.layout.iconrowparadacercana, m_local);

		lvParadasCercanas = (ListView) findViewById(android.R.id.list);
		registerForContextMenu(lvParadasCercanas);
		lvParadasCercanas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// detectamos click
			public void onItemClick(AdapterView<?> arg0, View arg1, int seleccion, long arg3) {
				try {
					itemListaSeleccion = seleccion;

					// A stop with no lines shows a toast and starts no query. The index is valid
					// for the shared list because the rows were copied in the same order.
					if (Main.arrayList_ParadasCercanas.get(itemListaSeleccion).getLineas() == null) {
						Toast.makeText(mContext, getResources().getString(R.string.no_existen_lineas), Toast.LENGTH_SHORT).show();
					} else {
						// iniciamos el hilo de consulta de proximos arribos
						// empezamos la consulta de proximos arribos
						long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
						// The task sleeps for the remaining wait before calling the service, so a
						// value of 0 means the query starts at once.
						new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		cargarListaParadas();
	}

	private void informarPocaPrecision(boolean isGPSEnable) {
		String msj = isGPSEnable ? getResources().getString(R.string.diponemos_de_poco_precision_de_su_ubicacion)
				: getResources().getString(R.string.encienda_el_GPS_para_mejorar_su_consulta);
		final AlertDialog alertDialog = new AlertDialog.Builder(ListaParadasCercanas.this).setTitle(R.string.app_name).setMessage(msj)
				.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();

		alertDialog.show();
	}

	private void informarSinDatosParaCiudad() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListaParadasCercanas.this).setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage(getResources().getString(R.string.lamentablemente_no_podemos_brindarle_la_informacion) + "")
				.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Accepting closes the activity, because there is no stop list to show.
						finish();
					}
				});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/** Cargo listado de paradas */
	private void cargarListaParadas() {
		try {
			// The adapter wraps m_local, so both are emptied before the list is rebuilt from the
			// shared data.
			adapter.clear();
			m_local.clear();

			if (Main.arrayList_ParadasCercanas.size() > 0) {
				for (int i = 0; i < Main.arrayList_ParadasCercanas.size(); i++) {
					// Each stop is copied with only its id, description, intersection and lines.
					ParadaCercana paradaCercana = new ParadaCercana(Main.arrayList_ParadasCercanas.get(i).getIdParada(),
							Main.arrayList_ParadasCercanas.get(i).getDescripcion(),
							Main.arrayList_ParadasCercanas.get(i).getCalleInterseccion(), Main.arrayList_ParadasCercanas.get(i).getLineas());
					m_local.add(paradaCercana);
				}
			} else
				informarSinDatosParaCiudad();
		} catch (Exception e) {

			// A failure while copying is treated like an empty list: the dialog that closes the
			// screen is shown.
			Log.e(TAG, "" + e.getMessage());
			informarSinDatosParaCiudad();
		}
		try {
			setListAdapter(adapter);
			// Rows were added to m_local directly rather than through the adapter, so the list
			// must be told to redraw.
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			Log.i(TAG, " " + e.getMessage());
			informarSinDatosParaCiudad();
		}
	}

	/**
	 * Binds each ParadaCercana to an iconrowparadacercana row.
	 */
	public class IconListViewAdapter extends ArrayAdapter<ParadaCercana> {

		private ArrayList<ParadaCercana> items;

		public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<ParadaCercana> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Se utiliza la convertView por eficiencia, asi se reciclan los
			// componentes.
			View v = convertView;
			// Si no tenemos View para reciclar, la inflamos partiendo del
			// layout xml.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowparadacercana, null);
			}
			// The row is read from the list given to the constructor, which is m_local.
			ParadaCercana o = items.get(position);

			if (o != null) {
				// Ahora personalizamos los componentes con los datos de la
				// parada cercana correspondiente a esta linea.
				TextView txt_idparada = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_idparada);
				TextView txt_descripcion = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_descripcion);
				TextView txt_calleinterseccion = (TextView) v.findViewById(R.id.iconrowparadacercana_txt_calleinterseccion);

				// The stop id is shown after the localized label text, separated by a space.
				txt_idparada.setText(getResources().getString(R.string.idparada) + " " + o.getIdParada());
				txt_descripcion.setText(o.getDescripcion());
				txt_calleinterseccion.setText(o.getCalleInterseccion());

			}

			// Devolvemos la view ya personalizada.
			return v;
		}
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);

		try {

			mToolbar.setTitle(getString(R.string.title_activity_lista_paradas_cercana));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

			// The navigation icon acts like the back button.
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			// If the toolbar cannot be found or set up, the exception is only printed and the
			// screen works without it.
			e.printStackTrace();
		}

	}

	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		/**
		 * Result code read by onPostExecute: -1 no connection, -2 service message, -3 wrong stop,
		 * -5 exception, -9 empty data, 0 success. Because -1 is the start value, a null or empty
		 * reply is also reported as no connection.
		 */
		int proceso = -1;
		boolean procesado = true;
		int procesoDialog = 0;
		long tiempoRestanteParaConsultar = 0;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}

		/* Muestro el Mensaje de "Aguarde..." */
		protected void onPreExecute() {
			dialog = new ProgressDialog(ListaParadasCercanas.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back cancels only the progress dialog and does not stop the task. Returning
					// false lets the key event go on to normal handling.
					if (keyCode == KeyEvent.KEYCODE_BACK)
						try {
							dialog.cancel();
						} catch (Exception e) {
						}
					return false;

				}
			});
			// bloqueo la pantalla
			fijarPantalla();
			dialog.show();
			// The screen stays locked from here until liberarPantalla runs in onPostExecute.
			super.onPreExecute();
		}

		/* Realiza la consulta de proximos arribos al servidor */
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// && binds tighter than ||, so the query runs when 3G is on with a signal level
				// above 9, or when the general internet check passes.
				if (EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9
						|| EstadoTelefono.checkInternetConnection(getApplicationContext())) {

					// Tomo el identificador de parada que el usuario seleccion
					// para consultar sus proximos arribos
					String identificadorParada = Main.arrayList_ParadasCercanas.get(itemListaSeleccion).getIdParada();

					// ----------------------------------------------------------------------------------------------------
					// Este proceso hace que la consulta de proximos arribos
					// se demore mientras transcurre el tiempo minimo entre
					// consultas
					try {
						// The sleep runs on the background thread, so the progress dialog stays
						// responsive while waiting.
						Thread.sleep(tiempoRestanteParaConsultar);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// ----------------------------------------------------------------------------------------------------
					// Consulto los proximos arribos de la parada seleccionada

					SharedPreferences preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
					// "LONGCHAMPS" is used when no city has been saved.
					String ciudad = preferencias.getString("ciudad", "LONGCHAMPS");
					
					// The previous stop's results, if any, are cleared before the call. The list is
					// then replaced by the service result, which may be null; the check below
					// handles that.
					if (Main.ListadoS != null) Main.ListadoS.clear(); // limpio el array de proximos
											// arribos con los de la parada
											// anterior
					Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, 0, ciudad);

					// ----------------------------------------------------------------------------------------------------
					// Este proceso chequea el texto devuelto por el servicio
					// web

					if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
						// The first row's line field carries a status code from the service
						// instead of a real line.
						if (Main.ListadoS.get(0).getLinea().equals("-1")) {
							proceso = -2;
						} else {
							if (Main.ListadoS.get(0).getLinea().equals("-9"))
								proceso = -9;
							else if (Main.ListadoS.get(0).getLinea().equals("-3")) {
								// parada erronea
								proceso = -3;
							} else {
								// Guardo la hora actual como la de la ultima
								// consulta exitosa
								proceso = 0;
								// The timestamp is saved only after a successful reply.
								Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()),
										mContext);
							}
						}
					}
				} else {
					proceso = -1; /* Error de conexion */
				}

			} catch (Exception ex) {
				// Any exception, including an index error on the shared lists, ends as code -5.
				proceso = -5;
			}
			return null;
		}

		/* Muestra los proximos arribos a la parada seleccionada */
		@Override
		protected void onPostExecute(Void result) {
			if (proceso == -1) {
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			} else if (proceso == -5) {
				Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
			} else if (proceso == -3) {
				Toast.makeText(mContext, getString(R.string.mensajeparadaerronea), Toast.LENGTH_LONG).show();
			} else if (proceso == -2) {
				// For code -2, the service's own message is taken from the first row's arrival
				// field and shown.
				Toast.makeText(mContext, Main.ListadoS.get(0).getArribo(), Toast.LENGTH_LONG).show();
			} else if (proceso != -9) {
				// Builds one text line per row. For example, rows (101, A, 5 min) and (102, B, 9
				// min) give "\n101 A 5 min\n102 B 9 min\n".
				StringBuilder mensajeStringBuilder = new StringBuilder();
				mensajeStringBuilder.append("\n");
				for (ProximoArribo unArribo : Main.ListadoS) {
					mensajeStringBuilder.append(unArribo.getLinea() + " " + unArribo.getBandera() + " " + unArribo.getArribo());
					mensajeStringBuilder.append("\n");
				}

				int _codigo = 0;
				String _descripcion = "";
				String _identificador = Main.arrayList_ParadasCercanas.get(itemListaSeleccion).getIdParada();
				String _nombreCalle = "";
				String _descripcionInterseccion = "";
				String FechaUltimaGeneracion = "";
				int _codigoLinea = 0;

				// Only the stop identifier is filled in; every other field is zero or empty.
				Main.paradatmp = new Parada(_codigo, _descripcion, _identificador, _nombreCalle, _descripcionInterseccion,
						FechaUltimaGeneracion, _codigoLinea);

				// Preparo el texto del diagolo de informacion de parada
				Main.seleccion_descripcionLinea = "TODOS";
				// The text starts with the stop id. With an empty street name, nothing more is
				// added.
				String descripcion = _identificador;
				if (_nombreCalle.equals("")) {
				} else {
					descripcion += "\n" + _nombreCalle;
					if (_descripcionInterseccion.charAt(0) != 'I') {
						descripcion += " Y " + _descripcionInterseccion;
					} else {
						descripcion += " E " + _descripcionInterseccion;
					}
				}

				preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);

				// A "mapa" value of 0, which is also the default, opens InfoArriboParada; any
				// other value opens InfoArriboParadaMapa. Both screens receive the same four
				// extras.
				int chequeado = preferencias.getInt("mapa", 0);
				if (chequeado == 0) {
					// This local shadows the task's field, so the extra is always 0 here.
					int proceso = 0;
					boolean botonOff = true;// true aclara proviene de una
											// parada cercana
					Bundle b = new Bundle();
					b.putString("textoArribo", mensajeStringBuilder.toString());
					b.putString("textoParada", descripcion);
					b.putInt("proceso", proceso);
					b.putBoolean("viene_parada_cercana", botonOff);

					Intent i = new Intent(ListaParadasCercanas.this, InfoArriboParada.class);
					i.putExtras(b);
					startActivity(i);
				} else {
					int proceso = 0;
					boolean botonOff = true;// true aclara proviene de una
											// parada cercana
					Intent i = new Intent(ListaParadasCercanas.this, InfoArriboParadaMapa.class);
					Bundle b = new Bundle();
					b.putString("textoArribo", mensajeStringBuilder.toString());
					b.putString("textoParada", descripcion);
					b.putInt("proceso", proceso);
					b.putBoolean("viene_parada_cercana", botonOff);
					i.putExtras(b); // OBS: na puede figurar despues del start
					startActivity(i);
				}
			} else {
				// Code -9 means the service reported no data for the stop.
				Toast.makeText(ListaParadasCercanas.this.mContext, ListaParadasCercanas.this.getString(R.string.mensajedatosvacios),
						Toast.LENGTH_LONG).show();
			}

			// Runs for every outcome, so the dialog is closed and the screen released even after
			// an error toast.
			dialog.dismiss();
			liberarPantalla();

			super.onPostExecute(result);
		}

	}

}
