/*
 * Main screen of the transit app. onCreate either relaunches the splash screen, when it was last
 * shown more than ten minutes ago, or builds the home screen through cargarPantalla. Building the
 * screen wires the drawer and the buttons to other activities, a news ticker filled by the Rss
 * task, and a weather box filled by TareaSegundoPlanoRecuperarClima. Both tasks cache their
 * results in shared preferences. The other AsyncTasks fetch lines, nearby stops or recharge points
 * off the UI thread, each calling fijarPantalla before its work and liberarPantalla after it.
 * Static fields hold lists and selections that other screens share through this class.
 */
package lorverio.cuandollega.smptransportesur;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Actividad;
import lorverio.cuandollega.smptransportesur.clases.Bandera;
import lorverio.cuandollega.smptransportesur.clases.Calle;
import lorverio.cuandollega.smptransportesur.clases.Ciudad;
import lorverio.cuandollega.smptransportesur.clases.Favoritos;
import lorverio.cuandollega.smptransportesur.clases.Interseccion;
import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.Pais;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.ParadaCercana;
import lorverio.cuandollega.smptransportesur.clases.ParadaInterseccion;
import lorverio.cuandollega.smptransportesur.clases.ProcesaRecursos;
import lorverio.cuandollega.smptransportesur.clases.Provincia;
import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.PuntoDeRecarga;
import lorverio.cuandollega.smptransportesur.clases.PuntosRuta;
import lorverio.cuandollega.smptransportesur.clases.ScrollTextView;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.Controlador;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.Comunicacion;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;
import lorverio.cuandollega.smptransportesur.servicios.GeoloMat;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

@SuppressWarnings("unused")
public class Main extends Actividad // Actividad
{

	// ======== Variable para el menu========= //
	private DrawerLayout drawerLayout; // Usado para manejar el menu lateral
	private LinearLayout linearLayout_btn_linea; // boton para bucar por linea
	private LinearLayout linearLayout_btn_paradas; // boton para buscar por paradas
	private LinearLayout linearLayout_btn_favoritas; // boton para buscar por favoritas
	private LinearLayout linearLayout_btn_paradasCercanas;
	private LinearLayout linearLayout_btn_comollego;
	/**
	 * Action string that seguirConOnCreate registers broadcastReceiver for; any broadcast with
	 * this action and a COMUNICACION extra is shown as a long toast.
	 */
	public final static String ACTION_NAME = "lorverio";
	public static final String ACTION_NAME_SELECCIONPARADA = "SELECCIONPARADA";
	// ==============================================================//
	private ImageButton btn_recorridos;
	
	// ================================= DATE LINEA
	// =====================================================//
	public static Boolean isDebug;
	/**
	 * Cleared, when not null, by ubicarAplicacionEnCiudad after the user is registered in a new
	 * city, together with arrayList_Paradas and arrayList_GrupoLinea.
	 */
	public static ArrayList<Linea> arrayList_Lineas = null; // Almacena las
	// lineas
	// disponibles en la base de datos
	private ArrayList<Linea> listaLineasBD = null; // Para ordenar las lineas que
	// vienen desde la base de datos
	private DatabaseManager manager; // DB
	private Linea liles = null;
	// -- paradas <Identificador,Direccion>---------//

	// ================================ DATE PARADA
	// ==========================================================//
	public static Parada paradatmp;
	/**
	 * Replaced by RecuperarParadasCercanas with the stops returned near the current fix, and
	 * cleared by ubicarAplicacionEnCiudad after a successful registration.
	 */
	public static List<Parada> arrayList_Paradas;
	public static List<Parada> arrayList_ParadasTmp;
	/**
	 * Cleared by ubicarAplicacionEnCiudad when the app is placed in a new city, so no line groups
	 * from the previous city stay in memory.
	 */
	public static ArrayList<GrupoLinea> arrayList_GrupoLinea;
	public static ArrayList<Bandera> arrayList_Banderas;

	public static int seleccion_codigoCalle = 0;
	public static String seleccion_descripcionCalle;
	public static int seleccion_codigoInter = 0;
	public static String seleccion_descripcionInterseccion;
	public static int seleccion_codigoLinea = 0;
	public static String seleccion_descripcionLinea;
	public static int return_lat;
	public static int return_lon;
	// -- Interseccion <LineaCodigo,Descripcion>---------//
	public static List<Interseccion> arrayList_Interseccion;
	// -- Favoritos ---------//
	public static ArrayList<Favoritos> arrayList_Favoritos;
	// ================= Puntos de Recarga ========== //
	public static ArrayList<PuntoDeRecarga> arrayList_puntosRecarga;
	// ================= Paradad Cercanas =======//
	public static ArrayList<ParadaCercana> arrayList_ParadasCercanas;

	// ================= Ubicacion ========== //
	public static ArrayList<Pais> arrayList_Pais;
	/**
	 * Scanned by ubicarAplicacionEnCiudad for the first entry whose name contains the upper-cased
	 * provincia, once cargarRecursoProvincia has returned 0.
	 */
	public static ArrayList<Provincia> arrayList_Provincia;
	/**
	 * Scanned the same way for ciudad once cargarRecursoCiudad has returned 0; the matching
	 * entry's code is then sent to RecuperarUserId.
	 */
	public static ArrayList<Ciudad> arrayList_Ciudad;

	// **************** INICIA DATOS PREDIOMETRO //
	// ===================== Listas tipo Calle ==============================
	public static List<Calle> arrayList_Calles;

	// ===================== Listas tipo Puntos Ruta ========================
	public static ArrayList<PuntosRuta> arrayList_Ruta;

	// ===================== Listas tipo LineaParada ========================
	public static ArrayList<ParadaInterseccion> arrayList_ParadaInterseccion;

	// ***************** FINALIZA DATOS PREDIOMETRO //

	// --------------------------- Datos Util.java-----------------------------//
	public static Context mContext;
	private Util utilman;
	
	/**
	 * Id under which showNotification posts its ongoing notification.
	 */
	public int NOTIFICATION = android.R.string.yes;
	private String TAG = " | Main | ";

	// ************************************// Datos Obtenidos desde el
	// Servidor****//----------------------------

	public static String Titulo = "";
	/**
	 * Set, together with Titulo, by showNotification to the description text it puts in the
	 * notification.
	 */
	public static String Descripcion = "";

	public static List<ProximoArribo> ListadoS = new ArrayList<ProximoArribo>();
	public static boolean maprunning = false;
	public static boolean isLineas = true;
	public static boolean existeError = false;
	public static String mensaje = "";
	/**
	 * Created in cargarPantalla on the main thread, so both the reposted connection check and the
	 * message that closes the progress dialog run there.
	 */
	private Handler handler_conexion;
	private Thread th_conexion;
	/**
	 * Values for MODO. MyAsyncTask chooses its dialog text and its background job from them, and
	 * its switches handle only CONSUL_LINEA and UBICANDO_APLICACION.
	 */
	static final int CONSUL_LINEA = 1;
	static final int UBICANDO_APLICACION = 2;
	static final int CHEQUEANDO_CONEXION = 3;
	/**
	 * Replaced with a fresh GeoloMat by the nearby-stops and recharge-point actions. The
	 * background tasks read whichever instance is current when they run, and onPause stops the
	 * current one.
	 */
	private GeoloMat gps;
	private Controlador ctrlServidor;
	/**
	 * Name of the preferences file that saveSharedPreferencesToFile serializes; cargarPantalla
	 * commits an empty edit to it when NUEVO is false.
	 */
	public static String sharedPrefkey = "datosAplicacionMovil";
	/* ********** Para Usabilidad ************ */
	public static Boolean conectado = false;
	/**
	 * Progress dialog shown in cargarPantalla while the connection is checked; handler_conexion
	 * cancels it on any message it receives.
	 */
	private ProgressDialog dialog;
	/**
	 * News ticker bound to R.id.txtMarkesina; the Rss task and the news dialog replace its text.
	 */
	private ScrollTextView txtMarkesina;
	/**
	 * Bound to the same view as txtMarkeclimasindatos, so text set through either field replaces
	 * the other's.
	 */
	private ScrollTextView txtMarkesina1;
	/**
	 * Refers to the same view as txtMarkesina. iniciarPantalla sets the weather text on it first,
	 * and the news text set right after replaces it whenever NOTICIAS is on.
	 */
	private TextView txtMarkesinaclima;
	private TextView txtMarkesinaclima1;
	private TextView txtMarkeclimasindatos;
	/**
	 * Copied by each MyAsyncTask when it is constructed, so it must be assigned before the task is
	 * created.
	 */
	int MODO;
	public static boolean isPorComoLlegar = false;
	/**
	 * Set to true by seguirConOnCreate when the receiver is registered and the line refresh is
	 * started.
	 */
	public static boolean isRunning = false;
	public Comunicacion comunicacion;
	public boolean isUbicExitosa; // guarda si fue exitosa o no la ubicacion
	// de
	// la aplicacion en el sistema

	public String pais; // variables para guardar nombre de Pais, Provincia
	/**
	 * Together with pais and ciudad, filled from the geocoder's first result in cargarPantalla.
	 * Which address line supplies each value depends on whether getAddressLine(3) exists.
	 */
	public String provincia; // y Ciudad
	public String ciudad;

	// ============= Variables Para Noticias RSS===================//

	ImageButton rssconfig2; //
	private View.OnClickListener oyenteNoticias; // el del boton de noticias, que onConfigurationChanged vuelve a poner

	/**
	 * Created and registered in seguirConOnCreate. onDestroy unregisters it only when it is set,
	 * which it is not on the splash path.
	 */
	public BroadcastReceiver broadcastReceiver;

	public static boolean isPantallaLinea = false;
	/**
	 * Preferences file holding the timestamps FechaSplash, Fecha, FechaRss and ULTIMAHORACONSULTA
	 * and the cached weather values CLIMA, MAXIMA and MINIMA.
	 */
	private final String SHARED_PREFS_FILE = "MisPreferencias";

	// ============== Variables para el clima ==========//
	TextView cielol;
	TextView vientol;
	TextView temperaturamax;
	TextView temperaturamin;
	/**
	 * climalayout and climasindatos are shown alternately: the helpers below make one VISIBLE and
	 * the other GONE.
	 */
	LinearLayout climalayout;
	LinearLayout climasindatos;
	ImageView imagenclima;

	// ========= Variable de ultima hora de consulta===========/
	long ultimahoraconsulta;

	// ----------------------------------------------CONSULTA
	// CLIMA---------------------------------------------------//
	private String usId = "00000000-0000-0000-0000-000000000000";
	/**
	 * Last condition text parsed by recuperaryGuardarClima, also saved under CLIMA so mostrarClima
	 * can pick an icon later.
	 */
	String weather = "";
	/**
	 * Maximum and minimum text after the byte substitution in recuperaryGuardarClima; both are
	 * also saved as MAXIMA and MINIMA.
	 */
	String max = "";
	String min = "";
	private String nuevaMarkesina = "";
	private String nuevaMarkesina1 = "";

	private ContentResolver resolver = null;

	// -------------------------------Variables para el
	// RSS-------------------------------------------//
	String[] arr;
	String[] arr1;
	String[] aux1;
	String[] aux3;
	String[] auxRuta;
	String[] auxRuta1;
	/**
	 * A single reader is shared by the Rss task for its two reader-based sources; feed keeps
	 * whichever result was loaded last.
	 */
	RSSReader reader = new RSSReader();
	RSSFeed feed = null;

	String resp = "";
	// ----NOTICIAS------//
	boolean Clarín, Infobae, LaNación, Página12, TN;
	private boolean procesoMarkesina;
	/**
	 * Opened on the rss preferences file in onCreate; cargarPantalla reads the selected-source
	 * flags from it before building the news button.
	 */
	SharedPreferences prefs;
	// -------------------------------------------------------------------------//
	private int intento = 0;
	private int lineas_index_insert = 0;
	private int lineas_max_indexInsert = 0;



	/**
	 * Shows the splash screen at most once every ten minutes. FechaSplash stores when it was last
	 * launched, and this instance finishes right after launching it. Example: a reopen five
	 * minutes after the last splash gives 300000 ms, under the 600000 ms wait, so cargarPantalla
	 * builds the home screen instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppThemeRed);
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("rss", MODE_PRIVATE);


		// Application context kept in a static field so that static helpers such as
		// crearAtajoBusqVoz and the background tasks can use it without holding this activity.
		mContext = getApplicationContext();
		// Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
		long espera = 10 * 60 * 1000;
		long horaActual = System.currentTimeMillis();

		SharedPreferences pref = mContext.getSharedPreferences(
				SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		// The default is 120000 ms after the epoch, so on a first run the elapsed time is huge and
		// the splash is always shown.
		long ultimaHoraMostradoSplash = pref.getLong("FechaSplash",
				(1000 * 60 * 2));

		long tiempoDesdeUltimoSplah = (horaActual - ultimaHoraMostradoSplash);
		if (tiempoDesdeUltimoSplah > espera) {

			// After this branch the screen is never built by this instance; the home screen
			// appears only when Main is created again within the ten-minute window.
			intentSplash();
			SharedPreferences.Editor editor2 = pref.edit();
			editor2.putLong("FechaSplash", horaActual);
			editor2.commit();
			finish();
		} else {
			cargarPantalla();
		}

	}

	/**
	 * Builds the home screen and starts its background work in this order: views and listeners,
	 * the news ticker, the helper singletons, a one-time line cleanup, the connection check, the
	 * first-run branch that reaches seguirConOnCreate, and finally geocoding and the weather
	 * refresh.
	 */
	private void cargarPantalla() {

		iniciarPantalla(); // Nombramos las variables/Layout

		/* ------------- Noticias RSS ----------- */
		Clarín = prefs.getBoolean("Clarín", false);
		LaNación = prefs.getBoolean("La Nación", false);
		Infobae = prefs.getBoolean("Infobae", false);
		Página12 = prefs.getBoolean("Página12", false);
		TN = prefs.getBoolean("TN", false);
		/* -------------------------------------- */
		if (Util.NOTICIAS) {
			// Opens a multi-choice dialog of the five sources, with the checks read from the rss
			// preferences. Each toggle is saved under the item's label, so the labels must match
			// exactly the keys read here and in the Rss task.
			rssconfig2.setOnClickListener(oyenteNoticias = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final CharSequence[] items = { "Clarín", "La Nación",
							"Infobae", "Página12", "TN" };

					SharedPreferences prefs = getSharedPreferences("rss",
							MODE_PRIVATE);
					Clarín = prefs.getBoolean("Clarín", false);
					LaNación = prefs.getBoolean("La Nación", false);
					Infobae = prefs.getBoolean("Infobae", false);
					Página12 = prefs.getBoolean("Página12", false);
					TN = prefs.getBoolean("TN", false);

					// Same order as items, so each check lines up with its label.
					final boolean[] selected = { Clarín, LaNación, Infobae,
							Página12, TN };

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Main.this);
					builder.setTitle("Noticias")
							.setMultiChoiceItems(items, selected,
									new DialogInterface.OnMultiChoiceClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int item, boolean marcado) {

											// Toggles are saved only while conectado is true;
											// offline, a box changes in the dialog but nothing is
											// written to preferences.
											if (conectado == true) {
												if (marcado == true) {
													SharedPreferences pref = getSharedPreferences(
															"rss",
															MODE_PRIVATE);
													SharedPreferences.Editor miEditor = pref
															.edit();
													// The labels carry no outer spaces, so trim leaves
													// the key equal to the label, including the one that
													// contains a space.
													miEditor.putBoolean(items[item]
															.toString().trim(),
															true);
													miEditor.commit();

												} else {
													SharedPreferences pref = getSharedPreferences(
															"rss",
															MODE_PRIVATE);
													SharedPreferences.Editor miEditor = pref
															.edit();
													miEditor.putBoolean(items[item]
															.toString().trim(),
															false);
													miEditor.commit();

												}
											}

										}
									});

					builder.setPositiveButton("Aceptar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Accepting resets FechaRss to 0 so the Rss task's one-minute
									// throttle passes at once, then shows the cached ticker text
									// until the new fetch finishes.
									if (conectado == true) {

										SharedPreferences pref = mContext
												.getSharedPreferences(
														SHARED_PREFS_FILE,
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref
												.edit();
										editor.putLong("FechaRss", 0);
										editor.commit();
										txtMarkesina.startScroll();
										txtMarkesina
												.setText(Util
														.LoadPreferences(
																"MARKESINA",
																"Cargando Noticias..",
																mContext));
										txtMarkesina.resumeScroll();
										new Rss().execute();

									} else {
										Toast.makeText(mContext,
												R.string.mensajedatoserroneos,
												Toast.LENGTH_SHORT).show();

									}

								}
							});

					builder.create().show();

				}
			});

			// With no source selected the ticker shows a prompt instead of fetching anything.
			if (Clarín == false && LaNación == false && Infobae == false
					&& Página12 == false && TN == false) { // False (no
															// seleccionados)
				txtMarkesina.setText("Seleccione un diario ------->");
			} else {
				// conectado is static and the check posted further down has not run yet, so this
				// reads the value left by an earlier check, which is false in a fresh process.
				if (conectado == true) {
					new Rss().execute();
				}

			}
		} else {
			// Without NOTICIAS the news button is hidden; iniciarPantalla has already hidden the
			// ticker.
			rssconfig2 = (ImageButton) findViewById(R.id.rssconfig2);
			rssconfig2.setVisibility(View.GONE);
		}
		/*-----------------------------------------*/
		mContext = getApplicationContext();

		comunicacion = new Comunicacion(mContext);
		gps = new GeoloMat(this);
		ctrlServidor = new Controlador(mContext);
		/* ****** Para la Base de Datos ***** */
		DatabaseManager.init(mContext);
		Util.init(mContext);
		utilman = Util.getInstanceUtil();
		DatabaseManager.init(mContext);
		/* ********************************** */
		if (Util.LoadPreferences("LIMPIEZADB", "true", mContext).equals("true")) {
			// Runs once per install: LIMPIEZADB starts as true, every stored line is deleted by
			// code, and the flag is then saved as false so later starts skip this.
			manager = DatabaseManager.getInstance();
			listaLineasBD = new ArrayList<Linea>();
			listaLineasBD = ordenarLineas(manager.recuperarTodasLineas());

			if (listaLineasBD.size() != 0) {
				for (Linea linea : listaLineasBD) {
					manager.eliminarLineaPorId(linea.get_codigo());
				}
			}

			Util.SavePreferences("LIMPIEZADB", "false", mContext);
		}

		// Set before the first-run branch below, which runs only when isDebug is false.
		isDebug = false;
		// --- Handler que maneja la conexion con el servidor ----//
		handler_conexion = new Handler() {
			// Any message closes the progress dialog. what == 0 would also show the connection
			// toast, but th_conexion never sends it.
			public void handleMessage(Message msg) {
				if (msg.what == 0) {

					Toast.makeText(mContext,
							getString(R.string.chequeando_conexi_n),
							Toast.LENGTH_SHORT).show();

				}
				try {
					dialog.cancel();
				} catch (Exception e) {

				}

			}
		};
		// --- Muestra mensaje de chequeo conexion con el servidor ---//
		dialog = ProgressDialog.show(Main.this, getResources().getString(
				R.string.app_name), getResources().getString(
				R.string.chequeando_conexi_n), true);

		// This Thread is never started. It is posted to handler_conexion as a Runnable, so run()
		// executes on the handler's (main) thread; it waits between attempts by reposting itself
		// one second later rather than sleeping there.
		th_conexion = new Thread() {
			// Trace: intento goes 0, 1, 2, 3, 4, each failed check adding one and reposting one
			// second later. The sixth failed check finds intento at 5 and sends message 2, so at
			// most six checks run and the dialog then closes.
			public void run() {

				try {

					System.out.println(TAG
							+ " ( check conexion servidor) - intento "
							+ intento);

					conectado = EstadoTelefono.checkInternetConnection(mContext);

				} catch (Exception e) {

				}

				if (!conectado && intento < 5) {

					intento += 1;

					handler_conexion.postDelayed(th_conexion, 1000);
				} else {

					// Message 2 only closes the progress dialog; it is also sent as soon as a
					// check succeeds, so the dialog stays up no longer than the retries.
					handler_conexion.sendEmptyMessage(2);
				}

				if (!conectado && intento > 5) {

					handler_conexion.sendEmptyMessage(0);

				}

			}

		};

		// 100 is an uptimeMillis value that has already passed, so the first check runs as soon as
		// the main queue reaches it, after cargarPantalla returns.
		handler_conexion.postAtTime(th_conexion, 100);

		// NUEVO is set to "true" by ubicarAplicacionEnCiudad, by the settings screen and when lines
		// are parsed.
		String aux = Util.LoadPreferences("NUEVO", "false", mContext);
		String isAtajoVoz = Util.LoadPreferences("ISBUSQVOZ", "false", mContext);
	
		if(!isDebug){
			if (aux.equals("false")) {
	
				// While NUEVO is false, the app's main preference file gets an empty commit and
				// the voice shortcut flag is reloaded before the shortcut decision below.
				SharedPreferences pref = getSharedPreferences(sharedPrefkey, MODE_PRIVATE);
				pref.edit().commit();
				Util.LoadPreferences("NUEVO", "false", mContext);
				isAtajoVoz = Util.LoadPreferences("ISBUSQVOZ", "false", mContext);
	
			}
	
			// The voice-search shortcut is created once; saving ISBUSQVOZ as true makes later
			// starts skip it.
			if (isAtajoVoz.equals("false")) {
				crearAtajoBusqVoz();
				Util.SavePreferences("ISBUSQVOZ", "true", mContext);
				overridePendingTransition(R.anim.zoom_forward_in,
						R.anim.zoom_forward_out);	
			}
			
			aux = "true";
			// Stores the KEY_USERID that obtenerParadasCercanas later sends to the server as
			// userId.
			Util.SavePreferences("KEY_USERID", "00000000-0000-0000-0000-000000000000", mContext);
			// Location branch: with mobile data at a good signal or any connection, it geocodes
			// the fix and starts MyAsyncTask in UBICANDO_APLICACION mode. An unknown address or a
			// geocoder error opens Presentacion on Configuracion and finishes; with no connection,
			// mensajeSinConexion lets the user leave.
			if (aux.equals("false")) {
				// -- Ubica al usuario segun su posicion
				// ------------------------------------------------------------//
				
				if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9)	||
						 
						EstadoTelefono.checkInternetConnection(mContext)) {
					try {
	
						double latitude = 0.0;
						double longitude = 0.0;
						@SuppressWarnings("unused")
						List<Address> addresses = null;
	
						// Without a fix both coordinates stay 0.0, which the latitude != longitude
						// test below rejects, so the configuration screen opens instead.
						if (gps.canGetLocation()) {
	
							latitude = gps.getLatitude();
							longitude = gps.getLongitude();
	
						}
	
						Geocoder gcd = new Geocoder(this, Locale.getDefault());
						addresses = gcd.getFromLocation(latitude, longitude, 1);
	
						if (addresses != null && !addresses.isEmpty() && latitude != longitude) {
	
							if (addresses.get(0).getAddressLine(3) == null) {
								pais = addresses.get(0).getCountryName();
								provincia = addresses.get(0).getAddressLine(1);
								ciudad = addresses.get(0).getLocality();
							} else {
								pais = addresses.get(0).getCountryName();
								provincia = addresses.get(0).getAddressLine(2);
								ciudad = addresses.get(0).getAddressLine(1);
							}
							
							// MODO must be set before the task is created, because the task copies
							// it at construction.
							MODO = UBICANDO_APLICACION;
							MyAsyncTask task = new MyAsyncTask(); // Creando un instancia al AsyncTask
							task.execute();
							

						} else {
							// ----------------INICIO ----------- *
							Intent intent = new Intent();
							intent.setClass(this, Presentacion.class);
							intent.putExtra("irA", "Configuracion");
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_forward_in,
									R.anim.zoom_forward_out);
							finish();
						
						}
	
					} catch (IOException e1) {
	
						// A geocoder IOException takes the same path as an address that cannot be
						// resolved.
						Intent intent = new Intent();
						intent.setClass(this, Presentacion.class);
						intent.putExtra("irA", "Configuracion");
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_forward_in,
								R.anim.zoom_forward_out);
						finish();
					}
	
				} else {
	
					mensajeSinConexion();
	
				}
	
			} else {
	            
				
				seguirConOnCreate();
				
			}
		}
		
		
	
		// PARA CLIMA
		double latitude = 0.0;
		// Weather section: repeats the geocoding only to fill pais, provincia, ciudad and MODO.
		// The weather request itself reads Util.URL_CLIMA_CIUDAD and does not use these values.
		double longitude = 0.0;
		List<Address> addresses = null;
		
			if (gps.canGetLocation()) {
				
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
	
			}
		
		Geocoder gcd = new Geocoder(this, Locale.getDefault());
		
		try {
			// An error is printed and leaves addresses null, which skips the assignments below.
			addresses = gcd.getFromLocation(latitude, longitude, 1);
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}
		
		
		if (addresses != null && !addresses.isEmpty() && latitude != longitude) {
			
			if (addresses.get(0).getAddressLine(3) == null) {
				pais = addresses.get(0).getCountryName();
				provincia = addresses.get(0).getAddressLine(1);
				ciudad = addresses.get(0).getLocality();
			} else {
				pais = addresses.get(0).getCountryName();
				provincia = addresses.get(0).getAddressLine(2);
				ciudad = addresses.get(0).getAddressLine(1);
			}
			
			MODO = UBICANDO_APLICACION;
		}
		
			SharedPreferences pref = mContext.getSharedPreferences(
					SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		
			// Read here so the offline branch can tell whether weather was ever saved; 0 means no
			// fetch has ever succeeded.
			ultimahoraconsulta = pref.getLong("ULTIMAHORACONSULTA", 0);
			conectado = EstadoTelefono.checkInternetConnection(mContext);
			// Online, the task itself decides whether the three-hour window has passed. Offline,
			// cached values are shown if a fetch ever succeeded, otherwise the loading message.
			if (conectado) {
				TareaSegundoPlanoRecuperarClima tareaSegundoPlano = new TareaSegundoPlanoRecuperarClima();
				tareaSegundoPlano.execute();
			} else {
				if (ultimahoraconsulta != 0) {
					mostrarVisibilidadlayoutClima();
					mostrarClima();
				} else {
					mostrarMensajeCargando();
				}
	
			}
				
	}
	/**
	 * Starts the splash activity; onCreate finishes this instance right after.
	 */
	private void intentSplash() {
		Intent intent;
		intent = new Intent(Main.this, SplashScreenActivity.class);
		startActivity(intent);
	}

	// ------------------------------------------------------------------------//
	@Override
	protected void onStart() {
		super.onStart();
	}

	// ------------------------------------------------------------------------//

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the GeoloMat currently held in gps whenever the activity leaves the foreground.
		gps.stopUsingGPS();

	}

	// ------------------------------------------------------------------------//
	@SuppressLint("NewApi")
	private void iniciarPantalla() {
		// Inflates the layout and finds every view again. onConfigurationChanged calls this too,
		// so all view fields and listeners set here are replaced on each rotation, and listeners
		// set elsewhere must be attached again.
		setContentView(R.layout.activity_main); // MainLayout
		Log.d("TRAZA", "INICIO");

		temperaturamax = (TextView) findViewById(R.id.clima_max);
		temperaturamin = (TextView) findViewById(R.id.clima_min);
		climalayout = (LinearLayout) findViewById(R.id.main_tableRoClima);
		climasindatos = (LinearLayout) findViewById(R.id.main_tableRowSinDatos);
		imagenclima = (ImageView) findViewById(R.id.imageViewClima);
		
		
		// The weather box starts in its no-data state until cached or fetched values are shown.
		mostrarVisilayoutCargandoClima();
		

		mContext = getApplicationContext();
		initToolbar();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// The overrides only call super; the toggle ties the toolbar's navigation icon to opening
		// and closing the drawer.
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.openDrawer,
				R.string.closeDrawer) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};

		// syncState makes the toolbar icon match the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();
		drawerLayout.setDrawerListener(actionBarDrawerToggle);
		/********************************************************* */
		NavigationView navView = (NavigationView) findViewById(R.id.navigation_view);

		if (navView != null) {
			// A null tint list keeps each menu icon in its own drawable colours.
			navView.setItemIconTintList(null);

			navView.inflateHeaderView(R.layout.header);

			// Each feature flag in Util hides its drawer entry when it is off, so disabled
			// features never reach the switch below.
			if (!Util.TWITTER) {
				navView.getMenu().findItem(R.id.main_linearLayaut_btn_novedades)
						.setVisible(false);
			}
			
			if (!Util.PUNTOS_RECARGA) {
				navView.getMenu().findItem(R.id.main_linearLayaut_puntos_recargas)
						.setVisible(false);
			}

			if (!Util.PARADAS_CERCANAS) {
				navView.getMenu().findItem(R.id.main_linearLayaut_parada_cercana)
						.setVisible(false);
			}
			if (!Util.CONSULTA_PROXIMO_ARRIBO_SMS) {
				navView.getMenu().findItem(R.id.main_linearLayaut_sms)
						.setVisible(false);
			}
			if (!Util.SUGERENCIAS) {
				navView.getMenu().findItem(R.id.main_linearLayaut_btn_denuncias)
						.setVisible(false);
			}

			if (!Util.AYUDA) {
				navView.getMenu().findItem(R.id.main_linearLayaut_ayuda)
						.setVisible(false);
			}

			navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(MenuItem
						menuItem) {
					menuItem.setChecked(true);
					drawerLayout.closeDrawers();

					switch (menuItem.getItemId()) {
						case R.id.main_linearLayaut_btn_novedades:
							startActivity(new Intent(Main.this,
									TwitterActivity.class));
							break;

						// Recharge points need a fix; without one the settings alert offers to
						// turn location on.
						case R.id.main_linearLayaut_puntos_recargas:
							gps = new GeoloMat(Main.this);

							if (gps.canGetLocation()) {
								TareaSegundoPlanoPuntosRecarga tareaSegundoPlano = new TareaSegundoPlanoPuntosRecarga();
								tareaSegundoPlano.execute();
							} else {
								showSettingsAlert();
							}
							break;
						case R.id.main_linearLayaut_parada_cercana:

							gps = new GeoloMat(Main.this);
							if (gps.canGetLocation()) {
								TareaSegundoPlanoParadasCercanas tareaSegundoPlano = new TareaSegundoPlanoParadasCercanas();
								tareaSegundoPlano.execute();
							} else {
								showSettingsAlert();
							}

							break;
						case R.id.main_linearLayaut_sms:
							// Opens the SMS app with a prefilled query text. An
							// ActivityNotFoundException, when no app handles sms: URIs, is printed
							// and shown as the no_anda toast.
							String messageText = "TUP - L108 p2001";
							try {
								Intent sendIntent;
								sendIntent = new Intent(
										Intent.ACTION_VIEW);
								sendIntent.setData(Uri
										.parse("sms:5550100000"));
								sendIntent.putExtra("sms_body",
										messageText);
								startActivity(sendIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										getResources().getString(
												R.string.no_anda),
										Toast.LENGTH_SHORT).show();
							}
							break;
						case R.id.main_linearLayaut_btn_denuncias:
							Intent intent = new Intent();
							intent.setClass(Main.this, Denuncias.class);
							startActivity(intent);
							overridePendingTransition(R.anim.bottom_in,
									R.anim.bottom_out);
							break;
						case R.id.main_linearLayaut_compartir:
							/* --- Compartir Aplicacion --- */ // Intent SEND
							final Intent intentCompartir = new Intent(Intent.ACTION_SEND);
							intentCompartir.putExtra(
									Intent.EXTRA_TEXT,
									Util.URL_COMPARTIR_APP);
							intentCompartir.setType("text/plain");

							intentCompartir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Intent i = Intent.createChooser(intentCompartir,
									mContext.getResources().getString(
											R.string.seleccione_aplicacion));

							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(i);

							overridePendingTransition(R.anim.zoom_forward_in,
									R.anim.zoom_forward_out);
							break;
						case R.id.main_linearLayaut_configuracion:

							Intent intent3 = new Intent(getApplicationContext(),
									ConfiguracionMapa.class);
							startActivity(intent3);

							overridePendingTransition(R.anim.zoom_forward_in,
									R.anim.zoom_forward_out);
							break;
						case R.id.main_linearLayaut_ayuda:
							Intent intent2 = new Intent();
							intent2.setClass(getApplicationContext(),
									Presentacion.class);
							// Presentacion receives irA set to finish here, whereas the first-run
							// path sends Configuracion.
							intent2.putExtra("irA", "finish");

							startActivity(intent2);

							overridePendingTransition(R.anim.zoom_forward_in,
									R.anim.zoom_forward_out);
							break;

						case R.id.main_linearLayaut_acercade:
							Intent intent4 = new Intent(getApplicationContext(),
									Acercade.class);
							startActivity(intent4);

							overridePendingTransition(R.anim.zoom_forward_in,
									R.anim.zoom_forward_out);
							break;
					}

					return true;
				}
			});

		}



		// NOTICIAS
		rssconfig2 = (ImageButton) findViewById(R.id.rssconfig2);
		// -------

		/* ******* Inicio Box Clima****** */

		txtMarkeclimasindatos = (TextView) findViewById(R.id.txtMarkesinaclimaSindatos); // Mensaje
		// Shows the cached weather ticker text, or the default text when none has been saved.
		txtMarkeclimasindatos.setText(Util.LoadPreferencesClima(
				"MARKESINACLIMA",
				mContext.getResources()
						.getString(R.string.markesina_default1), mContext)); 
		txtMarkeclimasindatos.requestFocus();

		// Same view as txtMarkeclimasindatos, so this replaces the text set just above with the
		// cached MARKESINA ticker or a loading message.
		txtMarkesina1 = (ScrollTextView) findViewById(R.id.txtMarkesinaclimaSindatos); // Clima
		txtMarkesina1.startScroll();
		txtMarkesina1.setText(Util.LoadPreferences("MARKESINA",
				"Clima, cargando datos...", mContext));
		txtMarkesina1.resumeScroll();

		/* ******* Inicio Box TextMarkeSina Clima****** */
		txtMarkesinaclima = (TextView) findViewById(R.id.txtMarkesina);
		 // Same view as txtMarkesina; the news block below overwrites this text whenever NOTICIAS
		 // is on.
		 txtMarkesinaclima.setText(Util.LoadPreferencesClima(
					"MARKESINACLIMA",
					mContext.getResources().getString(R.string.markesina_default1), mContext));
		txtMarkesinaclima.requestFocus();

		// Noticias
		txtMarkesina = (ScrollTextView) findViewById(R.id.txtMarkesina);

		// With NOTICIAS on, the cached news replaces the weather text just set on this view;
		// otherwise the view is hidden.
		if (Util.NOTICIAS) {
			txtMarkesina.startScroll();
			txtMarkesina.setText(Util.LoadPreferences("MARKESINA",
					"Cargando Noticias..", mContext));
			txtMarkesina.resumeScroll();
		} else {
			txtMarkesina.setVisibility(View.GONE);
		}

		/* ******* Fin Box Clima ****** */
		/* ****** Configuracion de Listener de botones ****** */
		linearLayout_btn_linea = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_linea); // boton
		// para
		// Buscar
		// por
		// Linea
		linearLayout_btn_paradas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_parada); // boton
		// para
		// Buscar
		// por
		// Parada
		linearLayout_btn_favoritas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_favoritas);
		linearLayout_btn_paradasCercanas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_paradasCercanas);

		linearLayout_btn_linea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();

				intent.setClass(Main.this, ListaLineas.class);

				startActivity(intent);

				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		btn_recorridos = (ImageButton) findViewById(R.id.btn_recorridos);
		btn_recorridos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, ListaLineaRecorridos.class));
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		linearLayout_btn_paradas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(Main.this, LineaParada.class);

				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});

		linearLayout_btn_favoritas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(Main.this, ListaFavoritos.class);

				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});

		linearLayout_btn_paradasCercanas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two checks in turn. locationServicesEnabled tests the system setting and opens
				// the settings alert when it is off; canGetLocation then decides whether a fix
				// exists, with a toast when it does not.
				gps = new GeoloMat(Main.this);
				
				if (locationServicesEnabled()) {

					if (gps.canGetLocation()) {
						Log.e("GPSLOG", "Lat: " + gps.getLatitude() + " Long: "
								+ gps.getLongitude());
						// The home button uses RecuperarParadasCercanas, while the drawer entry
						// uses TareaSegundoPlanoParadasCercanas; both end in ListaParadasCercanas.
						RecuperarParadasCercanas recupParadaCercanas = new RecuperarParadasCercanas();
						recupParadaCercanas.execute();
					} else {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.ubicacion_no_devuelve),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					showSettingsAlert();
				}

			}
		});

		Log.d("TRAZA", "FIN");
	}
	
	/**
	 * Shows the cached weather: an icon chosen from the CLIMA text and the hour, plus MAXIMA and
	 * MINIMA as text. Missing keys fall back to the words max, min and weather; the last matches
	 * no case and gets each branch's fallback icon.
	 */
	public void mostrarClima() {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		String maxshare = pref.getString("MAXIMA", "max");
		String minshare = pref.getString("MINIMA", "min");
		String climashare = pref.getString("CLIMA", "weather");
		
		Long fecha = System.currentTimeMillis();
		Date date = new Date(fecha);
		// The hour is taken by turning T into a colon and splitting on colons. Example:
		// ...-dd'T'14:05:09 becomes ...-dd:14:05:09, and piece 1 is 14, the 24-hour hour.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String hora = df.format(date).replace("T", ":");
		String[] horarioactual = hora.split(":");
		String auxhora = horarioactual[1];
		int horario = Integer.parseInt(auxhora);
	
		// The range is strict, so hours 7 through 19 count as day and 6 or 20 count as night.
		if((horario > 6 && horario < 20)){
			
			if (climashare.equals("Nublado")) {
				imagenclima.setBackgroundResource(R.drawable.nublado);
			} else if (climashare.equals("Tormenta")) {
				imagenclima.setBackgroundResource(R.drawable.tormentascontruenosdispersas);
			} else if (climashare.equals("Despejado")) {
				imagenclima.setBackgroundResource(R.drawable.soleado);
			} else if (climashare.equals("Llovizna")) {
				imagenclima.setBackgroundResource(R.drawable.chaparronesdispersos);
			} else if (climashare.equals("Lluvia")) {
				imagenclima.setBackgroundResource(R.drawable.chubascos);
			} else if (climashare.equals("Nublado Parcial")) {
				imagenclima.setBackgroundResource(R.drawable.mayormentenublado);
			} else {
				imagenclima.setBackgroundResource(R.drawable.mayormentenublado);
			}
		}else{
			// At night, clear, drizzle, partly cloudy and unknown conditions use their night
			// icons; cloudy, storm and rain use the same icons as by day.
			if (climashare.equals("Nublado")) {
				imagenclima.setBackgroundResource(R.drawable.nublado);
			} else if (climashare.equals("Tormenta")) {
				imagenclima.setBackgroundResource(R.drawable.tormentascontruenosdispersas);
			} else if (climashare.equals("Despejado")) {
				imagenclima.setBackgroundResource(R.drawable.despejado);
			} else if (climashare.equals("Llovizna")) {
				imagenclima.setBackgroundResource(R.drawable.chaparronesdispersosnoche);
			} else if (climashare.equals("Lluvia")) {
				imagenclima.setBackgroundResource(R.drawable.chubascos);
			} else if (climashare.equals("Nublado Parcial")) {
				imagenclima.setBackgroundResource(R.drawable.mayormente_despejado);
			} else {
				imagenclima.setBackgroundResource(R.drawable.mayormente_despejado);
			}
		}
		
		temperaturamax.setText(maxshare);
		temperaturamin.setText(minshare);
	}

	/**
	 * Returns the same cached values and defaults that mostrarClima uses, in the order maximum,
	 * minimum, condition.
	 */
	public String[] recuperarDatosSharepreferences() {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		// mostrar en textview
		String maxshare = pref.getString("MAXIMA", "max");
		String minshare = pref.getString("MINIMA", "min");
		String climashare = pref.getString("CLIMA", "weather");
		String[] datos = { maxshare, minshare, climashare };
		return datos;

	}

	public void mostrarVisilayoutCargandoClima() {
		climasindatos.setVisibility(View.VISIBLE);
		climalayout.setVisibility(View.GONE);

	}

	public void mostrarVisibilidadlayoutClima() { // Muestra el layout del clima
		climasindatos.setVisibility(View.GONE); // esconde la variable climasindatos
		climalayout.setVisibility(View.VISIBLE); // muestra variable climalayout
	}

	/**
	 * Shows the no-data box with the default ticker text followed by a loading note.
	 */
	public void mostrarMensajeCargando() {
		mostrarVisilayoutCargandoClima();
		nuevaMarkesina1 = "Clima, cargando datos . . .";
		String mensajedefault = mContext.getResources().getString(
				R.string.markesina_default1)
				+ ""
				+ "    "
				+ nuevaMarkesina1
				+ "";
		txtMarkeclimasindatos.setText(mensajedefault);
		txtMarkeclimasindatos.requestFocus();
	}

	/**
	 * Called only after a successful parse, so a failed fetch leaves the three-hour window open
	 * and the next start tries again.
	 */
	public void guardarShareUltimaHoraRecuperada() {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("ULTIMAHORACONSULTA", System.currentTimeMillis());
		editor.commit();
	}

	
	/* ******* Inicio ServicioWebClima ****** */
		public boolean recuperaryGuardarClima() {
			// Downloads the weather page, keeps its trimmed non-empty lines, and parses the third
			// line that contains a description tag by splitting it on spaces. Returns true only
			// when that line was reached and CLIMA, MINIMA and MAXIMA were all saved; any
			// exception returns false.
			boolean resp = false;
			try {
				SharedPreferences pref = mContext.getSharedPreferences(
						SHARED_PREFS_FILE, Context.MODE_PRIVATE);
	
				URL url;
				url = new URL(Util.URL_CLIMA_CIUDAD);
	
				URLConnection connection;
				connection = url.openConnection();
	
				InputStream in = connection.getInputStream();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(
						in));
				String str_line;
				List<String> items1 = new ArrayList<String>();
				while ((str_line = buffer.readLine()) != null) { // BufferReader lee
																	// hasta el final
																	// de la
																	// pagina
					str_line = str_line.trim(); // quitamos los espacios
					if (str_line.length() != 0) {
						items1.add(str_line); // agremos a un array las lineas
												// leidas
					}
				}
				buffer.close();
				// PROCESO
				arr = items1.toArray(new String[items1.size()]);
				int contadordescr = 0;
				
				// A page whose first line is exactly this ISO-8859-1 declaration is treated as
				// unusable and returns false without parsing.
				if(!arr[0].equals("<?xml version=1.0 encoding=ISO-8859-1?>")){
					
					for (int i = 0; i < arr.length; i++) {
						
						// The test looks one line ahead, so the counter and the parse both work on
						// arr[i + 1].
						if (arr[i + 1].contains("<description>")) {
							contadordescr += 1;
							if(contadordescr == 3){
								String[] au = arr[i + 1].split(" ");
								String ex;
								String aux1;
								byte[] maximob;
								// Token positions depend on whether the third word contains M.
								// Without it, the condition is tokens 1 and 2, the maximum token 4
								// and the minimum token 7. With it, the condition is token 1, the
								// maximum token 3 and the minimum token 6.
								if(!au[2].contains("M")){
									ex = au[7];
									// The ".---" suffix is removed from the minimum token before
									// its bytes are taken.
									aux1 = ex.replace(".---","");
									weather = au[1]+" "+au[2];
									maximob = au[4].getBytes("UTF-8");
									SharedPreferences.Editor editor2 = pref.edit();
									editor2.putString("CLIMA", weather);
									editor2.commit();
								}else {
									ex = au[6];
									aux1= ex.replace(".---","");
									weather = au[1];
									maximob = au[3].getBytes("UTF-8");
									SharedPreferences.Editor editor2 = pref.edit();
									editor2.putString("CLIMA", weather);
									editor2.commit();
								}
								byte[] minimob = aux1.getBytes("UTF-8");

								// Reemplaza el caracter de reemplazo UTF-8
								// (EF BF BD) por el signo de grado (C2 BA)
								byte[] data = new byte[minimob.length];
								// A match writes two bytes where there were three and skips the
								// third. isCambio then places every later byte one slot back,
								// which is why the string is built from length minus one bytes.
								boolean isCambio = false;

								for (int j = 0; j < minimob.length; j++) {

									if (minimob[j] == -17 && minimob[j + 1] == -65
											&& minimob[j + 2] == -67) {
										data[j] = -62;
										data[j + 1] = -70;
										j = j + 2;
										isCambio = true;
									} else {
										if (isCambio) {
											data[j - 1] = minimob[j];
										} else {
											data[j] = minimob[j];
										}
									}
								}

								min = new String(data, 0, isCambio ? data.length - 1 : data.length, "UTF-8");
								SharedPreferences.Editor editor1 = pref.edit();
								editor1.putString("MINIMA", min);
								editor1.commit();

								// The same substitution and one-slot shift are applied to the
								// maximum.
								byte[] data1 = new byte[maximob.length];
								boolean isCambio1 = false;

								for (int k = 0; k < maximob.length; k++) {

									if (maximob[k] == -17 && maximob[k + 1] == -65
											&& maximob[k + 2] == -67) {
										data1[k] = -62;
										data1[k + 1] = -70;
										k = k + 2;
										isCambio1 = true;
									} else {
										if (isCambio1) {
											data1[k - 1] = maximob[k];
										} else {
											data1[k] = maximob[k];
										}
									}
								}

								max = new String(data1, 0, isCambio1 ? data1.length - 1 : data1.length, "UTF-8");
								SharedPreferences.Editor editor2 = pref.edit();
								editor2.putString("MAXIMA", max);
								editor2.commit();
								resp = true;
								// Stops after the third description, so later description lines
								// are never read.
								break;
							}
							
						}
						
					}
									
					
				}else{
					resp = false;
					return resp;
				}		

			} catch (Exception e) {
				resp = false;
			}
			return resp;
		}

	/* ******* Fin Clima ****** */

	@SuppressWarnings("deprecation")
	public boolean locationServicesEnabled() {
	    // From Build.VERSION_CODES.KITKAT on, reads LOCATION_MODE and counts any mode other than
	    // OFF as enabled, and a missing setting as disabled. Older releases count location as
	    // enabled when the allowed-providers list is not empty.
	    boolean locationServicesEnabled;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        try {
	            int locationMode = Settings.Secure.getInt(mContext.getContentResolver(),Settings.Secure.LOCATION_MODE);
	            locationServicesEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
	        }

	        catch (Settings.SettingNotFoundException error) {
	            locationServicesEnabled = false;
	        }

	    }else{

	        String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        locationServicesEnabled = !TextUtils.isEmpty(locationProviders);
	    }
	  
	    return locationServicesEnabled;
	}
	private Toolbar mToolbar;

	/**
	 * Installs the toolbar as the action bar, titled with the app name in white; an error is
	 * printed and the screen continues.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		try {
			setSupportActionBar(mToolbar);
			setTitle(getString(R.string.app_name));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole screen so the layout matches the new configuration, then gives the news
	 * button and the weather box back what cargarPantalla and the weather task gave them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		iniciarPantalla();
		if (Util.NOTICIAS) {
			rssconfig2.setOnClickListener(oyenteNoticias);
		} else {
			rssconfig2.setVisibility(View.GONE);
		}
		// Uses the field from the last onCreate or weather task; when it is 0 the rebuilt box
		// keeps the loading state iniciarPantalla gave it.
		if (ultimahoraconsulta != 0) {
			mostrarVisibilidadlayoutClima();
			mostrarClima();
		}
	}

	/**
	 * Shown when there is no connection on the first-run path; its single button finishes the
	 * activity.
	 */
	private void mensajeSinConexion() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.mensajenoexisteconexion))
				.setPositiveButton(R.string.si,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create();
		builder.show();
	}

	/**
	 * Marks the activity running, starts listening for ACTION_NAME broadcasts, and starts the
	 * daily line refresh by running MyAsyncTask in CONSUL_LINEA mode.
	 */
	private void seguirConOnCreate() {

		isRunning = true;

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Broadcasts without a COMUNICACION extra are ignored.
				if (intent != null
						&& intent.getStringExtra("COMUNICACION") != null) {
					String message = intent.getStringExtra("COMUNICACION");
					Toast.makeText(mContext, message, Toast.LENGTH_LONG)
							.show();
				}

			}

		};

		registerReceiver(broadcastReceiver, new IntentFilter(
				Main.ACTION_NAME));
		
		MODO = CONSUL_LINEA; // asignando el modo para la tarea asincrona
		MyAsyncTask task = new MyAsyncTask(); // Creando un instancia al AsyncTask
		task.execute();
	}

	/* *************** Seccion para preguntar ubicacion del dispositivo ****************/

	public void showSettingsAlert() {
		// Offers to open the system location settings. Errors while showing the dialog are printed
		// and otherwise ignored.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		// Setting Dialog Message
		alertDialog
				.setMessage(getResources()
						.getString(
								R.string.mensaje_para_usar_esta_opcion_debera_permitir_algun_acceso_a_la_ubicacion));

		// On pressing Settings button
		alertDialog.setPositiveButton(
				getResources().getString(R.string.configure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================================================================= //

	public void showNotification() {
		// Se usa el mismo texto para el ticker y la notificacion expandida
		CharSequence text = getText(R.string.app_name);

		Titulo = text.toString();
		Descripcion = getString(R.string.notificationDesc);
		// Set the icon, scrolling text and timestamp
		EstadoTelefono estadoTelefono = new EstadoTelefono();
		Notification notification;
		if (estadoTelefono.checkInternetConnection(mContext)
				&& !estadoTelefono.isConectedWifi(mContext)) {

			notification = new Notification(R.drawable.notificiacion, text,
					System.currentTimeMillis());
		} else if (estadoTelefono.checkInternetConnection(mContext)
				&& estadoTelefono.isConectedWifi(mContext)) {
			notification = new Notification(R.drawable.notificiacion, text,
					System.currentTimeMillis());
		} else {
			notification = new Notification(R.drawable.notificiacion, text,
					System.currentTimeMillis());
		}

		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent intent = new Intent(this, Main.class);

		// SINGLE_TOP with CLEAR_TOP brings an existing Main to the front when the notification is
		// tapped, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this request before creating the
		// new one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Set the info for the views that show in the notification panel.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Sets the title, the text and the tap action; the ongoing flag set just above keeps the
		// user from dismissing it.
		notification.setLatestEventInfo(this, getText(R.string.app_name),
				getText(R.string.notificationDesc), contentIntent);

		// Send the notification.
		mNM.notify(NOTIFICATION, notification);

	}

	// */********************************************************************************************************/

	@Override
	protected void onDestroy() {

		// broadcastReceiver is null when seguirConOnCreate never ran, as on the splash path; any
		// error from unregistering is swallowed.
		try {
			if (broadcastReceiver != null)
				unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * One task type serves two jobs, chosen by the MODO field when the task is created; every
	 * phase reads that copy, so a later change of MODO does not reach a running task.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		int modo = MODO;

		ProgressDialog mProgressDialog;
		/**
		 * Filled from the web service on the background thread and read by a UI-thread toast when
		 * its first entry has code -1.
		 */
		List<Linea> misLineas = new ArrayList<Linea>();
		int prueba = 0;

		/**
		 * Writes the whole sharedPrefkey map to dts as one serialized object. Returns true only
		 * when writeObject finished; the stream is flushed and closed in finally even after an
		 * error.
		 */
		@SuppressWarnings("null")
		private boolean saveSharedPreferencesToFile(File dts) {

			boolean res = false;
			ObjectOutputStream output = null;
			try {
				output = new ObjectOutputStream(new FileOutputStream(dts));
				SharedPreferences pref = getSharedPreferences(sharedPrefkey,
						MODE_PRIVATE);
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

		// ===================================================================//

		@Override
		protected void onPreExecute() {
			// fijarPantalla here is paired with liberarPantalla in onPostExecute.
			fijarPantalla();
			switch (modo) // Barra de proceso
			{
			case CONSUL_LINEA:
				// Create a progressbar
				mProgressDialog = ProgressDialog.show(
						Main.this,
						getResources().getString(R.string.app_name),
						getResources()
								.getString(R.string.actualizando_lineas));
				break;

			case UBICANDO_APLICACION:
				mProgressDialog = ProgressDialog.show(Main.this, getResources()
						.getString(R.string.app_name), getResources()
						.getString(R.string.ubicando_aplicacion));
				break;
			}
		}

		// ===================================================================//
		@Override
		protected Void doInBackground(Void... params) {
			switch (modo) {
			case CONSUL_LINEA:
				try {

					// The line list is refreshed at most once a day, and Fecha holds the last
					// successful save. Example: 30 hours after a save, 108000000 ms exceeds
					// 86400000 ms, so the service is called.
					long dia = 1 * 24 * 60 * 60 * 1000;
					long tiempo = System.currentTimeMillis();
					SharedPreferences pref = mContext.getSharedPreferences(
							SHARED_PREFS_FILE, Context.MODE_PRIVATE);
					long fecha = pref.getLong("Fecha", (1000 * 60 * 2));

					long resultado = tiempo - fecha;
					if (resultado > dia) {
						SharedPreferences prefe = getSharedPreferences("datos",
								Context.MODE_PRIVATE);
						// entidad defaults to 50 when the datos file has no value.
						int entidad = prefe.getInt("entidad", 50);
						misLineas = ServicioWebSoap.SWRecuperarLineas(entidad);

						if (misLineas != null && misLineas.size() > 0) {
							// A first entry with code -1 is treated as a server message: stored
							// lines are deleted, its description is toasted, and Fecha is not
							// updated, so the next start tries again.
							if (misLineas.get(0).get_codigo() == -1) {

								manager = DatabaseManager.getInstance();
								manager.eliminarLineas();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(Main.this,
												misLineas.get(0)
														.get_descripcion(), Toast.LENGTH_LONG)
												.show();
									}

								});
							} else {
								// On success all stored lines are replaced by the new list, and
								// only then is Fecha recorded.
								manager = DatabaseManager.getInstance();
								manager.eliminarLineas();
								for (Linea miLinea : misLineas) {
									manager = DatabaseManager.getInstance();
									DatabaseManager.init(mContext);
									manager.agregarLinea(miLinea);
								}

								SharedPreferences.Editor editor2 = pref.edit();
								editor2.putLong("Fecha", tiempo);
								editor2.commit();
							}
						} else {
							// A null or empty reply keeps the stored lines, shows the
							// try-again-later toast and leaves Fecha unchanged.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											Main.this,
											getResources()
													.getString(
															R.string.reintente_mas_tarde),
											Toast.LENGTH_LONG).show();

								}

							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UBICANDO_APLICACION:
				// Runs on the background thread; the result is stored in isUbicExitosa for later
				// reading.
				isUbicExitosa = ubicarAplicacionEnCiudad();
				break;
			}

			return null;

		}

		// ===================================================================//

		@Override
		protected void onPostExecute(Void result) {

			// Every mode closes the dialog and calls liberarPantalla.
			switch (modo) {
			default:

				mProgressDialog.dismiss();
				liberarPantalla();
			}

		}

	}

	/**
	 * Ubica la aplicacion en el pais, la provincia y la ciudad del
	 * dispositivo y registra el usuario
	 * 
	 * @return boolean - resultado de la operacion
	 */
	private boolean ubicarAplicacionEnCiudad() {
		// ------------------------------------------------------------------------------//
		boolean isUbicadoPais = false, isUbicadoProvincia = false, isUbicadoCiudad = false, isRegistradoUser = false;
		String idPais = null;
		String idProvincia = null;
		String idCiudad = null;

		// Setea la ubicacion de la aplicacion
		// ------------------------------------------------------------------------------//

		// --- 3 veces seguidas con un sleep de 1 segundo -----//
		// --------- Recuperando todos los paises disponibles -----//
		int proceso = -1;
		// Each server step is tried up to three times, one second apart, and stops at the first 0
		// result; an exception returns false at once. Example: results -1, -1, 0 take two sleeps
		// and continue with proceso 0.
		for (int i = 0; i < 3; i++) {
			try {
				proceso = cargarRecursoPais(); // comunicacionServidor
				if (proceso == 0) {
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				return isUbicadoPais;
			}

		}

		// ---------------PAISES----------------------------------//
		if (proceso == 0) {
			proceso = -1;
			int i = 0;

			for (Pais unPais : arrayList_Pais) {
				// Matching is by substring: the first country whose server name contains the
				// upper-cased geocoder name wins. pais must be non-null by this point.
				if (unPais.get_nombrePais().contains(pais.toUpperCase())) { // cargando
																			// el
																			// Codigo
																			// del
																			// pais
																			// de
																			// los
																			// paises
																			// cargados.
					idPais = String.valueOf(unPais.get_codigo());
					proceso = 0;
					break;
				}

				i++;
			}

			if (proceso == 0) {
				// Clave del pais encontrado
				proceso = -1;
				// ---------------PROVINCIAS----------------------------------//
				// 3 veces seguidas con un sleep de 1 segundo recuperando todas
				// las provincias del pais
				for (i = 0; i < 3; i++) {
					try {
						proceso = cargarRecursoProvincia(idPais);

						if (proceso == 0) {
							break;
						} else {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}

						}

					} catch (Exception e) {
						return isUbicadoProvincia;
					}
				}
				// Si encontro las provincias buscar la actual
				if (proceso == 0) {

					proceso = -1;
					i = 0;
					for (Provincia unaProvincia : arrayList_Provincia) {
						// Same substring rule for the province; provincia must be non-null here.
						if (unaProvincia.get_nombreProvincia().contains(
								provincia.toUpperCase())) {

							idProvincia = String.valueOf(unaProvincia
									.get_codigo());
							proceso = 0;
							// cargando la provincia actual del dispositivo
							isUbicadoProvincia = true;
							break;
						}

						i++;
					}
				} else {
					return isUbicadoProvincia;

				}

				// ---------------Ciudades----------------------------------//
				// 3 veces seguidas con un sleep de 1 segundo recuperando todas
				// las
				// ciudades de la provincia
				// Si se encontro la provincia buscar la actual

				if (proceso == 0) {
					proceso = -1;
					isUbicadoProvincia = true;
					for (i = 0; i < 3; i++) {
						try {
							proceso = cargarRecursoCiudad(idProvincia);
							if (proceso == 0) {
								break;
							} else {
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}

							}
						} catch (Exception e) {
							return isUbicadoCiudad;
						}
					}

					if (proceso == 0) {
						proceso = -1;
						isUbicadoCiudad = false;
						for (Ciudad unaCiudad : arrayList_Ciudad) {
							// Same substring rule for the city; its code is what RecuperarUserId
							// sends.
							if (unaCiudad.get_nombreCiudad().contains(
									ciudad.toUpperCase())) {

								idCiudad = String.valueOf(unaCiudad.get_codigo());
								// cargando la Ciudad actual de la localizacion
								// del
								// dispositivo
								proceso = 0;
								isUbicadoCiudad = true;
								break;
							}

							i++;
						}
					} else {
						return isUbicadoCiudad;

					}

					// --------------- Registra Usuario ----------------------//
					if (isUbicadoCiudad) {
						// Registration runs only when the city matched; otherwise the method falls
						// through and returns false.
						proceso = -1;

						for (i = 0; i < 3; i++) {
							try {
								proceso = RecuperarUserId(idCiudad);
								if (proceso == 0) {
									break;
								} else {

									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}

								}
							} catch (Exception e) {
								return isRegistradoUser;
							}
						}

						if (proceso == 0) { // Ejecuciono satisfactoriamente

							isRegistradoUser = true; // id del usuario
							// registrado

							Util.SavePreferences("NUEVO", "true", mContext);

							// Borrando las líneas y favoritos anteriores
							manager = DatabaseManager.getInstance();
							manager.eliminarLineas();
							manager.eliminarFavoritos();

							if (arrayList_GrupoLinea != null)
								arrayList_GrupoLinea.clear();
							if (arrayList_Paradas != null)
								arrayList_Paradas.clear();
							if (arrayList_Lineas != null)
								arrayList_Lineas.clear();
						}
					}
				}
			}
		}
		// True only when the registration step returned 0; every early return and every failed
		// match yields false.
		return isRegistradoUser;

	}

	// Datos para el Servicio Web
	// ----------------------------------------------------//

	// Este metodo recupera las clave de todos los paises
	private int cargarRecursoPais() {
		// Sends funcion=Paises through Controlador. The two vectors are parallel, so each name
		// sits at the same index as its value, and ProcesaRecursos turns the reply into a code
		// that callers treat as success when it is 0.
		Vector<String> nombrePais = new Vector<String>();
		Vector<String> contenidoPais = new Vector<String>();
		String resultadoPais = "";
		int proceso = -1;

		nombrePais.addElement("funcion");
		contenidoPais.addElement("Paises");

		resultadoPais = Controlador.comunicacionConServidor(nombrePais,
				contenidoPais);
		// --------- PROCESANDO RESULTADO-------------------------------//
		proceso = ProcesaRecursos.procesarRecurso(resultadoPais,
				ProcesaRecursos.PAIS, mContext);

		return proceso;
	}

	// Este metodo recupera las clave de todos las provincias
	private int cargarRecursoProvincia(String codigoPais) {
		// Same request shape as cargarRecursoPais, adding codigoPais to select the country's
		// provinces.
		Vector<String> nombreProvincia = new Vector<String>();
		Vector<String> contenidoProvincia = new Vector<String>();
		String resultadoProvincia = "";
		int proceso = -1;

		// Creando el contenido
		nombreProvincia.addElement("codigoPais");
		contenidoProvincia.addElement(codigoPais);

		nombreProvincia.addElement("funcion");
		contenidoProvincia.addElement("Provincias");

		resultadoProvincia = Controlador.comunicacionConServidor(
				nombreProvincia, contenidoProvincia);

		// --------- PROCESANDO RESULTADO-------------------------------//
		proceso = ProcesaRecursos.procesarRecurso(resultadoProvincia,
				ProcesaRecursos.PROVINCIA, mContext);

		return proceso;

	}

	// Este metodo recupera las clave de todos las ciudades
	private int cargarRecursoCiudad(String codigoProvincia) {
		// Same request shape, sending codigoProvincia to list that province's cities.
		Vector<String> nombreCiudad = new Vector<String>();
		Vector<String> contenidoCiudad = new Vector<String>();
		String resultadoCiudad = "";
		int proceso = -1;

		// Creando el contenido
		nombreCiudad.addElement("funcion");
		contenidoCiudad.addElement("Ciudades");

		nombreCiudad.addElement("codigoProvincia");
		contenidoCiudad.addElement(codigoProvincia);

		resultadoCiudad = Controlador.comunicacionConServidor(nombreCiudad,
				contenidoCiudad);

		// --------- PROCESANDO RESULTADO-------------------------------//
		proceso = ProcesaRecursos.procesarRecurso(resultadoCiudad,
				ProcesaRecursos.CIUDAD, mContext);

		return proceso;
	}

	// --------------------------------------------------------------------------//

	private int RecuperarUserId(String codigoCiudad) {
		// Sends the matched city code with funcion=ConfiguracionUsuario; ProcesaRecursos processes
		// the reply as UserId.
		Vector<String> nombre = new Vector<String>();
		Vector<String> contenido = new Vector<String>();
		String resultado = "";
		int proceso = -1;

		nombre.addElement("codigoCiudad");
		contenido.addElement(codigoCiudad);

		nombre.addElement("funcion");
		contenido.addElement("ConfiguracionUsuario");

		resultado = Controlador.comunicacionConServidor(nombre, contenido);

		// --------- PROCESANDO RESULTADO-------------------------------//
		proceso = ProcesaRecursos.procesarRecurso(resultado,
				ProcesaRecursos.UserId, mContext);

		return proceso;
	}

	// --------------------------------------------------------------------------//
	public int obtenerParadasCercanas(String lat, String lon) {
		arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
		int proceso = -1;
		// Obtenemos el usario
		String userId = Util.LoadPreferences("KEY_USERID", "", mContext);

		Vector<String> nombre = new Vector<String>();
		Vector<String> contenido = new Vector<String>();

		nombre.addElement("funcion");
		contenido.addElement("paradasCercanas");

		nombre.addElement("userId");
		contenido.addElement(userId);

		nombre.addElement("latitud");
		contenido.addElement(lat);

		nombre.addElement("longitud");
		contenido.addElement(lon);

		try {
			String resultado = "";
			resultado = Controlador.comunicacionConServidor(nombre, contenido);

			if (resultado.substring(0, 2).equals("0|")) {
				proceso = ProcesaRecursos.procesarRecurso(resultado,
						ProcesaRecursos.PARADACERCANA, mContext);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return proceso;
	}

	// ================== TAREA PARA RECUPERAR PUNTOS DE RECARGA EN BACKGROUND
	// ===================//
	public class TareaSegundoPlanoPuntosRecarga extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Asks the service for recharge points near the current fix and, when any are parsed,
		 * opens PuntosDeRecargaActivity with them in arrayList_puntosRecarga.
		 */
		ProgressDialog dialog;
		String res = "";
		boolean procesado = true;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Main.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			// Touch cannot cancel the dialog, but the key listener lets Back cancel it. Only the
			// dialog goes away: the task keeps running and onPostExecute still runs.
			dialog.setCancelable(false);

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

			fijarPantalla();
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// A latitude of exactly 0 is treated as no fix. Coordinates are sent with a comma
				// as the decimal separator, so -34.6 becomes -34,6.
				if (gps.getLatitude() != 0) {
					res = ServicioWebSoap
							.SWFRecuperarPuntosDeRecargaCercanos(String
									.valueOf(gps.getLatitude()).replace(".",
											","), String.valueOf(
									gps.getLongitude()).replace(".", ","));

				} else {
					procesado = false;
				}
			} catch (Exception e) {
				procesado = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String nombrePunto = "";
			String direccionPunto = "";
			String latitud = "";
			String longitud = "";

			try {
				// Expected reply: a status character, a separator, then records split by | with
				// fields name;address;lat;lon. Example: 0|A;B;1;2|C;D;3;4 gives two points.
				// Another status shows the could-not-retrieve toast, and a short record or an
				// empty reply falls into the catch.
				if (res.charAt(0) == '0') {
					arrayList_puntosRecarga = new ArrayList<PuntoDeRecarga>();

					String[] aux = res.substring(2, res.length()).split("\\|");
					for (int i = 0; i < aux.length; i++) {
						String[] aux2 = aux[i].split(";");

						nombrePunto = aux2[0];
						direccionPunto = aux2[1];
						latitud = aux2[2];
						longitud = aux2[3];

						PuntoDeRecarga pdr = new PuntoDeRecarga(nombrePunto,
								direccionPunto, latitud, longitud);
						arrayList_puntosRecarga.add(pdr);
					}

					if (arrayList_puntosRecarga != null
							&& arrayList_puntosRecarga.size() > 0) {
						Intent intent = new Intent(Main.this,
								PuntosDeRecargaActivity.class);
						startActivity(intent);
					} else {

						Toast.makeText(Main.this,
								getString(R.string.nosepudocargarpuntosrecarga),
								Toast.LENGTH_SHORT).show();

					}

				} else {
					Toast.makeText(mContext,
							R.string.mensajenopodemosrecuperarlainformacion,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

				Toast.makeText(Main.this,
						getString(R.string.nosepudocargarpuntosrecarga),
						Toast.LENGTH_SHORT).show();

			}

			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}

	}

	// ================== TAREA PARA RECUPERAR PARADAS CERCANAS EN BACKGROUND
	// ===================//
	public class TareaSegundoPlanoParadasCercanas extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Drawer version of nearby stops: calls obtenerParadasCercanas and opens
		 * ListaParadasCercanas only when it returned 0 and a fix was used.
		 */
		ProgressDialog dialog;
		int proceso = 0;
		boolean procesado = true;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Main.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(false);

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

			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// As in the recharge task, a latitude of 0 counts as no fix, and the coordinates
				// are sent with commas.
				if (gps.getLatitude() != 0) {
					proceso = obtenerParadasCercanas(
							String.valueOf(gps.getLatitude()).replace(".", ","),
							String.valueOf(gps.getLongitude()).replace(".", ","));

				} else {
					procesado = false;
				}
			} catch (Exception e) {
				procesado = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (proceso == 0 && procesado) {
				// PASA AL ACTIVITY PARADAS CERCANAS
				Intent intent = new Intent(Main.this,
						ListaParadasCercanas.class);
				try {
					// The extras carry the fix's precision and GPS state; if reading them fails,
					// the list still opens without them.
					intent.putExtra("precision", gps.getPrecision());
					intent.putExtra("isGPSEnable", gps.getIsGPSEnable());
				} catch (Exception e) {
					e.printStackTrace();
				}

				startActivity(intent);
			} else {
				Toast.makeText(mContext,
						R.string.mensajenopodemosrecuperarlainformacion,
						Toast.LENGTH_SHORT).show();
			}

			dialog.dismiss();
			liberarPantalla();
		}

	}

	// ===============================================================//
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		viewExit();
	}

	// ===============================================================//
	public ArrayList<Linea> ordenarLineas(ArrayList<Linea> lineas) {
		ArrayList<Linea> enteros = new ArrayList<Linea>();
		ArrayList<Linea> string = new ArrayList<Linea>();
		ArrayList<Linea> list = null;
		try {
			for (int i = 0; i < lineas.size(); ++i) {
				if (isInteger(lineas.get(i).get_descripcion())) {
					enteros.add(lineas.get(i));
				} else
					string.add(lineas.get(i));
			}

			enteros = ordenarNumeros(enteros);

			lineas.clear();

			list = enteros;

			Collections.sort(string, new ListaLineas());

			// Appends the sorted non-numeric lines after the numeric ones; ii - k walks string
			// from index 0.
			int j = enteros.size() + string.size();
			int k = enteros.size();
			for (int ii = k; ii < j; ++ii) {
				list.add(string.get(ii - k));
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	// ===============================================================//
	private ArrayList<Linea> ordenarNumeros(ArrayList<Linea> numeros) {
		// Bubble sort in place by integer value: passes repeat until one makes no swap. Example:
		// 10, 2, 7 becomes 2, 7, 10 after a first pass with two swaps, and a second pass with none
		// ends the loop. Equal values are never swapped.
		int cuentaintercambios = 0;
		boolean ordenado = false;

		while (!ordenado) {
			for (int i = 0; i < (numeros.size() - 1); ++i) {
				if (Integer.valueOf(numeros.get(i).get_descripcion()) > Integer
						.valueOf(numeros.get(i + 1).get_descripcion())) {
					Linea linea = numeros.get(i);
					numeros.set(i, numeros.get(i + 1));
					numeros.set(i + 1, linea);
					cuentaintercambios++;
				}
			}

			if (cuentaintercambios == 0) {
				ordenado = true;
			}

			cuentaintercambios = 0;
		}
		return numeros;
	}

	// ===============================================================//
	private boolean isInteger(String descripcion) {
		// True when Integer.parseInt accepts the text as a signed decimal in int range; null,
		// empty text, spaces or 2147483648 give false.
		try {
			Integer.parseInt(descripcion);
		} catch (Exception ex) {
			return false;
		}

		return true;

	}

	// =============================================================//
	public static void crearAtajoBusqVoz() {

		// Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add a home-screen icon
		// that opens ConsultaPorVoz. Being static, it relies on mContext, which onCreate sets
		// before cargarPantalla calls this.
		Intent shortcutIntent = new Intent(
				mContext.getApplicationContext(), ConsultaPorVoz.class);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(
				Intent.EXTRA_SHORTCUT_NAME,
				mContext.getResources().getString(
						R.string.busq_voz_launcher));

		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
				mContext, R.drawable.ic_launcher_acceso_voz);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		try {
			mContext.getApplicationContext()
					.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// /////// FIN //////////
	public class RecuperarParadasCercanas extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Home-button version of nearby stops: fetches stops near the fix through ServicioWebSoap,
		 * stores them in Main.arrayList_Paradas, builds arrayList_ParadasCercanas with an empty
		 * fourth field for each, then opens ListaParadasCercanas.
		 */
		ProgressDialog dialog;
		boolean procesado = true;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Main.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(false);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			});

			fijarPantalla();
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Unlike the other two location tasks, the coordinates are sent here with their
				// dots unchanged.
				if (gps.getLatitude() != 0) {
					// Recupera parada cercana al cual tomar
					Main.arrayList_Paradas = ServicioWebSoap
							.SWRecuperarParadasCercanas(
									String.valueOf(gps.getLatitude()),
									String.valueOf(gps.getLongitude()));
					// No stops counts as a failure, so the user gets the could-not-retrieve toast
					// instead of an empty list.
					if (arrayList_Paradas != null && arrayList_Paradas.size() > 0) {
						// FORMATEANDO DATOS PARA ENVIAR A LA LISTA
						arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
						for (Parada parada : arrayList_Paradas) {

							ParadaCercana paradaNueva = new ParadaCercana(
									parada.get_identificador(),
									parada.get_descripcion(),
									parada.get_nombreCalle(),
									"");
							arrayList_ParadasCercanas.add(paradaNueva);
						}

					} else {
						procesado = false;
					}
				} else {
					procesado = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				procesado = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!procesado) {
				Toast.makeText(mContext,
						R.string.mensajenopodemosrecuperarlainformacion,
						Toast.LENGTH_SHORT).show();
				
			} else {
				Intent intent = new Intent(Main.this,
						ListaParadasCercanas.class);
				try {
					intent.putExtra("precision", gps.getPrecision());
					intent.putExtra("isGPSEnable", gps.getIsGPSEnable());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				startActivity(intent);
			}

			dialog.dismiss();
			liberarPantalla();
		}

	}

	/**
	 * Refreshes the weather at most once every three hours, then shows whatever is cached, on
	 * success or not.
	 */
	public class TareaSegundoPlanoRecuperarClima extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// 3 × 60 × 60 × 1000 = 10800000 ms. Example: a save two hours ago gives 7200000, not
			// over the limit, so no request is made and onPostExecute shows the cached values.
			long esperaentreconsulta = 3 * 60 * 60 * 1000;
			long tiempotransultimaconsulta;

			try {
				long horaActual = System.currentTimeMillis();
				SharedPreferences pref = mContext.getSharedPreferences(
						SHARED_PREFS_FILE, Context.MODE_PRIVATE);
				// Written on the background thread; onPostExecute reads the preference again
				// instead of relying on this write.
				ultimahoraconsulta = pref.getLong("ULTIMAHORACONSULTA", 0);
				tiempotransultimaconsulta = horaActual - ultimahoraconsulta;

				if (tiempotransultimaconsulta > esperaentreconsulta) {
					if (recuperaryGuardarClima()) {
						guardarShareUltimaHoraRecuperada();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				mostrarVisibilidadlayoutClima();

				SharedPreferences pref = mContext.getSharedPreferences(
						SHARED_PREFS_FILE, Context.MODE_PRIVATE);
				// Read again after the fetch, so a first successful fetch moves it off 0 and the
				// values are shown instead of the loading message.
				ultimahoraconsulta = pref.getLong("ULTIMAHORACONSULTA", 0);
				if (ultimahoraconsulta != 0) {
					mostrarClima();
				} else {
					mostrarMensajeCargando();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mostrarMensajeCargando();
			}

		}
	}

	/**
	 * Builds one ticker string from every selected source, at most once a minute, and shows it in
	 * onPostExecute.
	 */
	public class Rss extends AsyncTask<Void, Void, String> {
		private static final String TAG = "MAIN";

		String result = null;
		/**
		 * 1 when any selected source reached its save step. onPostExecute then saves rssFeed as
		 * MARKESINA if it is non-empty; on 0 it shows the cached text.
		 */
		int is_actualizado = 0;
		String rssFeed = "";
		

		@Override
		protected String doInBackground(Void... params) {
			// 60 × 1000 = 60000 ms; the two-minute default for FechaRss makes the first run fetch.
			long esperaentreconsulta = 60 * 1000;
			long horaActual = System.currentTimeMillis();
			SharedPreferences pref = mContext.getSharedPreferences(
					SHARED_PREFS_FILE, Context.MODE_PRIVATE);
			long ultimaHoraMostradoRss = pref.getLong("FechaRss",
					(1000 * 60 * 2));
			long tiempoDesdeUltimoRss = (horaActual - ultimaHoraMostradoRss);

			SharedPreferences prefs = getSharedPreferences("rss", MODE_PRIVATE);
			// The flags are read again here so choices saved in the dialog take effect even if the
			// fields are stale.
			Clarín = prefs.getBoolean("Clarín", false);
			LaNación = prefs.getBoolean("La Nación", false);
			Infobae = prefs.getBoolean("Infobae", false);
			Página12 = prefs.getBoolean("Página12", false);
			TN = prefs.getBoolean("TN", false);

			if (tiempoDesdeUltimoRss > esperaentreconsulta) {

				result = null;
				// LECTURA DE RSS
				if (Clarín == true) {
					try {
						feed = reader.load("http://www.clarin.com/rss/lo-ultimo/");

						if (feed != null) {
							List<RSSItem> list = feed.getItems();
							int i = 0;
							rssFeed += " Noticias RSS Clarín:   ";
							// Each item title is appended followed by a | separator. A reader
							// exception is only printed, and FechaRss and is_actualizado are still
							// set afterwards.
							for (RSSItem item : list) {
								rssFeed += item.getTitle() + "  |  ";
								i++;

							}
						}

					} catch (RSSReaderException e) {

						e.printStackTrace();

					}

					publishProgress();
					// guardando el ultimasocorrencia.
					SharedPreferences.Editor editor2 = pref.edit();
					editor2.putLong("FechaRss", horaActual);
					editor2.commit();
					is_actualizado = 1;
				}
				if (LaNación == true) {
					try {
						String contenidonacion = "";
						List<String> item = new ArrayList<String>();
						URL url = new URL(
								Util.URL_CLIMA_CIUDAD);
						URLConnection connection;
						connection = url.openConnection();

						InputStream in = connection.getInputStream();
						BufferedReader buffer = new BufferedReader(
								new InputStreamReader(in));
						String str_line;
						List<String> items1 = new ArrayList<String>();
						while ((str_line = buffer.readLine()) != null) { // BufferReader
																			// lee
																			// hasta
																			// el
																			// final
																			// de
																			// la
																			// pagina
							str_line = str_line.trim(); // quitamos los espacios
							if (str_line.length() != 0) {
								items1.add(str_line); // agremos a un array las
														// lineas leidas
							}
						}
						buffer.close();
						// PROCESO
						arr = items1.toArray(new String[items1.size()]);

						// Quote marks are stripped so the declaration test can compare unquoted
						// text.
						arr[0] = arr[0].replace("\"", "");

						if (arr[0]
								.contains("?xml version=1.0 encoding=utf-8?") == true) {
							for (int i = 0; i < arr.length; i++) {
								arr[i] = arr[i].replace("\"", "");

								// For each line with the xhtml content tag, the next line is split
								// on >, and its second piece, minus a line-break tag, becomes one
								// item.
								if (arr[i].contains("<content type=xhtml>") == true) {
									
									 aux3 = arr[i + 1].split(">");
									arr[i] = aux3[1].replace("<br /", "");
									 item.add(arr[i]);
								}
							}

							// Items are joined with | separators, and empty items are removed
							// while joining.
							for (int j = 0; j < item.size(); j++) {
								if (item.get(j).equals(""))
									item.remove(item.get(j));
								contenidonacion += "  |  " + item.get(j);
							}

						}
						rssFeed += " LaNación:  " + contenidonacion + "";

						SharedPreferences.Editor editor2 = pref.edit();
						editor2.putLong("FechaRss", horaActual);
						editor2.commit();
						is_actualizado = 1;
					} catch (Exception e1) {

						e1.printStackTrace();
					}
				}
				if (Infobae == true) {

					try {
						String contenidoinfo = "";
						List<String> items2 = new ArrayList<String>();
						URL url = new URL(
								"http://cdn01.ib.infobae.com/adjuntos/162/rss/Infobae.xml");
						URLConnection connection;
						connection = url.openConnection();

						InputStream in = connection.getInputStream();
						BufferedReader buffer = new BufferedReader(
								new InputStreamReader(in));
						String str_line;
						List<String> items1 = new ArrayList<String>();
						while ((str_line = buffer.readLine()) != null) { // BufferReader
							str_line = str_line.trim(); // quitamos los espacios
							if (str_line.length() != 0) {
								items1.add(str_line); // agremos a un array las
														// lineas leidas
							}
						}

						buffer.close();
						// PROCESO
						arr = items1.toArray(new String[items1.size()]);
						arr[0] = arr[0].replace("\"", "");

						if (arr[0]
								.contains("?xml version=1.0 encoding=utf-8?") == true) {
							for (int i = 0; i < arr.length; i++) {
								// The line after the channel tag supplies the heading text, with
								// its title tags stripped.
								if ((arr[i].contains("<channel>") == true)
										&& (arr[i + 1].contains("<title>") == true)) {
									String titulo = arr[i + 1].replace("<title>",
											"");
									auxRuta = titulo.split("</title>");
									contenidoinfo = auxRuta[0];

								}
								// For each line with a CDATA marker, the following line is taken
								// with bold, paragraph and div tags removed.
								if (arr[i].contains("<![CDATA[")) {

									items2.add(arr[i + 1].replace("<b>", "")
											.replace("</b>", "")
											.replace("</p>", "")
											.replace("<p>", "")
											.replace("<p>", "")
											.replace("<div>", "")
											.replace("</div>", ""));

								}

							}

							for (int j = 0; j < items2.size(); j++) {
								// Lines containing the closing description marker are dropped
								// before joining.
								if (items2.get(j).contains("]]></description>"))
									items2.remove(items2.get(j));

								contenidoinfo += " | " + items2.get(j);

							}
						}
						rssFeed += contenidoinfo;

						SharedPreferences.Editor editor2 = pref.edit();
						editor2.putLong("FechaRss", horaActual);
						editor2.commit();
						is_actualizado = 1;
					} catch (Exception e1) {

						e1.printStackTrace();
					}
				}
				if (Página12 == true) {

					try {
						String contenidopagina12 = "";
						List<String> items2 = new ArrayList<String>();
						URL url = new URL(
								"http://m.pagina12.com.ar/diario/rss/ultimas_noticias.xml");
						URLConnection connection;
						connection = url.openConnection();

						InputStream in = connection.getInputStream();
						BufferedReader buffer = new BufferedReader(
								new InputStreamReader(in));
						String str_line;
						List<String> items1 = new ArrayList<String>();
						while ((str_line = buffer.readLine()) != null) { // BufferReader
							str_line = str_line.trim(); // quitamos los espacios
							if (str_line.length() != 0) {
								items1.add(str_line); // agremos a un array las
														// lineas leidas
							}
						}

						buffer.close();
						// PROCESO
						arr = items1.toArray(new String[items1.size()]);
						arr[0] = arr[0].replace("\"", "");

						if (arr[0]
								.contains("<?xml version=1.0 encoding=ISO-8859-1?>") == true) {
							for (int i = 0; i < arr.length; i++) {
								if (!arr[i].contains("<copyright>")
										&& arr[i].contains("<![CDATA[")) {

									// Semicolons are removed first, so entities become bare names
									// that the next replacements turn into letters. Example:
									// &oacute; becomes &oacute and then o.
									items2.add(arr[i + 2]
											.replace("<p>", "")
											.replace("</p>", "")
											.replace(";", "")
											.replace("&oacute", "o")
											.replace("&iacute", "i")
											.replace("&ntilde", "ñ")
											.replace("&aacute", "a")
											.replace("&eacute", "e")
											.replace("&uacute", "u")
											.replace("&ordf", "ª")
											.replace("<em>", "")
											.replace("</em>", "")
											.replace("<br />", "")
											.replace("&quot", "")
											.replace("<p class=margen0>", "")
											.replace("<strong>", "")
											.replace("</strong>", ""));

								}

							}

							for (int j = 0; j < items2.size(); j++) {
								contenidopagina12 += " | " + items2.get(j);

							}

							rssFeed += " Pagina/12:  " + contenidopagina12
									+ "";

							// Unlike the other sources, the save step sits inside the declaration
							// check, so a page with a different declaration leaves FechaRss and
							// is_actualizado unchanged.
							SharedPreferences.Editor editor2 = pref.edit();
							editor2.putLong("FechaRss", horaActual);
							editor2.commit();
							is_actualizado = 1;
						}

					} catch (Exception e1) {

						e1.printStackTrace();
					}
				}

				if (TN == true) {
					try {
						// Same reader path as the first source: a header, then every item title
						// with a separator, and the timestamp saved even after a reader error.
						feed = reader.load("http://tn.com.ar/rss.xml");

						if (feed != null) {
							List<RSSItem> list = feed.getItems();
							int i = 0;
							rssFeed += " Noticias RSS TN:   ";
							for (RSSItem item : list) {
								rssFeed += item.getTitle() + "  |  ";
								i++;

							}
						}

					} catch (RSSReaderException e) {

						e.printStackTrace();

					}

					publishProgress();
					// guardando el ultimasocorrencia.
					SharedPreferences.Editor editor2 = pref.edit();
					editor2.putLong("FechaRss", horaActual);
					editor2.commit();
					is_actualizado = 1;
				}

			} else {
				is_actualizado = 0;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A fetched, non-empty ticker is saved and shown; a fetch that produced no text leaves
			// the ticker as it was.
			if (is_actualizado == 1) {
				if (rssFeed.length() > 0) {
					Util.SavePreferences("MARKESINA", rssFeed, mContext);
					txtMarkesina.startScroll();
					txtMarkesina.setText(rssFeed);
					txtMarkesina.resumeScroll();
				}

			} else {
				// When throttled, the cached MARKESINA text, or the default when none is saved, is
				// shown again.
				txtMarkesina.startScroll();
				txtMarkesina.setText(Util.LoadPreferences(
						"MARKESINA",
						mContext.getResources().getString(
								R.string.markesina_default), mContext));
				txtMarkesina.resumeScroll();
			}
		}

	}
	
}
