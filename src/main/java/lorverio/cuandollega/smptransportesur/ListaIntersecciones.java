/*
 * Shows the intersections of a chosen line and street, loaded from a SOAP web service, and on a
 * tap loads the stops at that corner and opens the stop list. onCreate reads the line and street
 * from the intent and fills the static listaLocales through TareaSegundoPlano in intersection
 * mode; when returning from the stop list it reuses that list instead. A tap stores the chosen
 * line, street and intersection in Main's static fields and runs the task again in stop mode.
 * Results travel through Main.arrayList_Interseccion and Main.arrayList_ParadasTmp. The static
 * modo alternates between the two loads, and a SELECCIONPARADA broadcast or the back path closes
 * the screen.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Interseccion;
import lorverio.cuandollega.smptransportesur.clases.ListaActividad;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.controlador.Controlador;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements Comparator only so that an instance can order the adapter's intersections by name;
 * the adapter creates a new instance just for that.
 */
public class ListaIntersecciones extends ListaActividad implements Comparator<Interseccion>{

	public BroadcastReceiver broadcastReceiver;
	private static String TAG = " | ListaInterseccion | ";
	private ListView lista;

	/**
	 * Static so it outlives this instance: a later instance started with
	 * backPressed=backListaParada shows it again without fetching.
	 */
	private static ArrayList<Interseccion> listaLocales;
	private static List<Interseccion> listaBD;
	private static Controlador controlador;
	private static SharedPreferences sp;

	private static Context mContext;

	private static String descripcionParada;
	/**
	 * Public statics read by the background task as the parameters of both web service calls; a
	 * tap sets codigoInter before the stop load.
	 */
	public static int codigoCalle;
	public static int codigoInter;
	public static int codigoLinea;

	private static String descripcionLinea = "";
	private static String descripcionCalle = "";
	private static String descripcionInter = "";
	private String appName;
	/**
	 * Chooses which load the next TareaSegundoPlano runs; onCreate, a tap and each post step set
	 * it.
	 */
	private static int modo;
	private static final int PROCESO_CALLE = 0;
	private static final int PROCESO_PARADAS = 1;

	private static final int CARGA_ITERSECCIONES = 1;
	private static final int CARGA_PARADAS = 2;
	private IconListViewAdapter adapter;
	private Intent intent;

	private Toolbar mToolbar;
	public String mensajeRespuestaParada = "";

	private ProgressDialog progressDialog;
	private Handler handler;

	private ProgressDialog dialog;
	private String txt;

	private Location loc;
	private String[] array_calles;

	private Thread checkUpdate;
	private int tiempoEspera;
	private int tiempoEsperaThread;

	private Boolean ischeckUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_intersecciones);

		mContext = getApplicationContext();
		ischeckUpdate = true;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// modoBack is null on a fresh start; any value skips reading the selection and the fetch.
		String modoBack = bundle != null ? bundle.getString("backPressed") : null;

		if (bundle != null) {
			try {

				if (modoBack == null) {
					try {
						// getIntExtra falls back to -1, but bundle.getInt below falls back to 0
						// and its value replaces this one, so a missing CODIGOCALLE ends as 0; a
						// missing CODIGOLINEA also gives 0.
						codigoCalle = getIntent().getIntExtra("CODIGOCALLE", -1);
						codigoLinea = bundle.getInt("CODIGOLINEA");
					} catch (NumberFormatException e) {
						Toast.makeText(mContext,"Error obteniendo codigo de calle",Toast.LENGTH_LONG).show();
					}
				}
				
				if (modoBack == null) {
					try {
						codigoCalle = bundle.getInt("CODIGOCALLE");
					} catch (NumberFormatException e) {
						e.getStackTrace();
					}
				}

				if (modoBack == null) {
					descripcionLinea = bundle.getString("DESCRIPCIONLINEA");
					descripcionCalle = bundle.getString("DESCRIPCIONCALLE");
				}

			} catch (Exception e) {
				// Any other exception while reading extras closes the screen, though the rest of
				// onCreate still runs in this call.
				finish();
			}

			if (modoBack == null) {
				listaLocales = new ArrayList<Interseccion>();
				adapter = new IconListViewAdapter(this, R.layout.iconrowsimple,listaLocales);
				setListAdapter(adapter);
				lista = (ListView) findViewById(android.R.id.list);
				lista.requestFocus();
				
				modo = CARGA_ITERSECCIONES;
				// First load; its post step sets modo to CARGA_PARADAS so that a tap's task
				// fetches stops.
				new TareaSegundoPlano().execute();
			
			} else {
				// On return from the stop list the static listaLocales from the earlier load is
				// reused without a new fetch; an empty list, or none in a new process, leaves no
				// adapter set.
				if (modoBack.equals("backListaParada") && listaLocales != null && listaLocales.size() > 0){
					
					adapter = new IconListViewAdapter(this, R.layout.iconrowsimple,listaLocales);
					setListAdapter(adapter);
					lista = (ListView) findViewById(android.R.id.list);
					lista.requestFocus();
				}
			}

			initToolbar();

			// Closes this screen when a broadcast with action SELECCIONPARADA carrying a
			// SELECCIONPARADA extra arrives; one without the extra is ignored. It is registered
			// only when the intent had extras, hence the null check in onDestroy.
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent == null) {
						return;
					}
					String obtenido = intent.getStringExtra("SELECCIONPARADA");
					if (obtenido == null) {
						return;
					}
					obtenido = intent.getStringExtra("SELECCIONPARADA");
					System.out.println(TAG + " (RECIVE)" + " seleccion de parada");
					finish();
				}
			};
			registerReceiver(broadcastReceiver, new IntentFilter("SELECCIONPARADA"));
		}

	}

	@Override
	protected void onDestroy() {
		// A load still running would otherwise dismiss the dialog after its window is gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; that exception is dropped.
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onListItemClick(ListView parent, View v, int position, long id) {
		// Without a connection the tap only shows a message; with one, it also needs a non-empty
		// Main.arrayList_Calles, or else nothing happens.
		if (!EstadoTelefono.checkInternetConnection(mContext)) {
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_SHORT).show();
			return;
		} else if (Main.arrayList_Calles.size() > 0) {
			Interseccion local = (Interseccion) parent.getItemAtPosition(position);

			codigoInter = local.getCodigoInterseccion();
			descripcionInter = local.getNombreInterseccion();

			final StringBuilder mensajeStringBuilder = new StringBuilder();
			mensajeStringBuilder.append(" Linea " + descripcionLinea + "("+ codigoLinea + " )");
			mensajeStringBuilder.append("\n");
			mensajeStringBuilder.append(" Calle " + descripcionCalle + "("+ codigoCalle + " )");
			mensajeStringBuilder.append("\n");
			mensajeStringBuilder.append(" Interseccion " + descripcionInter + "("+ codigoInter + " )");
			mensajeStringBuilder.append("\n");

			// The stop load reads these Main fields, not the locals, to build each stop's street
			// label.
			Main.seleccion_descripcionLinea = descripcionLinea;
			Main.seleccion_descripcionCalle = descripcionCalle;
			Main.seleccion_descripcionInterseccion = descripcionInter;
			Main.seleccion_codigoLinea = codigoLinea;
			Main.seleccion_codigoCalle = codigoCalle;
			Main.seleccion_codigoInter = codigoInter;

			// modo is set before execute because the task copies it when it is constructed.
			modo = CARGA_PARADAS;
			new TareaSegundoPlano().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			resultado = true;
			break;
		default:
			resultado = super.onOptionsItemSelected(item);
			break;
		}
		return resultado;
	}

	// esto se usa para ordenar el adaptador con la lista de intersecciones
	public int compare(Interseccion obj1, Interseccion obj2) {
		// Uses String.compareTo, which is case-sensitive: 'Alem' comes before 'Zapiola', which
		// comes before 'alvear', since capitals sort before lower case. A null name throws.
		return obj1.getNombreInterseccion().compareTo(obj2.getNombreInterseccion());
	}

	/**
	 * One task type serves both loads, chosen by the static modo when the task is created; the
	 * task keeps that copy, so a post step of an earlier task that flips modo does not change it.
	 * procesado turns false on any exception during the fetch, and both branches of onPostExecute
	 * then show the empty-data message and finish.
	 */
	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		/**
		 * proceso starts at PROCESO_CALLE and is only ever set to that value, so the post step's
		 * test on it passes and success rests on procesado alone.
		 */
		int proceso = PROCESO_CALLE;
		boolean procesado = true;
		int modoTarea = modo;

		@Override
		protected void onPreExecute() {
			// The activity keeps the dialog too, so that onDestroy can dismiss it.
			dialog = ListaIntersecciones.this.dialog = new ProgressDialog(ListaIntersecciones.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);

			// Back cancels the dialog, and returning false lets the key be handled normally too.
			// Cancelling only removes the dialog: the task keeps running and its post step still
			// acts.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

			// Paired with liberarPantalla at the end of onPostExecute.
			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String ciudad = "";
			switch (modoTarea) {
				case CARGA_ITERSECCIONES:
					try {
						// The city comes from the private "datos" preferences and defaults to
						// LONGCHAMPS when unset.
						SharedPreferences sp = getSharedPreferences("datos",MODE_PRIVATE);
						ciudad = sp.getString("ciudad", "LONGCHAMPS");
						Main.arrayList_Interseccion = ServicioWebSoap.SWRecuperarInterseccionPorLineaYCalle(codigoLinea,codigoCalle, ciudad);
						if (Main.arrayList_Interseccion != null && Main.arrayList_Interseccion.size() > 0) {
							proceso = PROCESO_CALLE;
						}
						
						//preparar arreglo de nombres de calles
						array_calles = new String[Main.arrayList_Calles.size()+1];
						// Slot 0 holds a blank entry and each street shifts up one, so streets [A,
						// B] give ["  ", "A", "B"]. A null Main.arrayList_Calles throws here and
						// marks the load as failed.
						array_calles[0] = "  ";
						for (int i = 1;i < Main.arrayList_Calles.size()+1; i++){
							array_calles[i] = Main.arrayList_Calles.get(i-1).getNombreCalle();
						}
						
					} catch (Exception e) {
						procesado = false;
					}
					break;					
				
				case CARGA_PARADAS:
					try {
						Main.arrayList_ParadasTmp = ServicioWebSoap.SWRecuperarParadasPorLineaCalleEInterseccion(codigoLinea,codigoCalle,codigoInter);
						
						if (Main.arrayList_ParadasTmp != null&& Main.arrayList_ParadasTmp.size() > 0) {
							proceso = PROCESO_CALLE;
							String miDescripcion = "";

							// nombre de calle e interseccion para cada parada
							if (!Main.seleccion_descripcionCalle.equals("")) {
								// The joining word becomes E before a name starting with capital
								// I, as in Spanish: "Mitre E Italia" but "Mitre Y Belgrano". An
								// empty intersection name makes charAt throw and fails the load;
								// an empty street name leaves every label empty.
								if (Main.seleccion_descripcionInterseccion.charAt(0) != 'I')
									miDescripcion += Main.seleccion_descripcionCalle + " Y "+ Main.seleccion_descripcionInterseccion;
								else
									miDescripcion += Main.seleccion_descripcionCalle + " E "+ Main.seleccion_descripcionInterseccion;
							}

							// Every stop gets the same label.
							for (Parada misParadas : Main.arrayList_ParadasTmp) {
								misParadas.set_nombreCalle(miDescripcion);
							}

						}
					} catch (Exception e) {
						procesado = false;
					}
					break;

				default:
					break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			switch (modoTarea) {
				case CARGA_ITERSECCIONES:
					if (proceso == PROCESO_CALLE && procesado) {
						try {
							// A fresh list replaces the static reference while adapter.clear
							// empties the list the adapter was built on, so the items reach the
							// adapter one by one below.
							listaLocales = new ArrayList<Interseccion>();
							adapter.clear();

							// An empty or null answer sends the user back to the street list with
							// backPressed=backInterseccion.
							if (Main.arrayList_Interseccion == null
									|| Main.arrayList_Interseccion.size() == 0) {
								
								Toast.makeText(ListaIntersecciones.this, "No existen intersecciones",Toast.LENGTH_LONG).show();
								
								Bundle datos = new Bundle();
								datos.putString("backPressed", "backInterseccion");

								Intent intentCalles = new Intent(ListaIntersecciones.this,ListaCalles.class);
								intentCalles.putExtras(datos);

								startActivity(intentCalles);
								overridePendingTransition(R.anim.zoom_back_in,R.anim.zoom_back_out);
								finish();
							} else if (Main.arrayList_Interseccion.get(0).getCodigoInterseccion() == -1) {

								// A first item with code -1 carries a message in its name instead
								// of an intersection; the message is shown and the user goes back
								// to the streets.
								Toast.makeText(ListaIntersecciones.this,Main.arrayList_Interseccion.get(0).getNombreInterseccion(),Toast.LENGTH_LONG).show();
								
								Bundle datos = new Bundle();
								datos.putString("backPressed", "backInterseccion");

								Intent intentCalles = new Intent(ListaIntersecciones.this,ListaCalles.class);
								intentCalles.putExtras(datos);

								startActivity(intentCalles);
								overridePendingTransition(R.anim.zoom_back_in,R.anim.zoom_back_out);
								finish();
							} else {
								for (Interseccion m : Main.arrayList_Interseccion) {
									String titulo = m.getNombreInterseccion();
									int codigo = m.getCodigoInterseccion();
									String descripcion = m.getAbrevInterseccion();

									// Copies the code, name and abbreviation into a new
									// Interseccion.
									Interseccion item = new Interseccion(codigo, titulo,descripcion);

									if (listaLocales == null) {
										item = new Interseccion(0,"Sin calles", "");
									}
									listaLocales.add(item);
								}
							}

						} catch (Exception e) {
						}

						//FIJAMOS ITEMS LOCALES EN EL ADAPTADOR PARA PODER ORDENAR
						if (listaLocales != null && listaLocales.size() > 0) {
							for (int i = 0; i < listaLocales.size(); i++) {
								adapter.add(listaLocales.get(i));
							}
						}
						// Called even when nothing was added, for example after the back redirect.
						adapter.notifyDataSetChanged();

					} else {

						// An exception during the fetch lands here.
						Toast.makeText(mContext, R.string.mensajedatosvacios,Toast.LENGTH_SHORT).show();
						finish();

					}
					// The next task, started by a tap, fetches stops.
					modo = CARGA_PARADAS;
					break;

				case CARGA_PARADAS:
					if (proceso == PROCESO_CALLE && procesado) {
						// Success means only that no exception occurred, so an empty stop list
						// still opens ListaParadas.
						Intent intent = new Intent();
						intent.setClass(ListaIntersecciones.this,ListaParadas.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_forward_in,R.anim.zoom_forward_out);
						finish();

					} else {

						Toast.makeText(mContext, R.string.mensajedatosvacios,Toast.LENGTH_SHORT).show();
						finish();

					}
					// Resets the mode so that a later task loads intersections.
					modo = CARGA_ITERSECCIONES;
					break;

				default:
					break;

			}
			// Runs after the branches that call finish(), so the dialog is dismissed even when the
			// activity is leaving; onDestroy has already dismissed it if the activity is gone.
			dialog.dismiss();
			liberarPantalla();
		}
	}
	
	@Override
	public void onBackPressed()
	{
	  // super.onBackPressed finishes this activity; ListaCalles is then started with
	  // backPressed=backInterseccion, the same extra the empty-result paths send. The toolbar's
	  // navigation icon also leads here.
	  super.onBackPressed();
	  Bundle datos = new Bundle();
	  
	  datos.putString("backPressed", "backInterseccion");
	      
	  Intent intentCalles = new Intent(this,ListaCalles.class);
	  intentCalles.putExtras(datos);
	        
	  startActivity(intentCalles);
	  overridePendingTransition(R.anim.zoom_back_in,R.anim.zoom_back_out);
	             
	}

	private void initToolbar() {
		// The subtitle uses the description statics, which keep the values from the last fresh
		// start when the screen returns from the stop list. Any failure, such as a missing toolbar
		// view, is only logged.
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.title_activity_lista_intersecciones));
			mToolbar.setSubtitle("Línea "+ descripcionLinea + ". Calle "+ descripcionCalle);
			mToolbar.setSubtitleTextColor(getResources().getColor(android.R.color.white));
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

	/**
	 * items is the same list passed to ArrayAdapter, so getView sorts and indexes the adapter's
	 * own backing list.
	 */
	public class IconListViewAdapter extends ArrayAdapter<Interseccion> {

		private ArrayList<Interseccion> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<Interseccion> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates iconrowsimple otherwise.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowsimple, null);
			}
			// Sorts the adapter's backing list in place before the row's item is taken, using a
			// fresh activity instance only as the comparator, so a row shows what its tap opens.
			Collections.sort(items, new ListaIntersecciones());// metodo
													// COMPARATOR
			final Interseccion o = items.get(position);

			// Only the name is shown in the row.
			if (o != null) {

				TextView txt_title = (TextView) v.findViewById(R.id.iconrowpro_txt_title);
				RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.iconrowpro_rl);
				txt_title.setText(o.getNombreInterseccion());
			}

			return v;
		}
	}
	
}
