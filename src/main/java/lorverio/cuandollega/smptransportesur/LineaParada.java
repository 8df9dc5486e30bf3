/*
 * Lets the user pick a bus line from a spinner and type a stop code, then asks a SOAP web service
 * for the next arrivals at that stop and opens a screen that shows them. Lines come from the local
 * database through DatabaseManager into the shared Main.arrayList_Lineas, unless that list is
 * already filled. A TareaSegundoPlano task then sorts the lines and fills the spinner. The query
 * button checks the input, stores the stop in Main.paradatmp, sets the static modo to
 * PROCESA_PARADA and starts a second task, which waits, calls the service and routes its result.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.Ordenar;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;

public class LineaParada extends Activity {
	protected static final String TAG = " | LINEAPARADA | ";
	/**
	 * These two values pick which branch TareaSegundoPlano runs, in both doInBackground and
	 * onPostExecute.
	 */
	private static final int PROCESA_LINEAS = 1, PROCESA_PARADA = 2;
	private static int modo = PROCESA_LINEAS;

	/**
	 * Holds the spinner's selected item id, which serves as an index into Main.arrayList_Lineas
	 * because the spinner's adapter is built from that same sorted list.
	 */
	private long codigoSeleccionItemCmbLineas;
	private int codigoLinea;
	/**
	 * An empty identificadorLinea means no usable line is chosen, and the query button rejects
	 * that. identificadorParada holds the cleaned stop code sent to the service.
	 */
	private String identificadorLinea = "", identificadorParada = "";
	
	private Handler handler_pideLineas;
	private Thread th_pideLineas;
	private ImageButton btnConsultar;
	private EditText textParada;
	private Spinner sp_linea;
	private Util utilman;
	private Context mContext;
	/**
	 * Line descriptions built by the background task, in the same order as Main.arrayList_Lineas,
	 * and used as the spinner's items.
	 */
	private String[] array_linea;
	private View btnConsultar2;
	private DatabaseManager manager;
	private String txt;
	private ArrayList<Linea> m_locals = null;
	private ArrayList<Linea> listaLineasBD = null;
	SharedPreferences preferencias;
	
	
	private Toolbar mToolbar;
	private String appName;
	
	private int selelccion_codigoLinea=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linea_parada2);
		initToolbar();
		Main.isPantallaLinea = false;
		
		mContext = getApplicationContext();
		// Each singleton is initialised with the application context before its getInstance call
		// below.
		DatabaseManager.init(mContext);
		Util.init(mContext);
		utilman = Util.getInstanceUtil();
		manager = DatabaseManager.getInstance();

		btnConsultar = (ImageButton) findViewById(R.id.btnConsultar);
		textParada = (EditText) findViewById(R.id.editTextParada);
		sp_linea = (Spinner) findViewById(R.id.spinner_linea_parada);
		
		// Resetting to list mode here matters because modo is static and may still hold
		// PROCESA_PARADA from an earlier stop query, which would make the first task query a stop
		// instead of filling the spinner.
		modo = PROCESA_LINEAS;
		// The database is read only when the shared list is null or empty, so a list filled
		// earlier is reused as it is.
		if (Main.arrayList_Lineas != null && Main.arrayList_Lineas.size() > 0) {
			
		}else{cargarListaDB();}
		
		// The wait time is passed to the task, but only the stop-query branch sleeps on it; list
		// mode ignores it.
		long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
		new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		sp_linea.setOnItemSelectedListener(listener);

		// This is the same view as btnConsultar, looked up again to attach the query listener.
		btnConsultar2 = findViewById(R.id.btnConsultar);
		btnConsultar2.setOnClickListener(btnConsultarOnClickListener);
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	 @Override
	 public void onBackPressed() {
	     super.onBackPressed();
	     // Plays the zoom-back transition after the activity finishes. The toolbar's navigation
	     // icon calls this method too.
	     overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	 }

	 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the line chosen before the activity was stopped; the query button reads the
		// spinner again on its next click.
		identificadorLinea = "";
	}

	/**
	 * Any exception from the database read is swallowed, leaving the shared list empty;
	 * recuperarTodasLineas never returns null.
	 */
	private void cargarListaDB() {
		Main.arrayList_Lineas = new ArrayList<Linea>();
		
		try {
			listaLineasBD = new ArrayList<Linea>();
			listaLineasBD = manager.recuperarTodasLineas();
		} catch (Exception e) {
		}
		
		Main.arrayList_Lineas = listaLineasBD;
		
	}
	
	private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			
			// Position 0 clears identificadorLinea here; the query button reads the selection again
			// itself.
			int ind = position;
			if (ind == 0) {
				identificadorLinea = "";
				
			} else {
				
				codigoSeleccionItemCmbLineas = sp_linea.getSelectedItemId();
				try {
					identificadorLinea = Main.arrayList_Lineas.get(position).get_descripcion();
					codigoLinea = Main.arrayList_Lineas.get(position).get_codigo();
					Main.seleccion_descripcionLinea = Main.arrayList_Lineas.get(position).get_descripcion();
				} catch (IndexOutOfBoundsException e) {

					Main.seleccion_descripcionLinea = "TODOS";
					codigoLinea = 0;
					identificadorLinea = "TODOS";
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private View.OnClickListener btnConsultarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!EstadoTelefono.checkInternetConnection(mContext)) {
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_SHORT).show();
			}
			else {
				// For an ArrayAdapter the item id equals the position, so it indexes the same
				// sorted list the spinner was built from.
				codigoSeleccionItemCmbLineas = sp_linea.getSelectedItemId();
				try {
					identificadorLinea = Main.arrayList_Lineas.get((int) codigoSeleccionItemCmbLineas).get_descripcion();
					codigoLinea = Main.arrayList_Lineas.get((int) codigoSeleccionItemCmbLineas).get_codigo();
					Main.seleccion_descripcionLinea = Main.arrayList_Lineas.get((int) codigoSeleccionItemCmbLineas)
							.get_descripcion();
				} catch (IndexOutOfBoundsException e) {
					if ("TODOS".equals(sp_linea.getSelectedItem())) {
						Main.seleccion_descripcionLinea = "TODOS";
						identificadorLinea = "TODOS";
						codigoLinea = 0;
					} else {
						identificadorLinea = "";
					}
				}
				
				// This check counts the raw text with its spaces, so 50 or more characters are
				// refused before any whitespace is removed.
				if(textParada.getText().length() > 49){
					Toast.makeText(mContext, getResources().getString(R.string.el_texto_supera_los_50_caracteres_),
							10000).show();
			
				}else if ((textParada.getText().length() == 0 || identificadorLinea.equals(""))) {

					// Reached when the stop field is empty or no line could be resolved from the
					// spinner.
					Toast.makeText(mContext, getResources().getString(R.string.ingresarParada), Toast.LENGTH_LONG).show();
				} else {
					// The stop code is upper-cased and all whitespace is removed, so " 12 ab "
					// becomes "12AB".
					identificadorParada = textParada.getText().toString().toUpperCase();
					identificadorParada = identificadorParada.replaceAll("\\s", "");

					// Setting modo before execute makes the new task take the stop branch in both
					// its background and post-execute steps.
					modo = PROCESA_PARADA;
					Main.seleccion_codigoLinea = codigoLinea;
					int _codigo = 0;
					String _descripcion = identificadorLinea;
					String _identificador = identificadorParada;
					String _nombreCalle = "";
					String _descripcionInterseccion = "";
					String FechaUltimaGeneracion = "";

					// Code, street, intersection and date are left empty. Only the line
					// description, stop code and line code are filled.
					Main.paradatmp = new Parada(_codigo, _descripcion, _identificador, _nombreCalle,
							_descripcionInterseccion, FechaUltimaGeneracion, codigoLinea);

					long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
					new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
				}

			}
	    }
	 };

	private void initToolbar() {
		// Any exception while styling the toolbar is printed and ignored, so the screen still
		// opens.
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.title_activity_linea_parada));
			mToolbar.setTitleTextColor(this.getResources().getColor(
					android.R.color.white));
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
	 * Runs either the spinner fill or the stop query on a background thread and shows a progress
	 * dialog meanwhile. The static modo picks the branch. Results reach onPostExecute through the
	 * proceso and procesado fields and through shared Main fields.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		// Valor >= 0 ok
		// Valor -1 sin conexion
		// Valor -2 error de proceso
		// Valor -3 parada erronea
		// Valor -4 parada inexistente
		// Valor -9 sin datos
		int proceso = -1;
		/**
		 * Set to false when a branch throws. Only the list-mode post step checks it.
		 */
		boolean procesado = true;
		long tiempoRestanteParaConsultar = 0;
		
		public TareaSegundoPlano(long tiempo_de_espera){
			this.tiempoRestanteParaConsultar = tiempo_de_espera;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LineaParada.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(LineaParada.this.getResources().getString(R.string.aguarde));
			dialog.setTitle(LineaParada.this.getResources().getString(R.string.app_name));
			// The back key cancels only the dialog. onKey returns false, so the key is not
			// consumed, and nothing here stops the task.
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							dialog.cancel();
						} catch (Exception e) {
						}

					}

					return false;
				}
			});
			
			// Fijar orientación de la pantalla
			Util.fijarPantalla(LineaParada.this);

			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// modo is a static shared by every task and instance, so the branch taken is whatever
			// value the last writer left; the click handler sets it to PROCESA_PARADA just before
			// starting a stop query.
			switch (modo) {

			case PROCESA_LINEAS:
				try {
					// Replaces the shared list with its sorted form, then copies each description
					// into array_linea so that spinner position i matches list index i. An empty
					// list gives an empty array and a spinner with no items.
					Main.arrayList_Lineas = Ordenar.ordenarLineasCombo(Main.arrayList_Lineas);
					
					if (Main.arrayList_Lineas.size() > 0) {
						array_linea = new String[Main.arrayList_Lineas.size()];
					}else{array_linea = new String[Main.arrayList_Lineas.size()];}
					int countLineas=-1;
					
					for (int i = 0; i < Main.arrayList_Lineas.size(); i++) {
						array_linea[i] = Main.arrayList_Lineas.get(i).get_descripcion();
						countLineas++;
					}

				} catch (Exception e) {
					// Any failure leaves procesado false, so the post step shows the empty-data
					// message instead of building an adapter.
					procesado = false;
				}
				
				modo = PROCESA_LINEAS;
				break;
				
			case PROCESA_PARADA:
				try {

					// The query goes ahead when the 3G flag is set with a signal level above 9, or
					// when the connection check passes; otherwise proceso becomes -1.
					if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9)
							|| EstadoTelefono.checkInternetConnection(getApplicationContext())) {
						try {
							// Sleeps for the wait that the caller computed with
							// Util.tiempoRestanteParaConsultar. This runs off the UI thread while
							// the progress dialog stays up.
							Thread.sleep(tiempoRestanteParaConsultar);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						SharedPreferences preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
						// The city comes from the datos preferences, with LONGCHAMPS as the
						// default, and is sent along with the stop code and line code.
						String ciudad = preferencias.getString("ciudad", "LONGCHAMPS");	
						
						Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, codigoLinea, ciudad);

						// The service reports errors through the first entry's line field. "-1"
						// maps to proceso -2, while "-4", "-3" and "-9" map to the same numbers.
						if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
							if (Main.ListadoS.get(0).getLinea().equals("-1")) {
								proceso = -2;
							} else if (Main.ListadoS.get(0).getLinea().equals("-4")) {
								// Parada Inexistente
								proceso = -4;
							} else if (Main.ListadoS.get(0).getLinea().equals("-3")) {
								// Parada erronea
								proceso = -3;
							} else if (Main.ListadoS.get(0).getLinea().equals("-9")) {
								// Sin datos
								proceso = -9;
							} else {
								proceso = 0;
								// Only a successful reply stores the current time under
								// FECHAHORAULTCONSULT.
								Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
							}
						}

					} else {
						proceso = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					procesado = false;
				}
				
				modo = PROCESA_PARADA;
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {	
			// Runs on the UI thread for both modes and copies the current line into the shared
			// selection before branching.
			Main.seleccion_descripcionLinea = identificadorLinea;
		
			switch (modo) {

			case PROCESA_LINEAS: {
				sp_linea.setEnabled(true);
				
				// After a failed list load the spinner gets no new adapter, but it is still
				// enabled.
				if(!procesado){
					Toast.makeText(mContext, R.string.mensajedatosvacios, Toast.LENGTH_SHORT).show();
				}else {
					ArrayAdapter<String> adaptador = new ArrayAdapter<String>(LineaParada.this,
							R.layout.spinner_item, array_linea);
					adaptador.setDropDownViewResource(R.layout.spinner_dropdown_item);
					sp_linea.setAdapter(adaptador);
					sp_linea.setEnabled(true);
				}
				
				break;
			}
			case PROCESA_PARADA: {

				if (proceso == -1) {
					Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
					dialog.dismiss();
				} else if (proceso == -2){
					// For a process error the toast shows the arrival text of the first entry the
					// service returned.
					Toast.makeText(mContext, Main.ListadoS.get(0).getArribo(), Toast.LENGTH_LONG).show();
				} else if (proceso == -4){
					Toast.makeText(mContext, getString(R.string.paradainexistente), Toast.LENGTH_LONG).show();
				} else if (proceso == -3){
					Toast.makeText(mContext, getString(R.string.mensajeparadaerronea), Toast.LENGTH_LONG).show();
				} else if (proceso == -9){
					Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
				}else{
					
				// Each arrival becomes one line made of its line, getBandera value and arrival,
				// joined by spaces, after a leading newline.
				StringBuilder mensajeStringBuilder = new StringBuilder();
				mensajeStringBuilder.append("\n");
				if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
					for (ProximoArribo unArribo : Main.ListadoS) {

						mensajeStringBuilder.append(unArribo.getLinea() + " " + unArribo.getBandera()
								+ " " + unArribo.getArribo());
						mensajeStringBuilder.append("\n");
					}
				}

				// This local proceso shadows the task's field and is always 0, so the next screen
				// receives 0.
				int proceso = 0;
				int _codigo = 0;
				String _descripcion = identificadorLinea;
				String _identificador = identificadorParada;
				String _nombreCalle = "";
				String _descripcionInterseccion = "";
				String FechaUltimaGeneracion = "";

				Main.paradatmp = new Parada(_codigo, _descripcion, _identificador, _nombreCalle,
						_descripcionInterseccion, FechaUltimaGeneracion, codigoLinea);

				
				String descripcion = _identificador;
				if (!_nombreCalle.equals("")) {
					descripcion += "\n" + _nombreCalle + "," + _descripcionInterseccion;
				}
				
		        preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
				// The mapa preference picks the next screen. A value of 0, or no value at all,
				// opens InfoArriboParada; any other value opens InfoArriboParadaMapa. Both get the
				// same three extras.
				int chequeado = preferencias.getInt("mapa", 0);
				
				if (chequeado == 0) {
					
					Bundle b = new Bundle();
					b.putString("textoArribo", mensajeStringBuilder.toString());
					b.putString("textoParada", descripcion);
					b.putInt("proceso", proceso);

					Intent i = new Intent(LineaParada.this, InfoArriboParada.class);
					i.putExtras(b);
					startActivity(i);
				} else {
					Intent i = new Intent(LineaParada.this, InfoArriboParadaMapa.class);
			    	
					Bundle b = new Bundle();
					b.putString("textoArribo", mensajeStringBuilder.toString());
					b.putString("textoParada", descripcion);
					b.putInt("proceso", proceso);
					i.putExtras(b);
					startActivity(i);
				}
			}
				break;
			}
		}
		

			// Runs after either mode. It closes the dialog and releases the orientation fixed in
			// onPreExecute.
			dialog.dismiss();
			// orientacion sensor
			Util.liberarPantalla(LineaParada.this);

			super.onPostExecute(result);
		}

	}
}
