/*
 * Shows the user's saved favourite stops in a list. A tap or a spoken name fetches the next
 * arrivals for that stop from a SOAP service and opens a screen with the result.
 * cargarListaFavoritos rebuilds the list from DatabaseManager on every resume, keeping
 * arrayList_favoritos and the adapter's m_local in the same order so that a list position indexes
 * both. The selection handlers copy the chosen stop, line description and line code into fields
 * that TareaSegundoPlano reads later in the background and on the UI thread. A context menu edits,
 * deletes or makes a home-screen shortcut for a favourite, and a static TextToSpeech instance
 * speaks feedback for voice queries.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Favoritos;
import lorverio.cuandollega.smptransportesur.clases.ListaActividad;
import lorverio.cuandollega.smptransportesur.clases.LocalFavoritos;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.Controlador;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class ListaFavoritos extends ListaActividad {	

	private ProgressDialog dialog;
	private Context mContext;
	private DatabaseManager manager;
	private Util utilman;
	private Dialog customDialogNombre;
	private int itemListaSeleccion = 0;
	protected static final int RESULT_SPEECH = 1;
	/**
	 * Display rows backing the adapter. They are rebuilt in the same order as arrayList_favoritos,
	 * so a list position identifies the same favourite in both, and there is a single placeholder
	 * row when there are no favourites.
	 */
	private ArrayList<LocalFavoritos> m_local = null;
	private ListView lvFavoritos;	
	/**
	 * Favourites as loaded from the database; item clicks and the context menu index this list by
	 * list position.
	 */
	private  ArrayList<Favoritos> arrayList_favoritos = null;
	private ImageButton  btnSpeak;
	private ArrayAdapter<LocalFavoritos> adapter;
	/**
	 * Id of the favourite picked in the context menu, kept in a field because the delete
	 * confirmation's button listener reads it after onContextItemSelected has returned.
	 */
	private int codigoFavorito = 0;
	private String txt;
	/**
	 * Static so that silenciar, which is also static, can stop speech started by any instance;
	 * each reproducirMensaje call replaces it with a new engine.
	 */
	public static TextToSpeech tts;	
	private Controlador ctrlServidor;
	/**
	 * identificadorLinea, identificadorParada and codLinea hold the current selection; they are
	 * set just before a TareaSegundoPlano starts and read by that task later, in doInBackground
	 * and onPostExecute.
	 */
	private String identificadorLinea = "";
	private String identificadorParada = "";
	private String nombreFavPorVoz=null;
	private StringBuilder mensajeStringBuilder = null;
	/**
	 * Set to "voz" when a spoken query starts, and reset to empty on item clicks and on every
	 * resume.
	 */
	private String modoConsulta = "";
	private String appName;
	private int codigoLinea;
	private int codLinea;
	private Toolbar mToolbar;
	 SharedPreferences preferencias;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listafavoritos);
		
		initToolbar();
        
        mContext = getApplicationContext();
        ctrlServidor = new Controlador(mContext); 
        
        m_local = new ArrayList<LocalFavoritos>();
        
        // Both singletons must be initialised before their getInstance calls on the lines below.
        DatabaseManager.init(mContext);
        Util.init(mContext);
        utilman = Util.getInstanceUtil();
        manager = DatabaseManager.getInstance();                
        
        // The adapter wraps m_local directly, so cargarListaFavoritos refreshes the list by
        // changing that list and notifying the adapter.
        adapter = new IconListViewAdapter(this, R.layout.iconrowfavorito, m_local);
        
        lvFavoritos = (ListView) findViewById(android.R.id.list);
        
        // Long-pressing a row opens the menu built in onCreateContextMenu; cargarListaFavoritos
        // unregisters it again whenever only the placeholder row is shown.
        registerForContextMenu(lvFavoritos);
        
        btnSpeak = (ImageButton) findViewById(R.id.btn_busqueda_voz);        
        
        btnSpeak.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
			
				try {
					// Marks the query as spoken before the recognizer starts; its result comes
					// back to onActivityResult under the RESULT_SPEECH request code.
					modoConsulta = "voz";
					// Stops any message still being spoken before listening starts.
					silenciar();

			        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);        
			        
			        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
			
			        // Specify free form input
			        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					
					// The recognition language is taken from this activity's own launching intent
					// when the caller supplied one; otherwise the recognizer uses its default.
					String languageCurrentArribo = ListaFavoritos.this.getIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
				                
				    if(languageCurrentArribo != null){
				        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCurrentArribo);
				    }	 
							 	
			        startActivityForResult(intent, RESULT_SPEECH);
			       
					
				} catch (ActivityNotFoundException e) {
					// no está instalado el googlevoice
					AlertDialog.Builder dialogo1 = new AlertDialog.Builder(ListaFavoritos.this);
					   // Reached when no speech recognizer is installed: the dialog offers the
					   // store page for voice search, and answering no closes this activity.
					   dialogo1.setIcon(R.drawable.ic_launcher);
					    dialogo1.setTitle(ListaFavoritos.this.getResources().getString(R.string.app_name));
					    dialogo1.setMessage(ListaFavoritos.this.getResources().getString(R.string.google_voice_install));
					  
					   dialogo1.setCancelable(false);
					    dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialogo1, int id) {
					        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
					        	startActivity(browserIntent);
					        }
					    });
					    dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialogo1, int id) {
					        	ListaFavoritos.this.finish();
					        }
					    });					    				    
					    dialogo1.show();
				}
						
			}
		});
        
        lvFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				try {
					
					silenciar();
					
					modoConsulta = "";
					
					// Guards the placeholder case, where the list shows one row but
					// arrayList_favoritos is empty; otherwise position indexes the same order as
					// m_local.
					if(arrayList_favoritos.size()>0){
						
						identificadorParada = arrayList_favoritos.get(position).get_identificadorParada();
						identificadorLinea = arrayList_favoritos.get(position).get_descripcionBandera();
						codLinea = arrayList_favoritos.get(position).get_codigoLinea();						
						
						// The delay returned here is handed to the task, which sleeps that long in
						// the background before querying the server; false marks the result as
						// shown rather than spoken.
						long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
						new TareaSegundoPlano(false,tiempoRestanteParaConsultar).execute();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}				
			
			}
		});        
        // Fills the list once here; onResume, which follows onCreate, fills it again.
        cargarListaFavoritos();      
    }	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case RESULT_SPEECH:

			try {

				// Only the first and best-ranked recognition result is used, upper-cased to match
				// stored names; for example, saying "casa" is looked up as "CASA".
				if (resultCode == RESULT_OK && null != data) {
																											
					  ArrayList<String> text = data
		                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		                
		                nombreFavPorVoz=text.get(0).toUpperCase();
		                
		                if(nombreFavPorVoz !=null){
		                	realizarConsultaPorVoz(nombreFavPorVoz);
		                }
		                else{
		                	mostrarMsjNoDetectaVoz();
		                }

				} else {

					// Only a non-cancelled result with no data counts as "voice not detected"; a
					// cancel (RESULT_CANCELED) stays silent.
					if (resultCode != RESULT_CANCELED
							&& null == data)
						mostrarMsjNoDetectaVoz();
				}

			} catch (Exception e) {
				// Any failure while reading the result is reported both by toast and by speech.
				mostrarMsjInesperado();
			}

			break;

		}
	
	}
	
	
	
	/**
	 * Replaces the five accented upper-case vowels with plain ones; lower-case letters are left
	 * untouched, which fits the upper-cased voice input. For example, "ESTACIÓN" becomes
	 * "ESTACION". replaceAll takes a regex, but these single letters match literally.
	 */
	public String quitarAcentos(String cadena){

		if(cadena.contains("Á"))
		{
		    cadena=cadena.replaceAll("Á", "A");
		}
		if(cadena.contains("É"))
		{
		               cadena=cadena.replaceAll("É", "E");
		}
		if(cadena.contains("Í"))
		{
		    cadena=cadena.replaceAll("Í", "I");              
		}
		if(cadena.contains("Ó"))
		{
		    cadena=cadena.replaceAll("Ó", "O");
		}
		if(cadena.contains("Ú"))
		{
		    cadena=cadena.replaceAll("Ú", "U");
		}
		
		return cadena;
	}

    /**
     * Shuts the engine down only while it is speaking; an idle engine stays alive in tts.
     */
    public  static void silenciar(){    	
    	
    	if (tts != null && tts.isSpeaking()) {
    		
    		tts.shutdown();
			tts = null;
		}
    }
    
    private void cargarListaFavoritos() {
    	
			try {
				
				
				adapter.clear();
				
				m_local.clear();	
				
				arrayList_favoritos = new ArrayList<Favoritos>();				
				
				arrayList_favoritos = manager.recuperarTodosFavoritos();
				if(arrayList_favoritos != null && arrayList_favoritos.size()>0){								
					
					
					for (int i = 0; i < arrayList_favoritos.size(); i++) {
						
						LocalFavoritos o1 = new LocalFavoritos();
						
						o1.setLocalLinea(arrayList_favoritos.get(i).get_descripcionBandera());
						
						// The "0" check runs on the display copy only; the Favoritos entry keeps
						// "0".
						if("0".equals(o1.getLocalLinea())){
							
							o1.setLocalLinea("TODOS");
						}
						
						o1.setLocalDescripcion(arrayList_favoritos.get(i).get_identificadorParada());
						o1.setLocalNombre(arrayList_favoritos.get(i).get_nombre());

						
						m_local.add(o1);
					}
					
					// Registers again in case an earlier empty list had unregistered the menu.
					registerForContextMenu(lvFavoritos);
				}
				else
				{
					LocalFavoritos o1 = new LocalFavoritos();					
					o1.setLocalNombre(getString(R.string.no_existe_ninguna_parada));
					m_local.add(o1);
					
					unregisterForContextMenu(lvFavoritos);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				
				
				LocalFavoritos o1 = new LocalFavoritos();					
				o1.setLocalNombre(getString(R.string.no_existe_ninguna_parada));
				m_local.add(o1);
				
				unregisterForContextMenu(lvFavoritos);
			}
			
			
			try {
				
				// The adapter is set again on each reload, then notified so the rows redraw.
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.i(TAG, " " + e.getMessage());
			}		
    }
    
    /**
     * Picks the row layout per item: rows with a line use iconrowfavorito and show the name
     * upper-cased, the stop identifier and the line, while a row without a line is the placeholder
     * and uses iconrowfavoritoninguna.
     */
    public class IconListViewAdapter extends ArrayAdapter<LocalFavoritos> {
        private ArrayList<LocalFavoritos> items;

        public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<LocalFavoritos> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {        	

                View v = convertView;

                LocalFavoritos o = items.get(position);

                if (o != null) {
                        if (o.getLocalLinea() != null) {

                                // A recycled view is reused as it is; a row is inflated only when
                                // no view is passed in.
                                if (v == null) {
                                        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        v = vi.inflate(R.layout.iconrowfavorito, null);
                                }

                                TextView txt_linea = (TextView) v.findViewById(R.id.iconrowfavoritos_txt_title);
                                TextView txt_desc = (TextView) v.findViewById(R.id.iconrowfavoritos_txt_desc);
                                TextView txt_nomb = (TextView) v.findViewById(R.id.iconrowfavoritos_txt_nombre);
                                
                                txt_nomb.setText(o.getLocalNombre().toUpperCase());

                                if(o.getLocalDescripcion() != null){
                                	
                                	txt_desc.setText(o.getLocalDescripcion());
                                }
                               
                                txt_linea.setText(o.getLocalLinea());
                                
                        }
                        else {

                        	if (v == null) {
                        		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        		v = vi.inflate(R.layout.iconrowfavoritoninguna, null);
                            }

                        }
                }
                return v;
        }
    }    
    
    @Override
    protected void onStop() {
    	
    	// Speech is stopped whenever the activity leaves the screen.
    	silenciar();

    	super.onStop();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            
    	// Items come from the string array menu_lineas_es, with each item's id and order equal to
    	// its index; onContextItemSelected matches items by title, not by id.
    	if (v.getId() == android.R.id.list) {
    		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    		String[] menuItems = getResources().getStringArray(R.array.menu_lineas_es);

    	   

    	    menu.setHeaderTitle("Opciones");

    	   
    	    for (int i = 0; i<menuItems.length; i++) {
    	        menu.add(Menu.NONE, i, i, menuItems[i]);
    	
    	    }	         
    	} 
    }
    
   
    @Override
    public boolean onContextItemSelected(MenuItem item) {
                        	
            // info.position is the long-pressed row, which also indexes arrayList_favoritos
            // because both lists share one order.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int menuItemIndex = item.getItemId();

            boolean r = true;

            try {

            	// With no favourites get(0) throws, and the catch below returns false.
            	if(arrayList_favoritos.get(0).get_identificador().equals(getString(R.string.no_existe_ninguna_parada))){

            		return r;
            	}
            	else{
            		
            		if(arrayList_favoritos.size()>0){
            			
            			// Stored in the field codigoFavorito so the delete dialog's listener can
            			// use it after this method returns.
            			codigoFavorito = Integer.valueOf(arrayList_favoritos.get(info.position).get_idFavorito());
            			
            		}
            		
			    	 	try {

				    	 	// Only titles equal to these three literal strings trigger an action;
				    	 	// any other title falls through and the method still returns true.
				    	 	if(item.getTitle().equals("Eliminar favorita")){
				    	 		
				    	 		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
				    	 		
				    	 		dialogo1.setIcon(R.drawable.ic_launcher);
			    			    dialogo1.setTitle(getResources().getString(R.string.app_name));
			    			    dialogo1.setMessage(mContext.getResources().getString(R.string.dialogo_eliminar_favorito));
			    			   
			    			    dialogo1.setCancelable(false);
			    			    
			    			    // The favourite is removed only after the user confirms;
			    			    // setCancelable(false) keeps the back key from closing the dialog.
			    			    dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			    			        public void onClick(DialogInterface dialogo1, int id) {
			    			        	
			    			        	eliminarfavorito(codigoFavorito);
			    			        }
			    			    });
			    			    
			    			    dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			    			        public void onClick(DialogInterface dialogo1, int id) {
			    			        	dialogo1.dismiss();
			    			        	
			    			        }
			    			    });
			    			    
				    	 		dialogo1.show();
				    	 		
				    	 	}
				    	 	else if(item.getTitle().equals("Editar nombre")){
				    	 		
				    	 		editarfavorito(codigoFavorito);
				    	 	}
				    	 	
				    	 	else if(item.getTitle().equals("Crear acceso directo")){
				    	 		
				    	 		crearAccesoDirectoFav(codigoFavorito);
				    	 	}
				    	 	
						} catch (Throwable e) {
						
							e.printStackTrace();
						}

            	}      	
            	
            } catch (Exception e1) {
                    // Any exception in the outer block, such as get(0) on an empty list, makes the
                    // method return false.
                    Log.i(TAG, "eerror al cargar la lista");
                    r = false;
            }
            return r;
    }
    
    /**
     * Builds a shortcut that opens AccesoDirecto with the favourite's name, stop, line, user id
     * and line-group code. Street and intersection are added only when both are non-empty. The
     * launcher is asked to install the shortcut by broadcasting INSTALL_SHORTCUT with the target
     * intent, label and icon.
     */
    private void crearAccesoDirectoFav(int codigoFavorito) {
    	
		Favoritos f = manager.recuperarFavoritosPorID(codigoFavorito);
		
		String nombreFav = f.get_nombre();
		String calle=f.getCalle();
		String interseccion = f.getInterseccion();		
		String idParada = f.get_identificadorParada();
		String idLinea = f.get_descripcionBandera();
		
		Intent shortcutIntent= new Intent(mContext.getApplicationContext(), AccesoDirecto.class);
		
    	// The shortcut is started from the launcher rather than from an activity, so it needs a
    	// new task; CLEAR_TOP drops any activities above an existing AccesoDirecto.
    	shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Falls back to an empty string when no user id has been saved.
		String userId = Util.LoadPreferences("KEY_USERID","", mContext);
		
		Bundle b = new Bundle();
		 
		b.putString("nombreFav", nombreFav);
		b.putString("id", idParada);
		b.putString("linea", idLinea);
		b.putString("userId", userId);		
		// The line code is looked up from the line's description text.
		b.putInt("codigoLineaGrupo", manager.recuperarCodLineaPorDescripcion(idLinea));
		
		 if(calle.length()>0 && interseccion.length()>0 ){
			 
			 b.putString("calle", calle);
			 b.putString("interseccion",interseccion );
		 }

		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.putExtras(b);
		// pide al launcher que cree el acceso directo en la pantalla de inicio
		Intent intent4 = new Intent();	
		intent4.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
		intent4.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombreFav);
		intent4.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.ic_launcher_acc_directo));		
		intent4.setAction("com.android.launcher.action.INSTALL_SHORTCUT");	

		try {
			
			mContext.getApplicationContext().sendBroadcast(intent4);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Deletes the favourite, then reloads the list so the removed row disappears; any failure is
	 * only printed.
	 */
	private void eliminarfavorito(int codigoFavorito) {

		try {
			
			manager.eliminarFavorito(codigoFavorito);
			
			cargarListaFavoritos();
			
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	
	}
	
	/**
	 * Loads the favourite and opens the rename dialog for it; the dialog's save button updates the
	 * database and reloads the list.
	 */
	private void editarfavorito(int codigoFavorito) throws SQLException, Throwable {

		Favoritos f = manager.recuperarFavoritosPorID(codigoFavorito);

		Dialog cargaNombre =dialogAgregarNombre(this, 2, f);
					
		cargaNombre.show();
	
	}   

	/**
	 * Creates a new TextToSpeech engine and speaks only in onInit, once initialisation has
	 * completed. The text is spoken in lower case in the device's default locale, flushing
	 * anything queued. A toast follows when that locale lacks data or is unsupported, or when
	 * initialisation failed.
	 */
	public void reproducirMensaje(String mensaje) {
		
		try {
			
  		 tts = new TextToSpeech(this,new TextToSpeech.OnInitListener() {
				
				@Override
				public void onInit(int status) {										
				
					String msjReproductor = "";
					 
					 
					     int idioma = tts.setLanguage(Locale.getDefault());
					     
					     msjReproductor = mensaje.toLowerCase();
					     tts.speak(msjReproductor, TextToSpeech.QUEUE_FLUSH,null);
					     

					     if (status == TextToSpeech.SUCCESS && (idioma == TextToSpeech.LANG_MISSING_DATA
					    		 || idioma == TextToSpeech.LANG_NOT_SUPPORTED)) {
					    	 
						    Toast.makeText(ListaFavoritos.this, ListaFavoritos.this.getResources().getString(R.string.busq_voz_no_idioma), Toast.LENGTH_SHORT).show();
					    	 
					     }					     
					     else if (status == TextToSpeech.ERROR) {
					    
					    	 Toast.makeText(ListaFavoritos.this, ListaFavoritos.this.getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
					     }
				}
			});
  		 
		} catch (Exception e) {				
			
			Toast.makeText(this, getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * The same message is both shown and spoken.
     */
    public void mostrarMsjNoDetectaVoz(){
		 
        String msj=getResources().getString(R.string.msj_no_detecta_voz);
        Toast.makeText(this, msj, Toast.LENGTH_SHORT).show();    
        reproducirMensaje(msj);
	}

	public void mostrarMsjInesperado(){
			 
	     String msj=getResources().getString(R.string.err_msj_inesperado);
	     Toast.makeText(this, msj, Toast.LENGTH_SHORT).show();
	     reproducirMensaje(msj);
	}  
	
	/**
	 * Looks the spoken name up as a favourite name. If that fails and favourites exist, it retries
	 * with accents removed, so "ESTACIÓN" still finds a favourite stored as "ESTACION". A match
	 * fills the selection fields and starts the task in voice mode. No favourites gives a toast;
	 * no match gives a toast and a spoken message.
	 */
	public void realizarConsultaPorVoz(String nombre){
		
		modoConsulta ="voz";
		
		try {
			
			Favoritos f = manager.recuperarFavoritoPorNombre(nombre);
			
			if(f == null){
				
				 ArrayList<Favoritos > res =manager.recuperarTodosFavoritos();
				 
				 if(res.size() == 0){
					 
					 String msj = getResources().getString(R.string.no_hay_favs);
					 Toast.makeText(this, msj, Toast.LENGTH_SHORT).show();	
					 
				
				 }
				 else{
					 
					 String nombreSinAcento=quitarAcentos(nombre);
					 f = manager.recuperarFavoritoPorNombre(nombreSinAcento);
					 
					 if(f == null ){
						 String msj2 = "La búsqueda "+'"'+nombre+'"'+" no se encuentra en la lista de favoritas";
						 Toast.makeText(this, msj2, Toast.LENGTH_SHORT).show();
						
						 // Quotes appear in the toast but are stripped from the spoken text.
						 msj2=msj2.replaceAll("\"", "");
						
						 reproducirMensaje(msj2);
					
					 }
					 else{
						 identificadorParada = f.get_identificadorParada();
							identificadorLinea = f.get_descripcionBandera();
							codLinea = f.get_codigoLinea();		
							
							long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
							new TareaSegundoPlano(true,tiempoRestanteParaConsultar).execute();
					 }				
					 
				 }				
			
				
			}			
		
			else{
				
				identificadorParada = f.get_identificadorParada();
				identificadorLinea = f.get_descripcionBandera();
				codLinea = f.get_codigoLinea();
				
				long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);				
				long tiempoRestanteParaConsultarA = Util.tiempoRestanteParaConsultar(mContext);
				new TareaSegundoPlano(true,tiempoRestanteParaConsultarA).execute();
				
			}
		
		} catch (Exception e) {
			 mostrarMsjInesperado();
		}		
		
	}	
	

	/**
	 * Builds the rename dialog, pre-filled with the favourite's current name, and returns it
	 * without showing it. Saving upper-cases and trims the input and rejects an empty name. A name
	 * that VerificarExistenciaFavorito reports with result 1 is refused; any other result updates
	 * the favourite, closes the dialog and reloads the list.
	 */
	public Dialog dialogAgregarNombre(Context context, int proceso, final Favoritos f) {

		customDialogNombre = new Dialog(context);
			
			customDialogNombre.setContentView(R.layout.dialog_nombre_favorito);
			customDialogNombre.setTitle(context.getResources().getString(R.string.title_dialog_agregar_nombre));				
			
			final EditText txt_nombre = (EditText)customDialogNombre.findViewById(R.id.editText1);
			
			txt_nombre.setText(f.get_nombre().toString());
			
			Button botAgregar = (Button)customDialogNombre.findViewById(R.id.buttonAgregar);
			Button botCancelar = (Button)customDialogNombre.findViewById(R.id.buttonCancelar);
			
				try {
					
					botAgregar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							
							String _nombre = txt_nombre.getText().toString().toUpperCase().trim();
							manager = DatabaseManager.getInstance();
							
							// The check uses the favourite's line code and identifier and runs
							// before the empty-name test, so even a blank name is looked up.
							int resul = manager.VerificarExistenciaFavorito(f.get_codigoLinea(), f.get_identificador(), _nombre);
							
							if(_nombre.length() == 0 || _nombre.equals("")){
									
								Toast.makeText(context, R.string.ingresar_nombre_favorita, Toast.LENGTH_SHORT).show();								
							
							}
							else {
								
								switch (resul) {
								
									case 1:
										Toast.makeText(context, R.string.mismo_nombre_esta_en_fav, Toast.LENGTH_LONG).show();
									
									break;								
									
									default:
									
										_nombre = txt_nombre.getText().toString().toUpperCase().trim();
										f.set_nombre(_nombre);
										manager.actualizarFavoritos(f);
									
										Toast.makeText(context, getResources().getString(R.string.edito_correctamente), Toast.LENGTH_LONG).show();	
									
										customDialogNombre.dismiss();							
										
										cargarListaFavoritos();
								
									break;
								
								}
								
							}							
						}
					});
					
					botCancelar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							customDialogNombre.dismiss();
						}
					});
					
				} catch (Exception e) {
					
					Toast.makeText(mContext, "Ocurrió un error al editar la favorita", Toast.LENGTH_SHORT).show();			
				}
			
			return customDialogNombre;
		}  
	 
    @Override
    protected void onRestart() {
    	
       super.onRestart();
       adapter.notifyDataSetChanged();
       cargarListaFavoritos();      
    }
    @Override
	protected void onResume() {		  
	  super.onResume();
	  // Clears voice mode each time the screen returns, then reloads favourites so changes stored
	  // in the database show up.
	  modoConsulta ="";
	  adapter.notifyDataSetChanged();	  
	  cargarListaFavoritos();	
	 
	}
	
    /**
     * Fetches arrivals for the selected stop off the UI thread behind a progress dialog, then
     * opens a result screen. fijarPantalla is called before the dialog appears and liberarPantalla
     * after it is dismissed.
     */
    public class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{

		ProgressDialog dialog;
		/**
		 * Result code that doInBackground sets and onPostExecute branches on.
		 */
		int  proceso = -1;
		boolean procesado = true;  	
		boolean isMsjVoz;
		long tiempoRestanteParaConsultar = 0;
		
		public TareaSegundoPlano(boolean isMsjVoz,long tiempoRestanteParaConsultar){
			
			this.isMsjVoz = isMsjVoz;
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;

		}

		/**
		 * Scans every favourite and returns the street-and-intersection text of the last one whose
		 * stop identifier matches, or "" when none does.
		 */
		public String obtenerRegistros(String _identificador) {
  					
  			String res = "";
  			ArrayList<Favoritos> arrayList_fav = new ArrayList<Favoritos>();
  			
  			arrayList_fav = manager.recuperarTodosFavoritos();  
  			
  			for (Favoritos item : arrayList_fav) {
  				
  				if(item.get_identificadorParada().equals(_identificador)){
  					
  					res = item.getCalleInterseccion();
  				}
  			}  				
  			return res;
  		}			
		
		@Override
		protected void onPreExecute() {
			
			dialog = new ProgressDialog(ListaFavoritos.this);
			// Establecemos el titulo del cuadro de dialogo
			// Establecemos el mensaje a mostrar en el cuadro de dialogo
			// Activamos la tecla de cancelacion

			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(ListaFavoritos.this.getResources().getString(R.string.app_name));
			// The back key cancels the dialog, and onKey returns false so the event still reaches
			// default handling. Cancelling closes the dialog but does not stop the task.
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
			//fijar pantalla
			fijarPantalla();
			dialog.show();
			super.onPreExecute();	
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
					// A query is made when the phone reports a 3G connection with a signal level
					// above 9, or when checkInternetConnection succeeds; otherwise proceso becomes
					// -1.
					if((EstadoTelefono.var_conexion3g == true && EstadoTelefono.var_intSignalLevel > 9 ) || (EstadoTelefono.checkInternetConnection(getApplicationContext()))){
									
									try {
										// Waits for the delay handed in by the caller before
										// contacting the server; an interruption is only printed.
										Thread.sleep(tiempoRestanteParaConsultar);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);
									// The city comes from the "datos" preferences, with a fixed
									// default when none is saved.
									String ciudad = settings.getString("ciudad","LONGCHAMPS");
									
									// Results go into the static Main.ListadoS, which
									// onPostExecute reads on the UI thread.
									Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, codLinea, ciudad);
									
									if(Main.ListadoS != null && Main.ListadoS.size()>0){
										
										// Only the first entry's line is checked for the marker
										// values.
										if(Main.ListadoS.get(0).getLinea().equals("-1")){
											
											proceso = -2;
										}									
										else if(Main.ListadoS.get(0).getLinea().equals("-9")){
											
											proceso =-9;	
										}											
										else{											

											proceso = 0;
											// A successful query records the current time in
											// milliseconds under FECHAHORAULTCONSULT.
											Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
										}							
								}
				}
				else{
					
					proceso = -1;
				}			
				
			} catch (Exception e) {
				e.printStackTrace();				
				procesado = false;
				proceso = -5;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if(proceso == -1){
									
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			}
			else if(proceso == -2){

				Toast.makeText(mContext, Main.ListadoS.get(0).getArribo() , Toast.LENGTH_LONG).show();
			}
			else if(proceso == -5){
				
				Toast.makeText(mContext, getString(R.string.mensajedatoserroneos) , Toast.LENGTH_LONG).show();
			}
			else if(proceso == -9){
				
				// In doInBackground, proceso keeps its initial -1 when the connection check passes
				// but ListadoS comes back null or empty, so that result shows the no-connection
				// message; -1 means no connection, -2 carries the server's own message in the
				// first arribo, -5 an exception, -9 an empty-data marker.
				Toast.makeText(mContext, getString(R.string.mensajedatosvacios) , Toast.LENGTH_LONG).show();
			}
			else {
				
				mensajeStringBuilder = new StringBuilder();

				
				mensajeStringBuilder.append("\n");
				
					for (ProximoArribo unArribo : Main.ListadoS) {   			
   			
						mensajeStringBuilder.append(unArribo.getLinea() + " " + unArribo.getBandera() + " " + unArribo.getArribo());    		
						mensajeStringBuilder.append("\n");  				
					}			    
					
					int 		 
					_codigo = 0;
					String _descripcion = identificadorLinea;
					String _identificador = identificadorParada;
					String _nombreCalle = "";
					String _descripcionInterseccion = "";	 
					String FechaUltimaGeneracion = "";
					int _codigoLinea = codLinea;
					
					// The selection is also published in Main's static fields, together with a
					// Parada built from it in Main.paradatmp.
					Main.seleccion_descripcionLinea = identificadorLinea;
					Main.seleccion_codigoLinea = codLinea;
					
					String calle_interseccion = obtenerRegistros(_identificador);
					
					 String descripcion = _identificador;
					
					 // descripcion is the stop identifier, with the street and intersection on a
					 // second line when a favourite has them.
					 if(!calle_interseccion.equals("")){
						 
						 descripcion = descripcion + "\n" + calle_interseccion;
					 }
	
					Main.paradatmp = new Parada(
								_codigo,
								_descripcion, 
								_identificador, 
								_nombreCalle, 
								_descripcionInterseccion, 
								FechaUltimaGeneracion, 
								_codigoLinea
								);	
					
					// There are three destinations. A voice query opens InfoArriboParada with
					// proceso 4 and the text prepared for speech. Otherwise, a "mapa" preference
					// of 0 opens InfoArriboParada with proceso 1, and any other value opens
					// InfoArriboParadaMapa with the task's proceso, which is 0 on this path.
					if(isMsjVoz){
						
						String msjEdit = mensajeStringBuilder.toString();
						
						// Example of the spoken text: "linea 5 a 3 min. aprox" becomes "linia 5, a
						// 3 minutos aproximadamente".
						String msjReproductor = ListaFavoritos.reemplazarStrings(msjEdit.toLowerCase(),"min. aprox","minutos aproximadamente");	
						
						Bundle b = new Bundle();
						
				        b.putString("textoArribo", mensajeStringBuilder.toString());
				        b.putString("textoParada", descripcion);
				        b.putInt("proceso", 4);    
				        b.putString("msjVoz", msjReproductor);   

					    Intent i = new Intent(ListaFavoritos.this, InfoArriboParada.class);
					    i.putExtras(b);
					    startActivity(i);	
					}
					else{

						preferencias = getSharedPreferences("datos", MODE_PRIVATE);
						int chequeado = preferencias.getInt("mapa", 0);
						 
						 if (chequeado == 0){
							 
							Bundle b = new Bundle();
							  b.putString("textoArribo", mensajeStringBuilder.toString());
							  b.putString("textoParada", descripcion);
							  b.putInt("proceso", 1);						    
							    
							  Intent i = new Intent(ListaFavoritos.this, InfoArriboParada.class);
							  i.putExtras(b);
							  startActivity(i);						
						 }
						 else{
							
							Intent i = new Intent(ListaFavoritos.this, InfoArriboParadaMapa.class);
								
							Bundle b = new Bundle();
							b.putString("textoArribo", mensajeStringBuilder.toString());
							b.putString("textoParada", descripcion);
							b.putInt("proceso", proceso);	
					
							i.putExtras(b);
							ListaFavoritos.this.startActivity(i);
						 }	
					}
			
				}				
				// Runs after whichever branch above was taken, closing the dialog before
				// liberarPantalla.
				dialog.dismiss();
				liberarPantalla();
		}
	}
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();	
		// The animation is set after super.onBackPressed so it applies to the closing transition.
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}  
    
    /**
     * Adjusts text for speech in three steps: "linea" becomes "linia", " a " gets a comma before
     * it, then every busqueda is replaced with reemplazo. Because replaceAll takes a regex, the
     * dot in "min. aprox" matches any character. Trace: "linea 5 a 3 min. aprox" becomes "linia 5
     * a 3 min. aprox", then "linia 5, a 3 min. aprox", then "linia 5, a 3 minutos
     * aproximadamente".
     */
    public static String reemplazarStrings(String cadena, String busqueda, String reemplazo){
    	
       if(cadena.contains("linea")){
        	
        	cadena=cadena.replaceAll("linea", "linia");
        } 
        if(cadena.contains(" a ")){
        	
        	cadena=cadena.replaceAll(" a ", ", a ");
        } 
    	
    	cadena=cadena.replaceAll(busqueda, reemplazo);
    	
    	return cadena;
    }
    
    /**
     * Sets up the toolbar with the voice-query menu, a white title and a navigation icon that acts
     * like Back; a failure is printed and leaves the toolbar partly set up.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.miToolbar);
        try {
        	
        	mToolbar.inflateMenu(R.menu.menu_consulta_voz);
        	mToolbar.setTitle(getString(R.string.title_activity_lista_favoritas));
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));             
            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                	
                    onBackPressed();
                }
            });

            
            
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        // The crear_ad item asks Main to create the voice-search shortcut; every
                        // menu click is reported as handled.
                        case R.id.crear_ad:                        	
                        	
                        	Main.crearAtajoBusqVoz();

                            break;                        	
                        
                    }
                    return true;
                }
            });

        } catch (Exception e) {            
            e.printStackTrace();
        }
    }	
}
