package lorverio.cuandollega.smptransportesur;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Calle;
import lorverio.cuandollega.smptransportesur.clases.ListaActividad;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Muestro las calles que tienen paradas para una linea
 * determinada y su nombre recibido con un intent
 */

@SuppressLint("NewApi") 
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ListaCalles extends ListaActividad implements Comparator<Calle> {	

	// Variables Privadas
	private ListView lista;
	private IconListViewAdapter adapter;
	private String appName, txt;
	private ProgressDialog dialog;
	private static String TAG = " | ListaCalles | ";
	private String[] array_calles;
	private static Context mContext;
	private static SharedPreferences sp;
	private Toolbar mToolbar;
	
	// Variables Públicas
	public static int codigoLinea;	
	public static String descripcionLinea;
	public String mensajeRespuestaParada = "";	
	public static List<Calle> locals_arrayList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_calles);
		
		// Allowing every operation on the main thread keeps StrictMode from rejecting network
		// calls made outside the background task.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		   StrictMode.setThreadPolicy(policy);
		}


		mContext = getApplicationContext();
		appName = mContext.getResources().getString(R.string.app_name);
		txt = mContext.getResources().getString(R.string.aguarde);
		
		/* Recibo la información enviada a través del Intent
		 * 
		 * El codigo de la linea a buscar
		 * Descripcion de la linea
		 * 
		 * */
		// Recupero el objeto enviado con el Intent
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if(bundle != null){
			// "backPressed" tells whether the screen was opened fresh or reached again from the
			// intersections screen. A fresh open reads the line from the extras and queries the
			// service. "backInterseccion" reuses the streets already in Main.arrayList_Calles. Any
			// other value, or no streets in a new process, leaves no adapter set.
			String modoBack = bundle.getString("backPressed");
			try{
				if(modoBack == null){
					try{
						// codigoLinea and descripcionLinea are static, so on a return from
						// intersections they keep the values from the last fresh open.
						codigoLinea = bundle.getInt("CODIGOLINEA");
					}catch(Exception e){
						Toast.makeText(mContext, "Error obteniendo codigo de linea", Toast.LENGTH_LONG).show();
					}
				}
				
				if(modoBack == null){
					descripcionLinea = bundle.getString("DESCRIPCIONLINEA"); 
				}
			}catch(Exception e){
				// Si hay algún error cierro la actividad
				finish();
			}
			
			if(modoBack == null){
				// The list is empty until onPostExecute fills the adapter, so the progress dialog
				// covers the wait.
				locals_arrayList  = new ArrayList();
				adapter = new IconListViewAdapter(this, R.layout.iconrowsimple, locals_arrayList);
				setListAdapter(adapter);
				lista = (ListView)findViewById(android.R.id.list);
				lista.requestFocus();
				TareaSegundoPlano miTarea = new TareaSegundoPlano();
				miTarea.execute(); 	
			}else if(modoBack.equals("backInterseccion") && Main.arrayList_Calles != null){
				adapter = new IconListViewAdapter(this, R.layout.iconrowsimple, Main.arrayList_Calles);
				setListAdapter(adapter);
				lista = (ListView)findViewById(android.R.id.list);
				lista.requestFocus();
			}
			initToolbar();
		}
	}
	
	/* 
	 * Tareas en segundo plano
	 * 
	 * Debo recuperar la Lista de las calles que posee la linea elegida
	 * desde el servicio web
	 * 
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
		// Estado del proceso
		int proceso = -1;
		boolean procesado = true;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ListaCalles.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						try {
							dialog.cancel();
						} catch (Exception e) {
						}
						break;
					}
					return false;
				}
			});
			// The orientation is locked while the dialog is shown, so a rotation does not recreate
			// the activity and drop the dialog. onPostExecute unlocks it on every path.
			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Recupero la ciudad elegida
				String ciudad = getSharedPreferences("datos", Context.MODE_PRIVATE).getString("ciudad", "LONGCHAMPS");				
				
				Main.arrayList_Calles = ServicioWebSoap.SWRecuperarCallesPorLinea(codigoLinea, ciudad);
				// proceso starts at -1 and only becomes 0 when the service returns at least one
				// street; a null or empty result leaves it at -1, so the branch for -2 below is
				// never reached from here.
				if(Main.arrayList_Calles != null && Main.arrayList_Calles.size() > 0){
					proceso = 0;
				}
				if (proceso >= 0) {
					// Slot 0 holds a blank entry, so a list of 3 streets gives an array of 4 with
					// names in 1..3.
					array_calles = new String[Main.arrayList_Calles.size() + 1];
					array_calles[0] = "  ";
					if (Main.arrayList_Calles.size() != 0) {
						for (int i = 1; i < Main.arrayList_Calles.size() + 1; i++)
							array_calles[i] = (Main.arrayList_Calles).get(i - 1).getNombreCalle();
						proceso = 0;
					} else {
						// Error recuperando datos desde la Web
						// Muestro mensaje de error y vuelvo a pantalla de
						// lineas
						proceso = -2;
					}
				} else if (proceso == -2){
					procesado = false;
				} else {
					proceso = -1;
					procesado = false;
				}				
			} catch (Exception e) {
				 // De error
				proceso = -1;
				procesado = false;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dependiendo de proceso sabré si la consulta se pudo
			// hacer o no
			if(proceso == -1){
				Toast.makeText(mContext, R.string.mensajedatosvacios, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ListaCalles.this, ListaLineas.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			}else if(proceso == -2){
				// Error recuperando datos desde la Web
				// Muestro mensaje de error y vuelvo a pantalla de
				// lineas
				Toast.makeText(mContext, R.string.msjnohaycallescargadas, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ListaCalles.this, ListaLineas.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			}else{
				// proceso is only ever -1, -2 or 0 in doInBackground, so this branch for 2 is not
				// reached.
				if (proceso == 2) {
					Toast.makeText(mContext, R.string.mensajedatoserroneos, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(ListaCalles.this, ListaLineas.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					finish();
				}else {			
					try {
						// The adapter was built over an earlier list object, so clearing it leaves
						// this new list untouched; rows are added to the adapter afterwards from
						// this list.
						locals_arrayList  = new ArrayList();	
						adapter.clear();
						
						if(Main.arrayList_Calles != null && Main.arrayList_Calles.size() > 0){
							// A first entry with street code -1 carries an error message from the
							// service in its name field; it is shown and the screen goes back to
							// the line list.
							if(Main.arrayList_Calles.get(0).getCodigoCalle() == -1){
								Toast.makeText(ListaCalles.this, Main.arrayList_Calles.get(0).getNombreCalle(), Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(ListaCalles.this, ListaLineas.class);
								startActivity(intent);
								overridePendingTransition(R.anim.right_in, R.anim.right_out);
								finish();
								
							}else{
								for (Calle item : Main.arrayList_Calles) {
									String titulo = item.getNombreCalle(); 
									int codigo = item.getCodigoCalle();
									String descripcion = item.getAbrevCalle();
									
									// Parche para calles de San Luis
									if(titulo.toUpperCase().contains("- SAN LUIS")){
										// For "Name - San Luis" only the text before the first
										// dash is kept, and that text keeps its trailing space. A
										// name that itself contains a dash is cut at that dash as
										// well.
										String[] arrayNombreCalle = titulo.split("-");    						    			
						    			titulo = arrayNombreCalle[0];
									}
									
									String fechaUltima = item.getFechaUltimaModificacion();
							    	Calle o1 = new Calle(codigo, titulo, descripcion, fechaUltima);
							    	
							    	// locals_arrayList was assigned just above, so this
							    	// replacement with "Sin calles" does not run in this flow.
							    	if(locals_arrayList == null){
							    		o1 = new Calle(0, "Sin calles", "", fechaUltima);
							    	}
							    	locals_arrayList.add(o1);
								}
							}						
						}else{
							Toast.makeText(ListaCalles.this, "No existen calles", Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setClass(ListaCalles.this, ListaLineas.class);
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
							finish();
						}
						
					} catch (Exception e) {
					}
				
					if (locals_arrayList != null && locals_arrayList.size() > 0) {
						for (int i = 0; i < locals_arrayList.size(); i++) {
							adapter.add(locals_arrayList.get(i));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			// This runs after every branch, including the ones that called finish(), so the dialog
			// is always dismissed.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			dialog.dismiss();
			liberarPantalla();

			super.onPostExecute(result);
		}
	}	
	
	/**
	 * Adaptador cargando toda la lista con el nombre de cada calle
	 * 
	 */
	public class IconListViewAdapter extends ArrayAdapter<Calle> {

		private List<Calle> items;

		public IconListViewAdapter(Context context, int textViewResourceId, List<Calle> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowsimple, null);
			}
			// The shared list is sorted before the row's item is taken, so a row shows the street
			// its tap opens. A new ListaCalles is created only to serve as the Comparator.
			Collections.sort(items, new ListaCalles());
			Calle o = items.get(position);

			if (o != null) {
				TextView txt_title = (TextView) v.findViewById(R.id.iconrowpro_txt_title);
				txt_title.setText(o.getNombreCalle());
			}
			return v;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super already finishes this activity. ListaLineas is then started explicitly, so it is
		// shown even when it is no longer on the back stack.
		super.onBackPressed();
		
		Intent intent = new Intent();
		intent.setClass(this, ListaLineas.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(!EstadoTelefono.checkInternetConnection(mContext)){
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_SHORT).show();						
		}else{
			// This uses the static result list only as a guard that data was loaded; the clicked
			// street itself comes from the adapter.
			if(Main.arrayList_Calles.size() > 0){
				Intent vuelta = new Intent();
				Calle aCalle = (Calle) l.getItemAtPosition(position);
				Intent intent = new Intent();
				int codigoCalle = aCalle.getCodigoCalle();
				String descripcionCalle = aCalle.getNombreCalle();
				
				intent.putExtra("DESCRIPCIONCALLE", descripcionCalle);
				intent.putExtra("CODIGOCALLE", codigoCalle);
				intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
				intent.putExtra("CODIGOLINEA", codigoLinea);
				intent.setClass(this, ListaIntersecciones.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
				// The line code and description are passed for the next screen's query and
				// subtitle.
				finish();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean seleccion = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			seleccion = true;
			break;
		default:
			seleccion = super.onOptionsItemSelected(item);
			break;
		}
		return seleccion;
	}
	
	/**
	 * Método para comparar los nombres de las calles para ordenar
	 * 
	 * @param c1
	 * @param c2
	 */
	@Override
	public int compare(Calle c1, Calle c2) {
		// Orders by plain String.compareTo, which is case-sensitive and puts uppercase before
		// lowercase; a null street name throws here.
		return ((c1.getNombreCalle()).compareTo(c2.getNombreCalle()));
	}
	
	private void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try{
			mToolbar.setTitle(getString(R.string.title_activity_lista_calles));
			mToolbar.setSubtitle("L\u00ednea " + descripcionLinea);
			mToolbar.setSubtitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
