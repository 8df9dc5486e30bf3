/*
 * Shows the stops held in Main.arrayList_ParadasTmp and, when one is tapped, fetches its next
 * arrivals from a SOAP service on a background task, then opens a text or map arrival screen.
 * State flows through static fields of Main: the stop list and selection fields are read here, and
 * Main.paradatmp and Main.ListadoS are written. A tap records the row index in itemListaSeleccion.
 * TareaSegundoPlano reads that index again in doInBackground and onPostExecute, so the stop list
 * must keep its order while the task runs. The back button, toolbar navigation and the empty or
 * error list cases all go to ListaIntersecciones with the same backPressed extra.
 */
package lorverio.cuandollega.smptransportesur;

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
import lorverio.cuandollega.smptransportesur.clases.LocalFavoritos;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;

public class ListaParadas extends ListaActividad {
	/**
	 * Backing list for the adapter, which holds this same instance, so cargarListaParadas fills it
	 * and then notifies the adapter.
	 */
	private ArrayList<LocalFavoritos> m_local = null;
	private ArrayAdapter<LocalFavoritos> adapter; // nodo de la lista
	private String txt;
	private String appName;
	/**
	 * Application context used for toasts, preferences and the query timing lookups.
	 */
	Context mContext;
	SharedPreferences preferencias;
	private ProgressDialog dialog;
	/**
	 * Row position of the last tapped stop; it indexes Main.arrayList_ParadasTmp, whose entries
	 * map one to one onto the rows built in cargarListaParadas.
	 */
	private int itemListaSeleccion = 0;

	private int codigoLinea;
	private String identificadorLinea = "";
	private String identificadorParada = "";

	private Toolbar mToolbar;

	private Util utilman;
	private ListView lvParadas;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_paradas);

		initToolbar();

		mContext = getApplicationContext();
		m_local = new ArrayList<LocalFavoritos>();

		utilman = Util.getInstanceUtil();
		adapter = new IconListViewAdapter(this,
				R.layout.iconrowparadas, m_local);

		lvParadas = (ListView) findViewById(android.R.id.list);
		registerForContextMenu(lvParadas);

		lvParadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int seleccion, long id) {
				try {
					if (Main.arrayList_ParadasTmp.size() > 0) {

						itemListaSeleccion = seleccion;

						int _codigo = 0;
						String _descripcion = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_descripcion();
						String _identificador = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_identificador();
						String _nombreCalle = Main.seleccion_descripcionCalle;
						String _descripcionInterseccion = Main.seleccion_descripcionInterseccion;
						String FechaUltimaGeneracion = "";
						int _codigoLinea = Main.seleccion_codigoLinea;

						// Main.paradatmp is written here at tap time and again in onPostExecute
						// with the same values.
						Main.paradatmp = new Parada(_codigo, _descripcion, _identificador, _nombreCalle, _descripcionInterseccion, FechaUltimaGeneracion, _codigoLinea);

						String descripcion = _identificador;
						if (!_nombreCalle.equals("")) {
							if (_descripcionInterseccion.charAt(0) != 'I'){
								descripcion += "\n" + _nombreCalle + " Y " + _descripcionInterseccion;
							} else {
								descripcion += "\n" + _nombreCalle + " E " + _descripcionInterseccion;
							}
						}

						// The wait returned by Util is handed to the task, which sleeps that long
						// off the UI thread before querying; doInBackground stores
						// FECHAHORAULTCONSULT after each normal answer.
						long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
						new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("JES", "UPSSS");
				}
			}
		});

		// With no stops (or no list, in a new process), this returns to ListaIntersecciones with
		// the same backPressed extra used by the back button, then finishes so this screen is not
		// left on the stack.
		if (Main.arrayList_ParadasTmp == null || Main.arrayList_ParadasTmp.size() == 0){
			Toast.makeText(this, "No existen paradas", Toast.LENGTH_LONG).show();
			Bundle b = new Bundle();
			b.putString("backPressed", "backListaParada");
			Intent i = new Intent(ListaParadas.this, ListaIntersecciones.class);
			i.putExtras(b);
			startActivity(i);

			overridePendingTransition(R.anim.zoom_back_in,
					R.anim.zoom_back_out);

			finish();
		} else {
			// A code of -1 in the first entry marks an error result rather than a stop; its
			// identificador carries the message shown in the toast.
			if (Main.arrayList_ParadasTmp.get(0).get_codigo() == -1) {
				Toast.makeText(this, Main.arrayList_ParadasTmp.get(0).get_identificador(), Toast.LENGTH_LONG).show();
				Bundle b = new Bundle();
				b.putString("backPressed", "backListaParada");
				Intent i = new Intent(ListaParadas.this, ListaIntersecciones.class);
				i.putExtras(b);
				startActivity(i);

				overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);

				finish();
			} else {
				cargarListaParadas();
			}
		}
	}

	protected void onResume() {
		super.onResume();
	}

	public class IconListViewAdapter extends ArrayAdapter<LocalFavoritos> {

		private ArrayList<LocalFavoritos> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
								   ArrayList<LocalFavoritos> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Rows are recycled through convertView, so every call sets all three texts again to avoid
		 * stale text from another stop.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowparadas, null);
			}
			// A null entry leaves the recycled view with whatever it showed before.
			LocalFavoritos o = items.get(position);
			if (o != null) {

				TextView txt_title = (TextView) v
						.findViewById(R.id.iconrowparadas_txt_title);
				TextView txt_desccripcion = (TextView) v
						.findViewById(R.id.iconrowparadas_txt_descripcion);
				TextView txt_desc = (TextView) v
						.findViewById(R.id.iconrowparadas_txt_desc);

				txt_title.setText(o.getLocalLinea());
				txt_desccripcion.setText(o.getLocalNombre());
				txt_desc.setText(o.getLocalDescripcion());

				// txt_desc is already set above; a recycled row that was hidden earlier is shown
				// again when its stop has a description.
				if (o.getLocalDescripcion() != null) {
					txt_desc.setText(o.getLocalDescripcion());
					txt_desc.setVisibility(View.VISIBLE);
				} else {
					txt_desc.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}
	}

	/**
	 * Rebuilds the rows from Main.arrayList_ParadasTmp in the same order, so a list position
	 * equals an index into that list. Each row shows the street as title, the stop description as
	 * name and the identifier as the third line.
	 */
	private void cargarListaParadas() {
		try {
			// ArrayAdapter.clear empties the list it wraps, which is m_local, so the second clear
			// finds it already empty.
			adapter.clear();
			m_local.clear();

			if (Main.arrayList_ParadasTmp.size() > 0) {
				for (int i = 0; i < Main.arrayList_ParadasTmp.size(); i++) {
					LocalFavoritos o1 = new LocalFavoritos();

					o1.setLocalLinea(Main.arrayList_ParadasTmp.get(i).get_nombreCalle());
					o1.setLocalDescripcion(Main.arrayList_ParadasTmp.get(i).get_identificador());
					o1.setLocalNombre(Main.arrayList_ParadasTmp.get(i).get_descripcion());

					m_local.add(o1);
				}
			} else {
				// With an empty list a single placeholder row is added with only its title set;
				// its identifier stays null, so getView hides the third line.
				LocalFavoritos o1 = new LocalFavoritos();

				o1.setLocalLinea(getString(R.string.no_existe_ninguna_parada));

				m_local.add(o1);
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		try {
			// The adapter is set again on every rebuild; failures here are only logged.
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i(TAG, " " + e.getMessage());
		}
	}

	/**
	 * Runs the arrival query. proceso holds the outcome: -1 for no connection or no result, -2
	 * when the service's first entry has linea "-1", -9 for linea "-9", and 0 for a normal answer.
	 * An exception is swallowed and leaves proceso as it was.
	 */
	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		int proceso;
		boolean procesado = true;
		long tiempoRestanteParaConsultar = 0;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
			this.proceso = -1;
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(ListaParadas.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(ListaParadas.this.getResources().getString(R.string.aguarde));
			dialog.setTitle(ListaParadas.this.getResources().getString(R.string.app_name));
			// Cancelling only closes the dialog; the task keeps running and onPostExecute still
			// opens the result screen. The listener returns false, so the back key also gets the
			// dialog's default handling.
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							dialog.cancel();
						} catch (Exception e) {

						}
					}
					return false;
				}
			});

			// fijarPantalla here is paired with liberarPantalla in onPostExecute. An exception
			// before that call would leave the screen fixed.
			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The device counts as online when 3G is flagged with a signal level above 9, or
				// when the general connection check passes.
				if (((EstadoTelefono.var_conexion3g == true) && EstadoTelefono.var_intSignalLevel > 9) || (EstadoTelefono.checkInternetConnection(getApplicationContext()) == true)) {

					// These locals shadow the fields of the same name, which stay unchanged.
					String identificadorParada = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_identificador();

					// Obtenemos la descripcion de la linea
					String identificadorLinea = Main.seleccion_descripcionLinea;

					// Espera el tiempo restante antes de realizar la consulta
					try {
						// The sleep happens on the worker thread, so the dialog stays up for the
						// wait plus the call. A zero wait returns at once; a negative one makes
						// sleep throw, which is caught, and the query goes ahead.
						Thread.sleep(tiempoRestanteParaConsultar);
					} catch (Exception e) {
						e.printStackTrace();
					}

					SharedPreferences pref = getSharedPreferences("datos", MODE_PRIVATE);
					// The city comes from the "datos" preferences and defaults to LONGCHAMPS when
					// none is stored.
					String ciudad = pref.getString("ciudad","LONGCHAMPS");

					// Obtenemos el listado de próximos arribos del servicio web
					Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, Main.seleccion_codigoLinea, ciudad);
					
					if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
						// The first entry's linea acts as a status: for example "-9" gives proceso
						// -9, and a real line number gives 0.
						if (Main.ListadoS.get(0).getLinea().equals("-1")) {
							proceso = -2;
						} else if (Main.ListadoS.get(0).getLinea().equals("-9")) {
							proceso = -9;
						} else {
							proceso = 0;
							// Only a normal answer records the current time in milliseconds.
							Util.SavePreferences("FECHAHORAULTCONSULT",
									String.valueOf(System.currentTimeMillis()),
									mContext);
						}
					}
				} else {
					proceso = -1;
				}
			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			// -1 and -9 end in a toast with no navigation; -2 and 0 both go on to build and open
			// an arrival screen.
			if (proceso == -1) {
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			} else if (proceso == -9) {
				Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
			} else {
				StringBuilder mensajeStringBuilder = new StringBuilder();
				mensajeStringBuilder.append("\n");

				// Procesamos los datos devueltos por el servicio web
				for (ProximoArribo unArribo : Main.ListadoS) {
					mensajeStringBuilder.append(unArribo.getLinea() + " " + unArribo.getBandera() + " " + unArribo.getArribo());
					mensajeStringBuilder.append("\n");
				}

				// Guardamos /obtenemos los datos de la parada seleccionada
				int _codigo = 0;
				String _descripcion = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_descripcion();
				String _identificador = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_identificador();
				String _nombreCalle = Main.seleccion_descripcionCalle;
				String _descripcionInterseccion = Main.seleccion_descripcionInterseccion;
				String FechaUltimaGeneracion = "";
				int _codigoLinea = Main.seleccion_codigoLinea;

				Main.paradatmp = new Parada(_codigo, _descripcion, _identificador, _nombreCalle, _descripcionInterseccion, FechaUltimaGeneracion, _codigoLinea);

				// With identifier "P12", street "Belgrano" and intersection "Mitre", this yields
				// "P12\nBelgrano Y Mitre"; an intersection starting with 'I' uses " E " instead of
				// " Y ", and an empty street leaves just the identifier.
				String descripcion = _identificador;
				if (!_nombreCalle.equals("")) {
					if (_descripcionInterseccion.charAt(0) != 'I'){
						descripcion += "\n" + _nombreCalle + " Y " + _descripcionInterseccion;
					} else {
						descripcion += "\n" + _nombreCalle + " E " + _descripcionInterseccion;
					}
				}

				int proc = 0;

				// Index 0 is read without a size check; an empty or null ListadoS keeps proceso at
				// -1 and never gets here.
				if (Main.ListadoS.get(0).getArribo().contains(getResources().getString(R.string.no_se_puede_realizar_consulta)) ||
						Main.ListadoS.get(0).getArribo().contains("1|Error")) {
					proc = 1;
				} else {
					proc = 2;
				}

				preferencias = getSharedPreferences("datos", MODE_PRIVATE);
				int chequeado = preferencias.getInt("mapa", 0);
				// A "mapa" value of 0, or none stored, opens the text screen. Any other value
				// opens the map screen, which receives proceso (0 or -2) instead of proc.
				if (chequeado == 0) {
					Bundle b = new Bundle();
					b.putString("textoArribo", mensajeStringBuilder.toString());
					b.putString("textoParada", descripcion);
					b.putInt("proceso", proc); // 1:no se puede obtener proximo arribo 2:datos ok
					Intent i = new Intent(ListaParadas.this, InfoArriboParada.class);
					i.putExtras(b);
					startActivity(i);
				} else {
					Intent i = new Intent(ListaParadas.this, InfoArriboParadaMapa.class);
					Bundle b = new Bundle();
					b.putString("textoArribo", mensajeStringBuilder.toString());
					b.putString("textoParada", descripcion);
					b.putInt("proceso", proceso);
					i.putExtras(b);
					startActivity(i);
				}
			}

			// Runs on every outcome, so the dialog closes and the screen is released even after a
			// toast.
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call runs first; then ListaIntersecciones is started with the same
		// backPressed extra used by the empty-list path.
		super.onBackPressed();

		Bundle b = new Bundle();
		b.putString("backPressed", "backListaParada");
		Intent i = new Intent(ListaParadas.this, ListaIntersecciones.class);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.zoom_back_in,
				R.anim.zoom_back_out);
	}

	private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.miToolbar);
        // Any failure, including a missing toolbar view, is printed and leaves the toolbar
        // unstyled. Navigation clicks reuse onBackPressed, so they follow the same return path.
        try {
            mToolbar.setTitle( getString(R.string.title_activity_lista_paradas));
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
