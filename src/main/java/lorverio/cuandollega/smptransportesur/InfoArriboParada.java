/*
 * Shows the expected arrivals for one stop and lets the user share them, save the stop as a
 * favourite, add a home-screen shortcut, refresh them or hear them spoken. The title, arrival text
 * and a `proceso` mode come in through the launching intent. The rest of the stop data is read
 * from static fields on `Main` (`paradatmp`, `seleccion_descripcionLinea`,
 * `seleccion_codigoLinea`, `ListadoS`), so those must be filled before this screen opens. A
 * refresh runs `TareaSegundoPlano`, which overwrites `Main.ListadoS`, rewrites the text view and
 * refills the one-element list that the pager adapter shares by reference. `onCreate` sets
 * `mContext` and `manager`, and the dialogs and the task read both, so it must run before any of
 * them.
 */
package lorverio.cuandollega.smptransportesur;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.cuandollega.smptransportesur.clases.Favoritos;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity whose visible buttons and layout depend on the integer `proceso` extra, and whose pager
 * shows a `Reloj` fragment for the first arrival.
 */
@SuppressLint("NewApi")
public class InfoArriboParada extends FragmentActivity	{

	private TextView infoArriboTitle;
	private TextView infoArriboText;

	private ImageButton imb_fav = null;
	private ImageButton imb_com = null;
	private ImageButton imb_actualizar = null;
	private ImageButton imb_sonido = null;
	private ProgressBar pb_cargando = null;

	/**
	 * Rebuilt from scratch on every normal refresh result and then copied into the text view and
	 * into `arribo`.
	 */
	private StringBuilder msjArriboAcualizado = null;

	private ViewPager mPager;
	private TapFragmentManager fragmentManger;
	/**
	 * Holds the first entry of `Main.ListadoS` and nothing else, because every fill clears it and
	 * adds one item. The adapter keeps this same list object, so changing it here changes what the
	 * pager shows.
	 */
	private List<ProximoArribo> primerosArribosXbandera = new ArrayList<ProximoArribo>();

	private String title;
	/**
	 * Starts as the intent's arrival text and is replaced after each normal refresh, so the map
	 * screen receives the latest text.
	 */
	private String arribo;
	private int proceso;
	private String descripcion;

	/**
	 * Set by the favourite-name dialog and read later by `agregarAccesoDirecto` as the shortcut
	 * label and the `nombreFav` extra.
	 */
	private static String nombreFav = "";
	private Util utilman;

	private static DatabaseManager manager;
	private TextToSpeech tts;

	private static Intent intentBro;
	private Context mContext;

	public static Dialog customDialog = null;
	public static Dialog customDialogNombre=null;

	/**
	 * The fragment most recently built by `TapFragmentManager.getItem`; stays null until the pager
	 * creates a page.
	 */
	private static Fragment fPagerArribo = null;	

	private Toolbar mToolbar;
	private ActionBar actionBar;

	boolean viene_favoritos;
	boolean viene_parada_cercana;
	boolean viene_linea_parada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_parada);
		initToolbar();

		
		// The application context is used for the database, preferences and toasts, so they are
		// not tied to this activity instance.
		mContext = getApplicationContext();
		DatabaseManager.init(mContext);
		manager = DatabaseManager.getInstance();

		utilman = Util.getInstanceUtil();

		Intent intent = getIntent();

		infoArriboTitle = (TextView) findViewById(R.id.activity_info_parada_title);
		infoArriboText = (TextView) findViewById(R.id.activity_info_parada_text);
		imb_fav = (ImageButton) findViewById(R.id.activity_info_boton_favoritos);
		imb_com = (ImageButton) findViewById(R.id.activity_info_boton_compartir);
		imb_actualizar = (ImageButton) findViewById(R.id.activity_info_parada_boton_actualizar);
		imb_sonido = (ImageButton) findViewById(R.id.activity_info_parada_bboton_sonido);
		pb_cargando = (ProgressBar) findViewById(R.id.activity_pb_cargando);
		mPager = (ViewPager) findViewById(R.id.pager_pa2);

		// The extras must carry `textoParada`, `textoArribo` and `proceso`; a missing `proceso`
		// reads as 0, which matches no layout case below.
		Bundle bundle = intent.getExtras();
		title = bundle.getString("textoParada");
		arribo = bundle.getString("textoArribo");
		proceso = bundle.getInt("proceso");

		viene_parada_cercana = intent.getBooleanExtra("viene_parada_cercana", false);

		infoArriboTitle.setText(title);
		infoArriboText.setText(arribo);

		if(primerosArribosXbandera.size()>0){
			primerosArribosXbandera.clear();
		}

		// The rating prompt is counted only when there is an arrival list. Each opening that does
		// not show the prompt adds one to `cuentaParaValorar`. For example, a stored 9 becomes 10,
		// and the next opening shows the prompt. While the prompt is shown the counter no longer
		// grows, and choosing "Ahora no" leaves `isValorado` false, so the prompt returns on each
		// later opening.
		if(Main.ListadoS!=null && Main.ListadoS.size()>0){
			primerosArribosXbandera.add(Main.ListadoS.get(0));


			SharedPreferences sharedPreferences = mContext.getSharedPreferences(
					"MisPreferencias", Context.MODE_PRIVATE);

			boolean isValorado = sharedPreferences.getBoolean("isValorado",false);
			int cuentaParaValorar = sharedPreferences.getInt("cuentaParaValorar", 0);

			if(isValorado==false && cuentaParaValorar>=10){
				AlertDialog.Builder builder = new AlertDialog.Builder(InfoArriboParada.this);
				builder
				.setMessage(R.string.titulo_valoracion)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(getResources().getString(R.string.app_name))
				.setCancelable(false)
				.setPositiveButton("Aceptar, ir a Google Play",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						// Opens the app's store listing through the market URI scheme, then saves
						// `isValorado` true so the check above never shows the prompt again.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lorverio.cuandollega.smptransportesur")));
						Toast.makeText(mContext,R.string.gracias_valoracion, Toast.LENGTH_SHORT).show();
						SharedPreferences sharedPreferences = mContext.getSharedPreferences("MisPreferencias",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("isValorado", true);
						editor.commit();
					}
				})
				.setNegativeButton("Ahora no",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				builder.create().show();			

			}else{
				++cuentaParaValorar;

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("cuentaParaValorar", cuentaParaValorar);
				editor.commit();

			}
		}

		// The adapter gets the same list instance as `primerosArribosXbandera`, so `onPostExecute`
		// can refresh the page by editing that list and calling `notifyDataSetChanged`.
		fragmentManger = new TapFragmentManager(
				getSupportFragmentManager(), primerosArribosXbandera);
		mPager.setAdapter(fragmentManger);


		imb_com.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from `ListaFavoritos.silenciar()` is printed and ignored, so
				// sharing still goes ahead.
				try {
					ListaFavoritos.silenciar();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String shareBody = infoArriboText.getText().toString();
				String title = infoArriboTitle.getText().toString();

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// Shares the title and the current text on two lines, so after a refresh the
				// shared message is the updated one.
				sendIntent.putExtra(Intent.EXTRA_TEXT, title+"\n"+shareBody);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent i = Intent.createChooser(sendIntent, getResources().getString(R.string.seleccione_aplicacion));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

		imb_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Mode 1 is the add case, the only mode the dialog's save button acts on.
				Dialog dialogAgregarNombre = dialogAgregarNombre(InfoArriboParada.this, 1, null);
				dialogAgregarNombre.show();

			}
		});


		imb_actualizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				@SuppressWarnings("unused")
				String tempIdentificador = Main.paradatmp.get_identificador();           
				String tempDescLinea =  Main.seleccion_descripcionLinea;

				ListaFavoritos.silenciar();

				// The value is a delay in milliseconds that the task sleeps on its background
				// thread before querying the service.
				long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
				new TareaSegundoPlano(tiempoRestanteParaConsultar).execute();

			}
		});


		imb_sonido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The icon always switches to off, but the engine is shut down only while it is
				// speaking. After shutdown `tts` becomes null, so `onDestroy` skips it.
				imb_sonido.setImageResource(R.drawable.sonido_off_60);

				if(tts != null && tts.isSpeaking()){
					tts.shutdown();
					tts = null;
				}
			}
		});


		// Mode -2 hides the favourite, share and refresh buttons. Mode 1 hides the favourite
		// button and pins the progress bar and refresh button to the left edge. Mode 4 does the
		// same as mode 1, also speaks `msjVoz` and shows the sound button. Any other value leaves
		// the inflated layout as it is.
		switch(proceso){
		case -2:		
			imb_fav.setVisibility(View.GONE);
			imb_com.setVisibility(View.GONE);
			imb_actualizar.setVisibility(View.GONE);
			break;
		case 1:
			imb_fav.setVisibility(View.GONE);

			RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) pb_cargando.getLayoutParams();
			l1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			pb_cargando.setLayoutParams(l1);

			RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) imb_actualizar.getLayoutParams();
			l2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imb_actualizar.setLayoutParams(l2);
			break;
		case 4:
			String msjVoz = bundle.getString("msjVoz");
			reproducirMensaje(msjVoz);

			imb_fav.setVisibility(View.GONE);

			RelativeLayout.LayoutParams l3 = (RelativeLayout.LayoutParams) pb_cargando.getLayoutParams();
			l3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			pb_cargando.setLayoutParams(l3);

			RelativeLayout.LayoutParams l4 = (RelativeLayout.LayoutParams) imb_actualizar.getLayoutParams();
			l4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imb_actualizar.setLayoutParams(l4);

			imb_sonido.setVisibility(View.VISIBLE);

			break;

		}

	}


	/**
	 * Asks whether to create a home-screen shortcut, and finishes this activity whichever answer
	 * is given. Yes builds an intent for `AccesoDirecto` from `Main.paradatmp`, the selected line
	 * and `nombreFav`, then broadcasts the launcher's install-shortcut action with it.
	 */
	public void agregarAccesoDirecto(final Context context){
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);

		dialogo1.setIcon(R.drawable.ic_launcher);
		dialogo1.setTitle(context.getResources().getString(R.string.app_name));
		dialogo1.setMessage(context.getResources().getString(R.string.crear_acceso_directo));
		dialogo1.setCancelable(false);
		dialogo1.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				String identificadorParada = Main.paradatmp.get_identificador();
				String descripcioLinea = Main.seleccion_descripcionLinea;
				String calle = Main.paradatmp.get_nombreCalle();
				String interseccion = Main.paradatmp.get_interseccionCalle();
				Intent shortcutIntent = new Intent(context.getApplicationContext(), AccesoDirecto.class);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The user id comes from preferences under `KEY_USERID`, and is empty when it was
				// never saved.
				String userId = Util.LoadPreferences("KEY_USERID", "", mContext);
				Bundle b = new Bundle();
				b.putString("nombreFav", nombreFav);
				b.putString("id", identificadorParada);
				b.putString("linea", descripcioLinea);
				b.putString("userId", userId);
				// The line group code is looked up in the database from the line description, so
				// the description must match a stored line.
				b.putInt("codigoLineaGrupo", manager.recuperarCodLineaPorDescripcion(descripcioLinea));
				
				// Street and intersection are added only when both are non-empty; otherwise the
				// shortcut carries neither.
				if(calle.length()>0 && interseccion.length()>0){
					b.putString("calle", calle);
					b.putString("interseccion", interseccion);
				}
				shortcutIntent.setAction(Intent.ACTION_MAIN);
				shortcutIntent.putExtras(b);
				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombreFav);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_acc_directo));
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				// The activity finishes before the broadcast is sent; the broadcast goes through
				// the application context.
				InfoArriboParada.this.finish();
				try {
					context.getApplicationContext().sendBroadcast(intent);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				InfoArriboParada.this.finish();
			}
		});
		dialogo1.show();
	}


	/**
	 * Builds and returns an unshown dialog that asks for a favourite name. Mode 2 prefills the
	 * name from `f`, so `f` must be non-null in that mode. Only mode 1 saves anything.
	 */
	public Dialog dialogAgregarNombre(final Context context, final int proceso, final Favoritos f){
		customDialogNombre = new Dialog(context);
		customDialogNombre.setContentView(R.layout.dialog_nombre_favorito);
		customDialogNombre.setTitle(context.getResources().getString(R.string.title_dialog_agregar_nombre));

		final EditText txt_nombre = (EditText) customDialogNombre.findViewById(R.id.editText1);
		// The scroller and scrolling movement method let a long name scroll inside a single line.
		txt_nombre.setScroller(new Scroller(context));
		txt_nombre.setMaxLines(1);
		txt_nombre.setSingleLine();
		txt_nombre.setVerticalScrollBarEnabled(true);
		txt_nombre.setMovementMethod(new ScrollingMovementMethod());

		if(proceso == 2){        	
			txt_nombre.setText(f.get_nombre().toString());
		}
		Button botAgregar = (Button) customDialogNombre.findViewById(R.id.buttonAgregar);
		Button botCancelar = (Button) customDialogNombre.findViewById(R.id.buttonCancelar);

		botAgregar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DatabaseManager.init(mContext);
				manager = DatabaseManager.getInstance();
				int _idFavorito = 0;
				int _codigoLinea = Main.paradatmp.get_codigoLinea();
				int _codigoBandera = 0;
				int _codigoParada = Main.paradatmp.get_codigo();
				String _descripcionBandera = "";
				String _descripcionLinea = Main.seleccion_descripcionLinea;
				String _identificador =  Main.paradatmp.get_identificador();
				String _latitud = "";
				String _longitud = "";
				Main.paradatmp.get_descripcion();
				String _rutaFoto = "";
				String _calle  = Main.paradatmp.get_nombreCalle();
				String _interseccion = Main.paradatmp.get_interseccionCalle();
				// The name is trimmed and upper-cased before the duplicate check and the save, so
				// " casa " is stored and compared as "CASA".
				String _nombre = txt_nombre.getText().toString().trim().toUpperCase();
				nombreFav = _nombre;
				// An empty name shows a toast and keeps the dialog open for another try.
				if(nombreFav.length()==0 || nombreFav.equals("")){
					Toast.makeText(context, R.string.ingresar_nombre_favorita, Toast.LENGTH_SHORT).show();
				}else{
					switch(proceso){
					case 1:
						// Result 0 saves the favourite, broadcasts a close command, dismisses the
						// dialog and offers a shortcut. Result 1 shows a toast and keeps the
						// dialog open so the name can be edited. Result 2 shows a toast and
						// dismisses the dialog. Any other value does nothing.
						int resul = manager.VerificarExistenciaFavorito(_codigoLinea, _identificador, _nombre);
						switch(resul){
						case 0:
							// The id, flag code, flag description, coordinates and photo path are
							// not known here, so they are saved as 0 or empty strings.
							Favoritos favLocal = new Favoritos(_idFavorito,  _codigoLinea,  _codigoBandera,  _codigoParada,  _descripcionBandera,   _descripcionLinea,  _identificador,   _latitud, _longitud,  _rutaFoto,   _calle, _interseccion, _nombre);
							manager.agregarFavoritos(favLocal);
							Toast.makeText(context, R.string.se_agrega_parada_a_fav, Toast.LENGTH_LONG).show();
							// Broadcasts action `SELECCIONPARADA` with extra `SELECCIONPARADA` set
							// to `CLOSE`, for whatever receiver registered that action.
							enviarComandosPS("CLOSE","SELECCIONPARADA","SELECCIONPARADA", context);
							customDialogNombre.dismiss();
							agregarAccesoDirecto(context);
							break;
						case 1:
							Toast.makeText(context, R.string.mismo_nombre_esta_en_fav, Toast.LENGTH_LONG).show();
							break;
						case 2:
							Toast.makeText(context, R.string.la_parada_ya_esta_en_fav, Toast.LENGTH_LONG).show();
							customDialogNombre.dismiss();
							break;
						}
						break;
					}
				}
			}
		});

		botCancelar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				customDialogNombre.dismiss();
			}
		});

		return customDialogNombre;

	}

	/**
	 * The engine starts asynchronously, so language setup and speech happen in `onInit`. The
	 * message is spoken in lower case with `QUEUE_FLUSH`, which drops anything already queued.
	 * Afterwards a toast reports a missing or unsupported language, or a failed initialisation.
	 */
	public void reproducirMensaje(final String mensaje){
		try {
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					int idioma = tts.setLanguage(Locale.getDefault());
					String msjReproductor = mensaje.toLowerCase();
					tts.speak(msjReproductor, TextToSpeech.QUEUE_FLUSH, null);

					if(status == TextToSpeech.SUCCESS && (idioma == TextToSpeech.LANG_MISSING_DATA
							|| idioma == TextToSpeech.LANG_NOT_SUPPORTED)) {
						Toast.makeText(InfoArriboParada.this, 
								getResources().getString(R.string.busq_voz_no_idioma), 
								Toast.LENGTH_SHORT).show();
					}else if(status == TextToSpeech.ERROR){
						Toast.makeText(InfoArriboParada.this, 
								getResources().getString(R.string.err_msj_inesperado), 	
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e1) {
			Toast.makeText(this, 
					getResources().getString(R.string.err_msj_inesperado), 
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * The speech engine is released with the screen, whether or not the sound button stopped it.
	 */
	@Override
	protected void onDestroy() {
		if (tts != null) {
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Sends a broadcast with the given action and a single string extra, keeping the intent in the
	 * static `intentBro`; any exception is printed rather than thrown.
	 */
	private static void enviarComandosPS(String message,String Key,String action, Context context)
	{
		try {
			String comandoEnvio = message;
			intentBro = new Intent(action);
			intentBro .putExtra(Key, comandoEnvio);

			context.sendBroadcast(intentBro );
		} catch (Exception e) {
			e.printStackTrace();
		}    
	}

	public static Fragment getFragmentPagerArribo(){
		return fPagerArribo;
	}

	/**
	 * Refresh task. `onPreExecute` swaps the refresh button for the progress bar, and
	 * `doInBackground` reduces the outcome to a code in `proceso`. `onPostExecute` restores the
	 * button and shows the text for that code: -1 no connection, -5 exception, -2 service message,
	 * -9 toast only, 0 rebuilt arrival list.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{
		/**
		 * Separate from the activity's `proceso` extra. If the service returns null or an empty
		 * list while online, the code stays -1 and the no-connection message is shown.
		 */
		int proceso = -1;
		boolean procesado = true;
		private String descripcionLinea;
		private String identificadorParada;
		long tiempoRestanteParaConsultar = 0;
		private Context ctx;


		public TareaSegundoPlano(String descripcionLinea, String identificadorParada, Context ctx, long tiempoRestanteParaConsultar){
			this.descripcionLinea = descripcionLinea;
			this.identificadorParada = identificadorParada;
			this.ctx = ctx;        	
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}

		/**
		 * The refresh button builds the task with this constructor, so `descripcionLinea`,
		 * `identificadorParada` and `ctx` stay null.
		 */
		public TareaSegundoPlano(long tiempoRestanteParaConsultar){   
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}


		@Override
		protected void onPreExecute() {
			if(pb_cargando.getVisibility() == View.GONE){
				pb_cargando.setVisibility(View.VISIBLE);
			}
			if(imb_actualizar.getVisibility()==View.VISIBLE){
				imb_actualizar.setVisibility(View.GONE);
			}
			// Hiding and disabling the button keeps a second tap from starting another task before
			// this one ends.
			imb_actualizar.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Online means either the 3G flag with a signal level above 9, or a positive
				// `checkInternetConnection`. For example, 3G at level 9 falls through to
				// `checkInternetConnection`.
				if((EstadoTelefono.var_conexion3g 
						&& EstadoTelefono.var_intSignalLevel > 9) 
						|| EstadoTelefono.checkInternetConnection(getApplicationContext())){

					try{ Thread.sleep(tiempoRestanteParaConsultar);
					}catch (Exception e) {e.printStackTrace();}

					SharedPreferences sp = getSharedPreferences("datos", Context.MODE_PRIVATE);
					// The city comes from the "datos" preferences, with LONGCHAMPS used when none
					// is stored.
					String ciudad = sp.getString("ciudad","LONGCHAMPS");

					// Overwrites the shared static list, so other screens reading `Main.ListadoS`
					// see this result too.
					Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(Main.paradatmp.get_identificador(), Main.seleccion_codigoLinea, ciudad);

					if(Main.ListadoS != null && Main.ListadoS.size() > 0){
						if(Main.ListadoS.get(0).getLinea().equals("-1")){
							proceso = -2;
						}else {
							if(Main.ListadoS.get(0).getLinea().equals("-9")){
								proceso = -9;
							}else{
								proceso = 0;
								// The query time in milliseconds is stored only for a normal
								// result, not for the -1 or -9 markers.
								Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
							}
						}
					}

				}else{
					proceso = -1;
				}
			}catch (Exception e) {
				procesado = false;
				proceso = -5;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(pb_cargando.getVisibility() == View.VISIBLE){
				pb_cargando.setVisibility(View.GONE);
			}
			if(imb_actualizar.getVisibility() == View.GONE){
				imb_actualizar.setVisibility(View.VISIBLE);
			}
			imb_actualizar.setEnabled(true);
			if(proceso == -1){
				infoArriboText.setText(R.string.mensajenoexisteconexion);
			}else if(proceso == -5){
				infoArriboText.setText(R.string.mensajedatoserroneos);
			}else if(proceso ==-2){
				// For code -2, the first entry's arrival text carries the service's message, and
				// it replaces the screen text.
				infoArriboText.setText(Main.ListadoS.get(0).getArribo());
			}else{
				if(proceso == -9){
					Toast.makeText(getApplicationContext(), getString(R.string.mensajesindatosdisponibles),Toast.LENGTH_LONG).show();
				}else{

					// The text starts with a newline, then has one line per arrival. For example,
					// line "501", flag "A" and arrival "5 min" gives the line "501 A 5 min".
					msjArriboAcualizado = new StringBuilder(); 
					msjArriboAcualizado.append("\n");
					if(Main.ListadoS != null && Main.ListadoS.size() > 0){
						// The pager list is reset to just the new first arrival before the adapter
						// is notified.
						primerosArribosXbandera.clear();
						primerosArribosXbandera.add(Main.ListadoS.get(0));
						for(ProximoArribo unArribo : Main.ListadoS){

							msjArriboAcualizado.append(unArribo.getLinea() + " "
									+ unArribo.getBandera() +" "+ unArribo.getArribo()); 
							msjArriboAcualizado.append("\n");
						}

						try{
							fragmentManger.notifyDataSetChanged();

						}catch(Exception e){
							e.printStackTrace();
						}

						arribo = msjArriboAcualizado.toString();
						infoArriboText.setText(msjArriboAcualizado);

					}
				}
			}

		}
	}
	
	
	
	/**
	 * Pager adapter with one `Reloj` page per list entry, reading the list it was given by
	 * reference. Returning `POSITION_NONE` makes `notifyDataSetChanged` drop and rebuild every
	 * page, so a refreshed first arrival shows up.
	 */
	public class TapFragmentManager extends FragmentStatePagerAdapter {
		private Fragment f =null;
		private List<ProximoArribo> primerosArribos = new ArrayList<ProximoArribo>(); 
		public TapFragmentManager(FragmentManager fm, List<ProximoArribo> primerosArribos) {
			super(fm);
			this.primerosArribos = primerosArribos;
		}

		@Override
		public Fragment getItem(int posicion) {
			// Each call creates a new `Reloj` and also records it in the static `fPagerArribo`.
			f = new Reloj(primerosArribos.get(posicion));
			fPagerArribo = f;
			return f;
		}

		@Override
		public int getCount() {
			return primerosArribos.size();
		}

		@Override
		public int getItemPosition(Object object) 
		{
			return POSITION_NONE;
		}

	}


	/**
	 * Sets up the toolbar title, menu and back navigation. The map item opens
	 * `InfoArriboParadaMapa` only on Gingerbread or later with Play services available, passing
	 * the current title, `arribo`, `proceso`, `viene_parada_cercana` and `desdeinfo` true, then
	 * finishes this screen. In every other case it shows a toast. Any exception during setup is
	 * printed and the screen stays without the rest of the toolbar setup.
	 */
	private void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.inflateMenu(R.menu.menu_proximos_arribos);
			mToolbar.setTitle(getString(R.string.proximos_arribos_1));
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
					case R.id.menuMapa:
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
								Intent i = new Intent(InfoArriboParada.this,
										InfoArriboParadaMapa.class);
								i.putExtra("desdeinfo", true);
								i.putExtra("textoArribo", arribo);
								i.putExtra("textoParada", title);
								i.putExtra("proceso", proceso);
								i.putExtra("viene_parada_cercana",viene_parada_cercana);
								startActivity(i);
								finish();
							} else {
								Toast.makeText(mContext,
										getResources().getString(R.string.no_anda),
										Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(mContext,
									getResources().getString(R.string.no_anda),
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					return true;
				}
			});


		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
