package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Favoritos;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.Controlador;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * clase que permite buscar por voz un favorito
 * 
 */
public class ConsultaPorVoz extends Activity {
	protected static final int RESULT_SPEECH = 1; // codigo de solicitud del reconocimiento de voz
	private static Context mContext;
	private static boolean isHayFavs = true;
	private Controlador ctrlServidor;
	private String nombreFavPorVoz = null;
	private StringBuilder mensajeStringBuilder = null; // contiene los arribos
	private TextView tv_info_arribo; // muestra los arribos
	private TextView tv_id;
	private TextView tv_titulo;
	private TextView tv_parada;
	private ImageView btn_speech = null;
	private ImageView btn_actualizar = null;
	private ImageButton btn_silenciar = null;
	private DatabaseManager manager;
	private String calle = null;
	private String interseccion = null;
	private String descripcionLinea = "";
	private String identificadorParada = "";
	private int codLinea;
	private List<ProximoArribo> misArribos = new ArrayList<ProximoArribo>();
	private Util utilman;
	private String modoConsulta = "voz";
	private boolean isIstalledVoice = true;
	private TextView tv_shape;
	private Toolbar mToolbar;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulta_por_voz);
		//inflar la Toolbar
		initToolbar();
		// esta sentencia permite visualizar el layout windows_title dentro de una actividad
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windows_title);
		
		mContext = getApplicationContext();
		ctrlServidor = new Controlador(mContext);
		
		// se inicializa database
		DatabaseManager.init(mContext); 
		// obtener instancia
		manager = DatabaseManager.getInstance();
		// inicializacion
		Util.init(mContext);
		// obtener instancia de la clase Util
        utilman = Util.getInstanceUtil();
        // chequear si pudo ser creada la instancia de la clase
        if (utilman == null) {
        	// Retried once in case the first init did not yield an instance; utilman may still be
        	// null afterwards.
        	Util.init(mContext); 
        	// obtener instancia de la clase Util
            utilman = Util.getInstanceUtil();
        }
		
		btn_actualizar = (ImageView) findViewById(R.id.btn_actualizar);
		btn_speech = (ImageView) findViewById(R.id.btn_consulta_voz);
		btn_silenciar = (ImageButton) findViewById(R.id.boton_silenciar);
		tv_shape = (TextView) findViewById(R.id.tv_id);
		
		btn_silenciar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_silenciar.setImageResource(R.drawable.sonido_off_45); // sonido en off
				modoConsulta = "";
				silenciar();
				 long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
	 		     // invocamos a la tarea
	 		     new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
			}//fin onClick
		});
	
		btn_actualizar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modoConsulta = "";
				silenciar();
				 long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
	 		     // invocamos a la tarea
	 		     new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
			}
		});
		
		btn_speech.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				silenciar();
				modoConsulta = "voz";
				speech();
			}
		});
		
		tv_titulo = (TextView) findViewById(R.id.tv_nombre);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_parada = (TextView) findViewById(R.id.tv_parada);
		tv_info_arribo = (TextView) findViewById(R.id.tv_arribo);
		
		// busqueda por voz, se invoca a "Hablar Ahora"
		if(modoConsulta.equals("voz")){
			speech();
		}
	}//fin onCreate()
	
	/**
	 * permite silenciar el reproductor
	 */
	public void silenciar(){
		// The engine is shut down only while it is speaking; a finished engine is left in place
		// and replaced by the next reproducirMensaje call.
		if(tts != null && tts.isSpeaking()){
			tts.shutdown();
			tts = null;
		}
	}
	
	public void speech() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			
			// The recognition language is taken from the intent that started this activity, if it
			// has one; otherwise the recognizer's default applies.
			String idioma = getIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
			if (idioma != null) {
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, idioma);
			}
			startActivityForResult(intent, RESULT_SPEECH);
		} catch (ActivityNotFoundException e1) {
			// Remembered so a later cancelled result shows the "not installed" message instead of
			// "search cancelled".
			isIstalledVoice = false;
			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
			dialogo1.setIcon(R.drawable.ic_launcher);
			dialogo1.setTitle(getResources().getString(R.string.app_name));
			dialogo1.setMessage(getResources().getString(R.string.google_voice_install));
			dialogo1.setCancelable(false);
			
			dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogo1, int id) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
	        		startActivity(browserIntent);
				}
			});
			
			dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogo1, int id) {
					// cerrar la actividad
					finish();
				}
			});
			dialogo1.show();
		}
	}//fin speech()

	@Override
	protected void onStop() {
		// Stopping the activity cuts any ongoing speech.
		silenciar();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_SPEECH:
			try {
				/* El usuario pudo emitir la frase (sin cancelar el Intent)*/
				if (resultCode == RESULT_OK && null != data) {
					tv_shape.setVisibility(View.VISIBLE);
					ArrayList<String> resultados = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only the first recognition candidate is used, upper-cased to match the
					// stored favourite names.
					nombreFavPorVoz = resultados.get(0).toUpperCase();
					if(nombreFavPorVoz != null)
						realizarConsultaPorVoz(nombreFavPorVoz);
					else{
						// el usuario no emitio la respuesta
						mostrarMsjNoDetectaVoz();
					}
				} else {
					if (resultCode == RESULT_CANCELED) {
						if (isIstalledVoice) {
							tv_info_arribo.setText(getResources().getString(R.string.busq_voz_cancelada));
						} else {
							tv_info_arribo.setText(getResources().getString(R.string.google_voice_not_installed));
						}
						tv_shape.setVisibility(View.GONE);
						tv_id.setText("");
						tv_titulo.setText("");
						tv_parada.setText("");
						// Refresh stays disabled until a favourite is found, since there is no
						// stop to query.
						btn_actualizar.setEnabled(false);
					} else {
						// Other result codes with data are ignored and leave the screen unchanged.
						if (data == null) {
							// el usuario no emitio la respuesta
							mostrarMsjNoDetectaVoz();
						}
					}//fin if-else resultCode == RESULT_CANCELED
				}//fin if-else resultCode == RESULT_OK
				// The break is inside the try, so after an exception the switch falls through to
				// its end, which is harmless as there is no other case.
				break;
			} catch (Exception e) {
				mostrarMsjInesperado();
			}//fin catch
		}//switch(request)
	}//fin onActivityResult(int, int, Intent)
	
	private TextToSpeech tts = null;
	
	public void reproducirMensaje(final String mensaje){
		try {
			final HashMap<String, String> params = new HashMap<String, String>(); // elemento o beans Clave/Valor.
	        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "finaliza_voz");
	        // onInit reads the tts field, not its own engine, so a newer call's engine is the one
	        // used.
	        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					int idioma = tts.setLanguage(Locale.getDefault());
					String msjReproductor = mensaje.toLowerCase();
					btn_silenciar.setImageResource(R.drawable.sonido_on_45);
					tts.speak(msjReproductor, TextToSpeech.QUEUE_FLUSH, params);
					tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							// After the message finishes, when there are no favourites at all, the
							// user is sent back to Main, clearing activities above it.
							if(!isHayFavs){
								Intent intent = new Intent();
								intent.setClass(mContext, Main.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
				   				finish();
							}//fin if-else !ConsultaPorVoz.isHayFavs
						}//fin onUtteranceCompleted(String)
					});
					// The language and speak calls run before status is checked, so on an init
					// error only the message on screen or toast reports it.
					if(status == TextToSpeech.SUCCESS && (idioma == TextToSpeech.LANG_MISSING_DATA
							|| idioma == TextToSpeech.LANG_NOT_SUPPORTED)){
						Toast.makeText(ConsultaPorVoz.this, 
								getResources().getString(R.string.busq_voz_no_idioma), Toast.LENGTH_SHORT).show();
					}else{
						if(status == TextToSpeech.ERROR){
							tv_info_arribo.setText(getResources().getString(R.string.err_msj_inesperado));
						}//fin if-else status == TextToSpeech.ERROR
					}//fin if-else status == TextToSpeech.LANG_MISSING_DATA
				}//fin onInit(int)
			});//fin TextToSpeech.OnInitListener()
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.fallo_voz), Toast.LENGTH_SHORT).show();
		}//fin catch
	}//fin reproducirMensaje(String)
	
	/**
	 * Adjusts text for speech: "linea" becomes "linia" and " a " becomes ", a " before the given
	 * replacement, e.g. "10 linea x a 5 min. aprox" becomes "10 linia x, a 5 minutos
	 * aproximadamente". The search string is used as a regular expression, so the dot in "min.
	 * aprox" matches any character.
	 */
	public static String reemplazarStrings(String cadena, String busqueda, String reemplazo){
		if(cadena.contains("linea"))cadena = cadena.replaceAll("linea", "linia");
		if(cadena.contains(" a "))cadena = cadena.replaceAll(" a ", ", a ");
		cadena = cadena.replaceAll(busqueda, reemplazo);
		return cadena;
	}
	
	public void mostrarMsjNoDetectaVoz() {
		String msj = getResources().getString(R.string.msj_no_detecta_voz);
		tv_info_arribo.setText(msj);
		reproducirMensaje(msj);
		tv_id.setText("");
		tv_titulo.setText("");
		tv_parada.setText("");
		btn_actualizar.setEnabled(false);
	}//fin mostrarMsjNoDetectaVoz()

	public void mostrarMsjInesperado() {
		// mensaje de error inesperado
		String msj = getResources().getString(R.string.err_msj_inesperado);
		tv_info_arribo.setText(msj);
		reproducirMensaje(msj);
	}//fin mostrarMsjInesperado()
	
	public void realizarConsultaPorVoz(String nombre){
		/* se invoca a recuperarFavoritoPorNombre(nombre) de la clase DatabaseManager para verificar si la favorita
		 * existe es decir si la favorita que el usuario emitio se encuentra en la lista de favoritos */
		modoConsulta = "voz";
		try {
			Favoritos f = manager.recuperarFavoritoPorNombre(nombre);	
			if (f == null) {
				// When the exact name is not found, the full list is read to tell "no favourites
				// at all" apart from "this name is not a favourite".
				ArrayList<Favoritos> flist = manager.recuperarTodosFavoritos();
				btn_actualizar.setEnabled(false);
				if(flist.size() == 0){
					// isHayFavs is static and drives the return to Main after the spoken message
					// ends.
					isHayFavs = false;
					String msj = getResources().getString(R.string.no_hay_favs);
					tv_info_arribo.setText(msj);
					// Quotation marks are stripped only from the spoken copy, the screen keeps
					// them.
					msj = msj.replaceAll("\"", "");
					reproducirMensaje(msj);
				}else{
						/* las letras con acento vienen del manejador de voz
						 * con codigo especial por ese motivo se emplea el metodo quitarAcentos() */
						String nombreSinAcento = quitarAcentos(nombre);
						// Second lookup with the accented vowels replaced; the title then shows
						// the accent-free name.
						f = manager.recuperarFavoritoPorNombre(nombreSinAcento);
						if(f == null){
							isHayFavs = true;
							String msj = "La b\u00fasqueda \"" +nombre+ "\" no se encuentra en la lista de favoritas";
							tv_shape.setVisibility(View.GONE);
							tv_titulo.setText("");
							tv_id.setText("");
							tv_parada.setText("");
							tv_info_arribo.setText(msj);
							msj = msj.replaceAll("\"", "");
							reproducirMensaje(msj);
						}else{
							btn_actualizar.setEnabled(true);
							isHayFavs = true;
							identificadorParada = f.get_identificadorParada();
							descripcionLinea = f.get_descripcionBandera();
							calle = f.getCalle();
							interseccion = f.getInterseccion();
							codLinea = f.get_codigoLinea();
							tv_titulo.setText(nombreSinAcento);
							tv_id.setText(identificadorParada);
							// Both street fields must be non-empty to show the address; otherwise
							// a generic arrivals label is shown. A null street would throw here
							// and show the unexpected-error message.
							if(calle.length() > 0 && interseccion.length() > 0){
								// A cross street starting with 'I' is joined with "E" instead of
								// "Y", following the Spanish rule for "y" before an i sound.
								if(interseccion.charAt(0) == 'I')
									tv_parada.setText(calle + " E " + interseccion);
								else
									tv_parada.setText(calle + " Y " + interseccion);
							}else{
								tv_parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
							}
							 long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
				 		     // invocamos a la tarea
				 		     new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
						}//fin if-else f == null
				}//fin recuperarTodosFavoritos()
			}else{
				btn_actualizar.setEnabled(true);
				isHayFavs = true;
				identificadorParada = f.get_identificadorParada();
				descripcionLinea = f.get_descripcionBandera();
				calle = f.getCalle();
				interseccion = f.getInterseccion();
				codLinea = f.get_codigoLinea();
				tv_titulo.setText(nombre);
				tv_id.setText(identificadorParada);
				if(calle.length() > 0 && interseccion.length() > 0){
					if(interseccion.charAt(0) == 'I')
						tv_parada.setText(calle + " E " + interseccion);
					else
						tv_parada.setText(calle + " Y " + interseccion);
				}else{
					tv_parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
				}
				 long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
	 		     // invocamos a la tarea
	 		     new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();
			}//fin if-else f == null
		} catch (Exception e) {
			mostrarMsjInesperado();
		}
	}//fin realizarConsultaPorVoz(String)
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/* las letras con acento vienen del manejador de voz con codigo especial,
	 * por ese motivo se reemplazan por la vocal sin acento
	 * */
	public String quitarAcentos(String cadena){
		// The first and third checks use the same sequence, so the 'I' replacement never finds
		// anything left by the 'A' replacement.
		if(cadena.contains("\u00c3\ufffd")) cadena = cadena.replaceAll("\u00c3\ufffd","A");
		if(cadena.contains("\u00c3\u2030")) cadena = cadena.replaceAll("\u00c3\u2030","E");
		if(cadena.contains("\u00c3\ufffd")) cadena = cadena.replaceAll("\u00c3\ufffd","I");
		if(cadena.contains("\u00c3\u201c")) cadena = cadena.replaceAll("\u00c3\u201c","O");
		if(cadena.contains("\u00c3\u0161")) cadena = cadena.replaceAll("\u00c3\u0161","U");
		return cadena;
	}//fin quitarAcentos(String)
	
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		/**
		 * proceso starts at -1; it stays -1 only on the no-connection branch or if misArribos is
		 * null or empty, in which case onPostExecute shows the no-connection toast.
		 */
		int proceso = -1;
		boolean procesado = true;
		long tiempoRestanteParaConsultar = 0;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar2) {
			tiempoRestanteParaConsultar = tiempoRestanteParaConsultar2;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ConsultaPorVoz.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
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
					// Returning false lets the dialog keep handling the key after cancelling;
					// cancelling only closes the dialog, the background query still runs to
					// completion.
					return false;
				}
			});
			// Fixes the screen while the dialog is shown; onPostExecute releases it through
			// Util.liberarPantalla.
			Util.fijarPantalla(ConsultaPorVoz.this);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// verificar acceso a internet
				if(	(EstadoTelefono.var_conexion3g == true && EstadoTelefono.var_intSignalLevel > 9) || 
					EstadoTelefono.checkInternetConnection(getApplicationContext())){
					
					// esperando para realizar la consulta
					try {
						// Sleeps on the background thread for the remaining wait computed before
						// launch, so queries are spaced out without blocking the UI.
						Thread.sleep(tiempoRestanteParaConsultar);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// recuperar ciudad
					SharedPreferences settings = getSharedPreferences("datos", Activity.MODE_PRIVATE);
					// With no saved city the query falls back to "LONGCHAMPS".
					String ciudad = settings.getString("ciudad", "LONGCHAMPS");
					// realizar consulta
					misArribos = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, codLinea, ciudad);
					// chequear si hubo error en el servicio web
					if (misArribos != null && misArribos.size() > 0) {
						// -1 in the first entry's line means service error, -9 means no data.
						if(misArribos.get(0).getLinea().equals("-1")){
							proceso = -2;
						}else{
							if(misArribos.get(0).getLinea().equals("-9"))
								proceso = -9; // no hay dato disponible
							else{
								proceso = 0; // todo correcto
								// guardar la hora exacta de la ultima consulta
								Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
							}//fin if-else idDato ==  -9
						}//fin if-else idError ==  -1
					}//fin if-else ListadoS != null
				}else{
					/* el dispositivo no tiene acceso a servicios de datos */
					proceso = -1;
				}//fin if-else var_conexion3g
			} catch (Exception e) {
				procesado = false;
				// Any exception in the query maps to -5, shown as a wrong-data toast.
				proceso = -5;
			}//fin try-catch
			
			return null;
		}//fin doInBackground(Void...)

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (proceso == -1) {
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			} else {
				if (proceso == -2) {
					// For proceso -2 the first element of misArribos is expected to carry the
					// error text in its arrival field; an empty list here would throw.
					Toast.makeText(mContext, misArribos.get(0).getArribo(), Toast.LENGTH_LONG).show();
				} else {
					if (proceso == -5) {
						Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
					} else {
						if (proceso == -9) {
							tv_info_arribo.setText("Sin datos disponibles");
							Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
						} else {
							mensajeStringBuilder = new StringBuilder();
							mensajeStringBuilder.append("\n");
							// Each arrival becomes one line "line flag arrival", with a leading
							// newline before the first.
							for (ProximoArribo unArribo : misArribos) {
								mensajeStringBuilder.append(unArribo.getLinea() + " " + unArribo.getBandera()
										+ " " + unArribo.getArribo());
								mensajeStringBuilder.append("\n");
							}
							tv_info_arribo.setText(mensajeStringBuilder.toString());
							// Only voice-initiated queries are read aloud; the refresh button
							// clears modoConsulta so its results are only shown.
							if(modoConsulta.equals("voz")){
								String msjEdit = mensajeStringBuilder.toString();
								/*   Se debe reemplazar los datos que pueden generar error de pronunciacion
								 *   "min. aprox" mediante el método reemplazarStrings() */
								String msjReproductor = reemplazarStrings(msjEdit.toLowerCase(), 
										"min. aprox", "minutos aproximadamente");
								reproducirMensaje(msjReproductor);
							}
						}//fin if-else idDato == -9
					}//fin if-else idDato == -5
				}//fin if-else idDato == -2
			}//fin if-else idDato == -1

			// The dialog is dismissed and the screen released on every outcome, since no branch
			// above returns early.
			dialog.dismiss();
			// Recuperar el stado de la pantalla
			Util.liberarPantalla(ConsultaPorVoz.this);
		}//fin onPostExecute()
	}//fin clase TareaSegundoPlano
	
	private void initToolbar(){
    	mToolbar = (Toolbar) findViewById(R.id.miToolbar);
    	 try {
 			mToolbar.inflateMenu(R.menu.menu_busq_voz2);
    	 	mToolbar.setTitle(" "+getString(R.string.busqueda_por_voz));
 			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
 			mToolbar.setLogo(R.drawable.ic_launcher_acceso_voz);
 			mToolbar.setOnMenuItemClickListener(new  Toolbar.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Handle item selection
 				    switch (item.getItemId()) {
 				        case R.id.compartir_busq_voz:
 				        	String shareBody = tv_parada.getText().toString();
 					        shareBody += "\n" + tv_info_arribo.getText().toString();
 					        String title = tv_id.getText().toString();
 					        Intent sendIntent = new Intent();
 					        sendIntent.setAction(Intent.ACTION_SEND);
 					        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + shareBody);
 					        sendIntent.setType("text/plain");
 					        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

 					        // setting the title using intent
 					        Intent i = Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.seleccione_aplicacion));
 					        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 					        // Launched from the application context, which is why both intents
 					        // carry FLAG_ACTIVITY_NEW_TASK.
 					        mContext.startActivity(i);
 				            return true;
 				        default:
 				            // Every other menu item is reported as handled without doing anything.
 				            return true;
 				    }
				}
			});
 		} catch (Exception e) {
 			e.printStackTrace();
 		 }
 	}//fin initToolbar()

}//fin clase
