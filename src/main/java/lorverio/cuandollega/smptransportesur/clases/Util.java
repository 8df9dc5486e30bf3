/*
 * Gathers the app's shared helpers in one Activity subclass: preference storage,
 * screen-orientation locking, date and text formatting, and requests to the transit server through
 * Controlador for arrivals, flags and routes. Server replies are cut before the first "<!DOCTYPE"
 * and split on "//" (flag and route replies turn "|" into "//" first); arrivals are returned,
 * while flags and routes are also loaded into static lists on Actividad. The stop-info dialog
 * built by showDialog shares its views with the inner AsyncTask, which queries arrivals again off
 * the UI thread and writes the result back into that dialog. Favorite naming and shortcut creation
 * read the current stop from static fields on Main. The context, the database manager and the last
 * favorite name live in static fields, so the order of calls matters.
 */
package lorverio.cuandollega.smptransportesur.clases;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import lorverio.cuandollega.smptransportesur.AccesoDirecto;
import lorverio.cuandollega.smptransportesur.ListaFavoritos;
import lorverio.cuandollega.smptransportesur.Main;
import lorverio.cuandollega.smptransportesur.R;
import lorverio.cuandollega.smptransportesur.controlador.Controlador;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Instances are made with the constructor below rather than started as activities. The Context
 * passed there, not the activity's own, is what the favorite and shortcut handlers use through the
 * static mContext.
 */
public class Util extends Activity {

	public static final int ENTIDAD = 50;
	public static final String EMPRESAS = "85";
	public static final String PAIS = "ARGENTINA"; 
	public static final String PROVINCIA = "BUENOS AIRES";
	public static final String LOCALIDAD = "LONGCHAMPS";

	public static final String user = "YOUR_SERVICE_USER";
	public static final String password = "YOUR_SERVICE_PASSWORD";

	/**
	 * Keys for the preference file named by sharedPrefkey. LoadPreferences and SavePreferences
	 * store every value as a String, so numeric entries such as KEY_FECHAHORAULTCONSULT are
	 * written and read as text and parsed by whoever reads them.
	 */
	public static final String KEY_INICIO = "NUEVO";
	public static final String KEY_PRESENTACION = "PRESENTACION";
	public static final String KEY_DESCPAIS = "DESCPAIS";
	public static final String KEY_CODPAIS = "CODPAIS";
	public static final String KEY_DESCPROV = "DESCPROV";
	public static final String KEY_CODPROV = "CODPROV";
	public static final String KEY_DESCCIUDAD = "DESCCIUDAD";
	public static final String KEY_CODCIUDAD = "CODCIUDAD";
	public static final String KEY_CODLINEAGRUPO = "CODLINEAGRUPO";
	public static final String KEY_CODLINEA = "CODLINEA";
	public static final String KEY_DESCLINEA = "DESCLINEA";
	public static final String KEY_FECHAHORAULTCONSULT = "FECHAHORAULTCONSULT";
	public static final String KEY_FECHAHORAPENULTCONSULT = "FECHAHORAPENULTCONSULT";
	public static final String KEY_LIMPIEZA_DB = "LIMPIEZADB";
	public static final String KEY_CERRARAPP = "CERRARAPP";
	public static final String KEY_DESDE_CONFIGURACION = "DESDECONFIGURACION";
	public static final String KEY_MARKESINA = "MARKESINA";
	public static final String KEY_MARKESINACLIMA = "MARKESINACLIMA";
	public static final String KEY_ULT_DIA_ACTUALIZACION_MARKESINA = "ULTDIAACTUALIZACIONMARKESINA";
	public static final String KEY_USERID = "KEY_USERID";
	public static final String KEY_IS_BUSQ_VOZ = "ISBUSQVOZ";


	/**
	 * Public static switches that start false and can be changed from anywhere in the app; no
	 * method of Util reads them.
	 */
	public static boolean PARA_COMERCIALES = false;
	public static boolean NOTICIAS = false;
	public static boolean TWITTER = false;
	public static boolean PUNTOS_RECARGA = false;
	public static boolean PARADAS_CERCANAS = false;
	public static boolean CONSULTA_PROXIMO_ARRIBO_SMS = false;
	public static boolean SUGERENCIAS = false;
	public static boolean AYUDA = false;
	
	
	/**
	 * Wait in milliseconds between two server queries; tiempoRestanteParaConsultar subtracts the
	 * time since the last stored query from it.
	 */
	public static final int TIEMPO_ESPERA_ENTRE_CONSULTA = 5000;
	
	/**
	 * Modes for dialogAgregarNombre. The add value checks for duplicates and writes a new
	 * favorite; the modify value prefills the name field from the favorite passed in.
	 */
	public static final int PROCESO_AGREGAR_FAVORITOS = 1;
	public static final int PROCESO_MODIFICAR_FAVORITOS = 2;
	public static final int PROCESO_AGREGAR_ACCESO = 3;
	
	public static final int CODIGO_APLICACION = 24;
	
	
	// Se usa su valor en los diferentes procesos para identificar desde donde ha venido la consulta
	public static final int PROCESO_MUESTRAPARADA = 2;
	/**
	 * These PROCESO_MUESTRAPARADA values form a separate set from the favorite modes above and are
	 * passed to showDialog. The value 2 appears in both sets, so a code must be read with the
	 * switch that receives it.
	 */
	public static final int PROCESO_MUESTRAPARADA_DESDE_FAVORITOS = 1;
	public static final int PROCESO_MUESTRAPARADA_DESDE_FAVORITOS_VOZ = 4;
	
	/**
	 * The refresh task also uses this value as its code for a stop the server does not know. For
	 * it, showDialog hides the favorite, share and refresh buttons.
	 */
	public static final int PROCESO_MUESTRAPARADA_PARADA_INEXISTENTE = -2;
	

	/**
	 * Set by the add-favorite handler and read later by agregarAccesoDirecto, so the shortcut code
	 * needs that handler to have run first.
	 */
	private static DatabaseManager manager;
	/**
	 * Every Util constructor call overwrites this, so the Util built most recently decides which
	 * Context the shared handlers use.
	 */
	private static Context mContext;
	/**
	 * Singleton slot that init fills once; getInstanceUtil returns null until then.
	 */
	private static Util instance;
	public static String URL_CLIMA_CIUDAD = "http://nuestroclima.com/pronosticos/rss.asp?l=3";
	public static String URL_COMPARTIR_APP = "https://play.google.com/store/apps/details?id=lorverio.cuandollega.smptransportesur";
	private static Intent intentBro;
	/**
	 * These are static, so each showDialog call replaces the dialog and the two text views for
	 * every Util instance. A refresh task that is still running writes into whichever dialog was
	 * built last.
	 */
	public static Dialog customDialog;
	public static Dialog customDialogNombre;
	public static TextView tv_title;
	public static TextView tv_text;
	private static final String TAG = "UTIL";
	public static String recurso_recorridoA = "";
	public static String recurso_recorridoB = "";
	/**
	 * Literal lists of "code,description" pairs, with "|" between entries.
	 */
	public static String recurso_lineas = "1,linea 1|3,PICA 4|4,Linea 4|5,Linea 5|6,linea 6";
	public static String recurso_banderas = "10,ASDF 10|11,RNBa11|12,DJ12|13,AS13|14,BA14";
	public static String recurso_vehiculo = "20,AD20|21,AD21|22,DA22|23,AA23";
	public static String recurso_choferes = "31,PEPE|33,LENCHO|34,COCO";
	public static String recurso_distribucion = "41,NOCHE|42,DIA|43,VERANO";
	/**
	 * Literal route data: a leading "0", then points separated by "|". Each point has ";" fields:
	 * a number, two coordinates written with a decimal comma, a timestamp, and a last field that
	 * is empty on most points.
	 */
	public static String recurso_recorridoC = "0|15;-31,530800;-68,597200;01/03/2012 08:29:47;008000|"
			+ "15;-31,530482;-68,594706;01/03/2012 08:29:47;|"
			+ "15;-31,538776;-68,592334;01/03/2012 08:29:47;|"
			+ "15;-31,538611;-68,578988;01/03/2012 08:29:47;|"
			+ "15;-31,551778;-68,581058;01/03/2012 08:29:47;|"
			+ "15;-31,555727;-68,567723;01/03/2012 08:29:47;|"
			+ "15;-31,550900;-68,566011;01/03/2012 08:29:47;|"

			+ "15;-31,552326;-68,558700;01/03/2012 08:29:47;|"
			+ "15;-31,555024;-68,559429;01/03/2012 08:29:47;|"
			+ "15;-31,555444;-68,559692;01/03/2012 08:29:47;|"
			+ "15;-31,556047;-68,560416;01/03/2012 08:29:47;|"
			+ "15;-31,557748;-68,561001;01/03/2012 08:29:47;|"
			+ "15;-31,557643;-68,561473;01/03/2012 08:29:47;|"
			+ "15;-31,560800;-68,562700;01/03/2012 08:29:47;008000|"

			+ "15;-31,562794;-68,556227;01/03/2012 08:29:47;|"
			+ "15;-31,570944;-68,559429;01/03/2012 08:29:47;|"
			+ "15;-31,574943;-68,546571;01/03/2012 08:29:47;|"
			+ "15;-31,580505;-68,548856;01/03/2012 08:29:47;|"
			+ "15;-31,582600;-68,541900;01/03/2012 08:29:47;008000|"

			+ "15;-31,577095;-68,539597;01/03/2012 08:29:47;|"
			+ "15;-31,566100;-68,534500;01/03/2012 08:29:47;008000|"

			+ "15;-31,562630;-68,534152;01/03/2012 08:29:47;|"
			+ "15;-31,561441;-68,534023;01/03/2012 08:29:47;|"
			+ "15;-31,557602;-68,533723;01/03/2012 08:29:47;|"
			+ "15;-31,551042;-68,533106;01/03/2012 08:29:47;|"
			+ "15;-31,551353;-68,529753;01/03/2012 08:29:47;|"
			+ "15;-31,551275;-68,526690;01/03/2012 08:29:47;|"
			+ "15;-31,549218;-68,527935;01/03/2012 08:29:47;|"
			+ "15;-31,548980;-68,528299;01/03/2012 08:29:47;|"
			+ "15;-31,544921;-68,531234;01/03/2012 08:29:47;|"
			+ "15;-31,534629;-68,532071;01/03/2012 08:29:47;|"

			+ "15;-31,534100;-68,526200;01/03/2012 08:29:47;008000|"

			+ "15;-31,533294;-68,515462;01/03/2012 08:29:47;|"
			+ "15;-31,540586;-68,514711;01/03/2012 08:29:47;|"
			+ "15;-31,540221;-68,510152;01/03/2012 08:29:47;|"
			+ "15;-31,540266;-68,508065;01/03/2012 08:29:47;|"
			+ "15;-31,541528;-68,507652;01/03/2012 08:29:47;|"
			+ "15;-31,541117;-68,498758;01/03/2012 08:29:47;|"
			+ "15;-31,539828;-68,498833;01/03/2012 08:29:47;|"
			+ "15;-31,539814;-68,497712;01/03/2012 08:29:47;|"
			+ "15;-31,540111;-68,495914;01/03/2012 08:29:47;|"
			+ "15;-31,540477;-68,494525;01/03/2012 08:29:47;|"
			+ "15;-31,541551;-68,494777;01/03/2012 08:29:47;|"
			+ "15;-31,541921;-68,494552;01/03/2012 08:29:47;|"
			+ "15;-31,542063;-68,493946;01/03/2012 08:29:47;|"
			+ "15;-31,541912;-68,493082;01/03/2012 08:29:47;|"
			+ "15;-31,542273;-68,491553;01/03/2012 08:29:47;|"
			+ "15;-31,543723;-68,491966;01/03/2012 08:29:47;|"
			+ "15;-31,543970;-68,491130;01/03/2012 08:29:47;008000";

	// Valores para cargar el Preferences
	public static String sharedPrefkey = "datosAplicacionMovil";
	public static boolean isAgregoFav = false;
	/**
	 * Last name typed in the add-favorite dialog, trimmed and upper-cased. agregarAccesoDirecto
	 * uses it as the shortcut label and as the nombreFav extra.
	 */
	private static String nombreFav = "";
	/**
	 * TareaSegundoPlano fills this in doInBackground and reads it in onPostExecute; AsyncTask's
	 * ordering makes the background write visible on the UI thread.
	 */
	private String[] arriboActualizado = null;
	private StringBuilder msjArriboAcualizado = null;
	/**
	 * showDialog binds these, and displayToast also rebinds imb_actualizar. The refresh task
	 * toggles them, so a Util must build its dialog before it starts a refresh.
	 */
	private ImageButton imb_actualizar = null;
	private ImageButton imb_sonido = null;
	private ProgressBar pb_cargando = null;
	private int proceso_muestra_arribo = -1;
	

	/* Constructor */
	public Util(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Joins the first end elements with single spaces, e.g. ["a","b","c"] with end 2 gives "a b".
	 * End 0 gives ""; an end larger than the list size throws IndexOutOfBoundsException.
	 */
	public String listStr(List<String> arr, int end) {
		String s = "";
		for (String e : arr.subList(0, end))
			s = s + e + " ";
		return s.trim();
	}

	/**
	 * Creates the shared instance only on the first call; later calls keep it and ignore their
	 * Context. A direct new Util(...) still replaces mContext.
	 */
	public static void init(Context ctx) {
		if (null == instance) {
			instance = new Util(ctx);
		}
	}

	public static Util getInstanceUtil() {
		/* If we're calliing this, then it's a given that init() was called. */
		return instance;
	}
	
	/**
	 * Guarda la preferencia por clave y valor
	 * 
	 * Nota: Al salir del programa se SI o SI tiene que llamar a editor.commit() , sino se desguarda.
	 * 
	 * @param key
	 *            [KEY_USERID,KEY_CODLINEAGRUPO,KEY_CODLINEA,KEY_FECHAHORAULTCONSULT]
	 * @param value
	 *            (String) Revisar si el valor es 0 cuando usa la clave KEY_FECHAHORAULTCONSULT. El tipo de dato es de long
	 * 
	 * */
	public static void SavePreferences(String key, String value, Context c) {
		// commit writes synchronously, so this blocks the calling thread until stored.
		SharedPreferences settings = c.getSharedPreferences(sharedPrefkey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// putString replaces any value already stored under the same key.
		editor.putString(key, value);
		editor.commit();
	}

	/*
	 * Guarda la preferencia por clave y valor para el clima
	 */
	public static void SavePreferencesClima(String key, String value, Context c) {
		// Writes to the same file as SavePreferences, so weather entries and all other entries
		// share one key space.
		SharedPreferences settings = c.getSharedPreferences(sharedPrefkey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/*
	 * Recupera la preferencia por clave. Si no lo consigue pone un valor por
	 * defecto que se lo indica.
	 */
	public static String LoadPreferences(String key, String value, Context c) {
		// The second argument is returned when the key is absent. getString throws
		// ClassCastException if the key holds a value that is not a String.
		SharedPreferences settings = c.getSharedPreferences(sharedPrefkey, Context.MODE_PRIVATE);
		return settings.getString(key, value);
	}

	/*
	 * Recupera la preferencia por clave para el clima
	 */
	public static String LoadPreferencesClima(String key, String value, Context c) {
		// Reads the same file as LoadPreferences; the two differ only in name.
		SharedPreferences settings = c.getSharedPreferences(sharedPrefkey, Context.MODE_PRIVATE);
		return settings.getString(key, value);
	}
	
	 /**
	  * Returns true only for MEDIA_MOUNTED, where the media is both readable and writable.
	  * Read-only, shared and every other state give false; the unlisted states also log the state
	  * name.
	  */
	 public static boolean checkExternalMedia(){
	        boolean mExternalStorageAvailable = false;
	        boolean mExternalStorageWriteable = false;
	        String state = Environment.getExternalStorageState();

	        if (Environment.MEDIA_MOUNTED.equals(state)) { //valor: mounted
	            // We can read and write the media
	            mExternalStorageAvailable = mExternalStorageWriteable = true;
	        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) { //valor: mounted_ro
	            // We can only read the media
	            mExternalStorageAvailable = true;
	            mExternalStorageWriteable = false;
	        } else if(Environment.MEDIA_SHARED.equals(state)) { //valor: shared
	            mExternalStorageAvailable = mExternalStorageWriteable = false;
	        } else {
	            Log.i("err", "State=" + state + " Not good");
	            mExternalStorageAvailable = mExternalStorageWriteable = false;
	        }
	        Log.i(TAG, "Available=" + mExternalStorageAvailable+ " Writeable=" + mExternalStorageWriteable+" State"+ state);
	        return mExternalStorageAvailable && mExternalStorageWriteable;
	    }

	/**
	 * Formats as two-digit day, month and year, then 24-hour hours and minutes. A new
	 * SimpleDateFormat is made per call, so calls on different threads never share one. The body
	 * only formats, so ParseException is not thrown from here.
	 */
	public static String formateaFecha(Date resDate) throws ParseException {
		
			SimpleDateFormat formatter = new SimpleDateFormat(
					"dd/MM/yy HH:mm");
			return (formatter.format(resDate));
		
		
	}

	// Metodo creado para checkear que exista conexion a internet
	private boolean verficarConexion(Context mContext) {
		NetworkInfo ni = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// An exception from the connectivity service is swallowed and leaves ni null, which gives
		// false. Otherwise the result is true exactly when getActiveNetworkInfo returns a non-null
		// object.
		try {
			ni = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {

		}
		boolean isConnected = (ni != null);
		return isConnected;
	}

	/**
	 * Locks the activity in the orientation it shows now, choosing between the normal and reverse
	 * variants from the display rotation so the screen does not flip while locked. liberarPantalla
	 * removes the lock.
	 */
	public static void fijarPantalla(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			switch (activity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					int rotation = activity.getWindowManager()
							.getDefaultDisplay()
							.getRotation();
					// In portrait, a rotation of 90 or 180 degrees maps to reverse portrait, and 0
					// or 270 to normal portrait.
					if (rotation == Surface.ROTATION_90
							|| rotation == Surface.ROTATION_180) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					int rotation = activity.getWindowManager()
							.getDefaultDisplay()
							.getRotation();
					// In landscape, a rotation of 0 or 90 degrees maps to normal landscape, and
					// 180 or 270 to reverse landscape.
					if (rotation == Surface.ROTATION_0
							|| rotation == Surface.ROTATION_90) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
				break;
			}
		} else {
			// Before Ice Cream Sandwich only the two basic orientations are used; any
			// configuration other than portrait locks landscape.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * Gives orientation back to the system by clearing whatever lock fijarPantalla requested.
	 */
	public static void liberarPantalla(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Shows the stop-info layout as the view of a long toast centred vertically. It also rebinds
	 * imb_actualizar to the button in that toast view. Any exception is logged under UTIL and
	 * nothing is shown.
	 */
	public void displayToast(String message, String title, Activity a, Context context) {
		
		try {
			View myViewLayout = LayoutInflater.from(a).inflate(R.layout.dialog_info_parada, null);
			TextView tv_title = (TextView) myViewLayout.findViewById(R.id.dialog_info_parada_title);
			TextView tv_text = (TextView) myViewLayout.findViewById(R.id.dialog_info_parada_text);
			ImageButton imb_cerrar = (ImageButton) myViewLayout.findViewById(R.id.dialog_info_parada_close);
			ImageButton button = (ImageButton) myViewLayout.findViewById(R.id.dialog_info_boton_favoritos);
			ImageButton button1 = (ImageButton) myViewLayout.findViewById(R.id.dialog_info_boton_compartir);
			imb_actualizar = (ImageButton) myViewLayout.findViewById(R.id.dialog_info_parada_boton_actualizar);

			// An empty title falls back to the app name. A null title throws, and the catch below
			// logs it.
			if (title.equals("")) {
				CharSequence chtitle = a.getResources().getString(R.string.app_name);
				tv_title.setText(chtitle);
			} else {
				tv_title.setText(title);
			}

			imb_cerrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
				}
			});

			tv_text.setText(message);

			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(myViewLayout);
			toast.show();
		} catch (Exception e) {
			Log.i("UTIL", ""+e.getMessage());
		}
		
	}
  

	/**
	 * Builds the stop-info dialog but does not show it; the caller calls show(). The views it
	 * binds go into static and instance fields that the refresh task reads later.
	 */
	public Dialog showDialog(String message, String title, final Context context, final int proceso) {
		proceso_muestra_arribo = proceso;

		customDialog = new Dialog(context, R.style.PauseDialog);

		customDialog.setContentView(R.layout.dialog_info_parada);
		customDialog.setTitle(context.getResources().getString(R.string.proximos_arribos_1));

		tv_title = (TextView) customDialog.findViewById(R.id.dialog_info_parada_title);
		tv_text = (TextView) customDialog.findViewById(R.id.dialog_info_parada_text);
		ImageButton imb_cerrar = (ImageButton) customDialog.findViewById(R.id.dialog_info_parada_close);
		ImageButton imb_fav = (ImageButton) customDialog.findViewById(R.id.dialog_info_boton_favoritos);
		ImageButton imb_com = (ImageButton) customDialog.findViewById(R.id.dialog_info_boton_compartir);
		imb_actualizar = (ImageButton) customDialog.findViewById(R.id.dialog_info_parada_boton_actualizar);
		imb_sonido = (ImageButton) customDialog.findViewById(R.id.dialog_info_parada_bboton_sonido);

		pb_cargando = (ProgressBar) customDialog.findViewById(R.id.pb_cargando);

		tv_title.setText(title);
		tv_text.setText(message);

		// Dismisses the dialog and silences playback; finish() on this Util is wrapped so any
		// exception it raises is ignored.
		imb_cerrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
				try {
					ListaFavoritos.silenciar();

					finish();
				} catch (Exception e) {
				}
			}
		});

		// The dialog is dismissed first, but the text to share is read afterwards from the static
		// views, which keep their text after dismissal. Title and body are joined with a newline.
		imb_com.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Compartir
				try {
					ListaFavoritos.silenciar();
					customDialog.dismiss();
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}

				String shareBody = tv_text.getText().toString();
				String title = tv_title.getText().toString();
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + shareBody);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The chooser is started from mContext, which need not be an Activity, so it
				// carries FLAG_ACTIVITY_NEW_TASK.
				Intent i = Intent.createChooser(sendIntent, context.getResources()
						.getString(R.string.seleccione_aplicacion));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		});
		// Opens the name dialog in add mode before closing this one. The stop data is read from
		// Main only when Agregar is pressed.
		imb_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Agregar favoritos
				Dialog dialogAgregarNombre = dialogAgregarNombre(context, Util.PROCESO_AGREGAR_FAVORITOS, null);
				dialogAgregarNombre.show();
				customDialog.dismiss();

			}
		});

		// Reads the stop and line held in Main at click time, not values captured when the dialog
		// was built, and runs the query off the UI thread through TareaSegundoPlano.
		imb_actualizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String identificadorParada = Main.paradatmp.get_identificador();
				String descripcionLinea = Main.seleccion_descripcionLinea;
				ListaFavoritos.silenciar();
				new TareaSegundoPlano(descripcionLinea, identificadorParada, context).execute();
			}
		});

		imb_sonido.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switches the icon to muted and silences playback; this listener has no path back
				// to sound on.
				imb_sonido.setImageResource(R.drawable.sonido_off_60);
				ListaFavoritos.silenciar();
			}
		});

		// Unknown codes and PROCESO_MUESTRAPARADA leave every button visible. Both favorites cases
		// hide the add button and pin the progress bar and refresh button to the left edge; the
		// voice case also makes the sound button visible.
		switch (proceso) {
		case PROCESO_MUESTRAPARADA:

			break;
		case Util.PROCESO_MUESTRAPARADA_PARADA_INEXISTENTE:
			imb_fav.setVisibility(View.GONE);
			imb_com.setVisibility(View.GONE);
			imb_actualizar.setVisibility(View.GONE);
			break;
		case PROCESO_MUESTRAPARADA_DESDE_FAVORITOS:
			imb_fav.setVisibility(View.GONE);
			RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) pb_cargando
					.getLayoutParams();
			l1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			pb_cargando.setLayoutParams(l1);
			RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) imb_actualizar
					.getLayoutParams();
			l2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imb_actualizar.setLayoutParams(l2);
			break;

		case Util.PROCESO_MUESTRAPARADA_DESDE_FAVORITOS_VOZ:
			imb_fav.setVisibility(View.GONE);
			RelativeLayout.LayoutParams l1xx = (RelativeLayout.LayoutParams) pb_cargando
					.getLayoutParams();
			l1xx.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			pb_cargando.setLayoutParams(l1xx);
			RelativeLayout.LayoutParams l2xx = (RelativeLayout.LayoutParams) imb_actualizar
					.getLayoutParams();
			l2xx.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imb_actualizar.setLayoutParams(l2xx);
			imb_sonido.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		return customDialog;
	}

	/**
	 * Envia un intento broadcast con el mensaje bajo la clave indicada.
	 * @param message: Mensaje a enviar.
	 * @param Key: Seguido debe completarse la clave
	 * @param action: Acción que identificará al broadcast
	 */
	private static void enviarComandosPS(String message, String Key, String action, Context context) {

		String comandoEnvio = message;

		try {
			// Sends one broadcast whose action is the given string and whose only extra is message
			// under Key. Failures are printed and not rethrown.
			intentBro = new Intent(action);

			intentBro.putExtra(Key, comandoEnvio);

			context.sendBroadcast(intentBro);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Asks the server for arrivals at one stop: for every line when buscaTodos is true, otherwise
	 * for descripcionLinea only. buscaTodos must not be null, because it is unboxed before the
	 * try. Returns null when the reply lacks "//" or the connectivity check fails (a toast is
	 * shown then), and also on any exception.
	 */
	public String[] ObtenerArribos(String identificadorParada, String descripcionLinea, Context contex,
			Boolean buscaTodos) {

		String resultadoArribo;

		Controlador recup_datos = new Controlador(contex);
		String UserId = LoadPreferences(Util.KEY_USERID, "", contex);

		Vector<String> nombre = new Vector<String>();
		Vector<String> contenido = new Vector<String>();
		String[] arriboParadas = null;

		// nombre and contenido are parallel: the entry at each index of nombre names the value at
		// the same index of contenido.
		nombre.addElement("funcion");
		if (buscaTodos) {
			contenido.addElement("ArriboParada");
		} else {
			contenido.addElement("ArriboParadaLinea");
		}

		nombre.addElement("userId");
		contenido.addElement(UserId);

		nombre.addElement("identificadorParada");
		contenido.addElement(identificadorParada);

		nombre.addElement("descripcionLinea");
		contenido.addElement(descripcionLinea);

		try {

			// The request is sent before the connectivity check; the check only decides whether
			// the reply is parsed. Because && binds tighter than ||, it passes with 3G and a
			// signal level above 9, or whenever checkInternetConnection is true.
			resultadoArribo = recup_datos.comunicacionConServidor(nombre, contenido);

			// Verifica que haya conexion: 3G con buena señal o acceso a internet
			if (EstadoTelefono.var_conexion3g && (EstadoTelefono.var_intSignalLevel > 9)
					|| EstadoTelefono.checkInternetConnection(contex)) {
				// Example: the reply "A//B <!DOCTYPE html>" gives ["A", "B"]. A reply without "//"
				// leaves the result null.
				if(resultadoArribo.contains("//")){
					// Keeps only the text before the "<!DOCTYPE" marker; if the marker is absent
					// indexOf gives -1, substring throws, the catch prints it and the method
					// returns null.
					arriboParadas = resultadoArribo.substring(0, resultadoArribo.indexOf("<!DOCTYPE")).trim().split("//");
					
					// The "line not at this stop" text is replaced by the no-schedules text only
					// while Main.isPantallaLinea is set.
					if (arriboParadas[0].contains(contex
							.getString(R.string.l_nea_inexistente_en_esta_parada))
							&& Main.isPantallaLinea) {
						arriboParadas[0] = contex.getResources().getString(R.string.no_hay_horarios);
					}
				}
			} else {
				Toast.makeText(contex, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arriboParadas;

	}
	
	/**
	 * Builds the same request and parses the reply the same way as ObtenerArribos, except that
	 * userId comes from the caller instead of the stored KEY_USERID preference.
	 */
	public String[] ObtenerArribosAccesoDirecto(String userId,String identificadorParada, String descripcionLinea, Context contex,
			Boolean buscaTodos) {

		String resultadoArribo;

		Controlador recup_datos = new Controlador(contex);

		Vector<String> nombre = new Vector<String>();
		Vector<String> contenido = new Vector<String>();
		String[] arriboParadas = null;

		nombre.addElement("funcion");
		if (buscaTodos) {
			contenido.addElement("ArriboParada");
		} else {
			contenido.addElement("ArriboParadaLinea");
		}

		nombre.addElement("userId");
		contenido.addElement(userId);

		nombre.addElement("identificadorParada");
		contenido.addElement(identificadorParada);

		nombre.addElement("descripcionLinea");
		contenido.addElement(descripcionLinea);

		try {

			resultadoArribo = recup_datos.comunicacionConServidor(nombre, contenido);

			// Verifica que haya conexion: 3G con buena señal o acceso a internet
			if (EstadoTelefono.var_conexion3g && (EstadoTelefono.var_intSignalLevel > 9)
					|| EstadoTelefono.checkInternetConnection(contex)) {

				if(resultadoArribo.contains("//")){
					arriboParadas = resultadoArribo.substring(0, resultadoArribo.indexOf("<!DOCTYPE")).trim().split("//");
					
					if (arriboParadas[0].contains(contex
							.getString(R.string.l_nea_inexistente_en_esta_parada))
							&& Main.isPantallaLinea) {
						arriboParadas[0] = contex.getResources().getString(R.string.no_hay_horarios);
					}
				}
			} else {
				
				Toast.makeText(contex, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arriboParadas;

	}

	/**
	 * Fetches the flags of one line group. Returns the split reply, and fills
	 * Actividad.ArrayList_banderas with one Bandera per entry after the status element.
	 */
	public static String[] RecuperarBanderaPorLinea(String codLinea, Context contex) {

		String resultadoBanderas;
		// The list is replaced before the request, so a failure never leaves the previous line's
		// flags.
		Actividad.ArrayList_banderas = new ArrayList<Bandera>();

		Controlador recup_datos = new Controlador(contex);

		LoadPreferences(Util.KEY_USERID, "", contex);

		Vector<String> nombre = new Vector<String>();
		Vector<String> contenido = new Vector<String>();
		String[] banderasPorLinea = null;

		nombre.addElement("funcion");
		contenido.addElement("Banderas");

		nombre.addElement("codigoLineaGrupo");
		contenido.addElement(codLinea);

		try {

			resultadoBanderas = recup_datos.comunicacionConServidor(nombre, contenido);
			
			// Only a reply that starts with the status "0|" is parsed. A reply shorter than two
			// characters makes substring throw, and the method returns null.
			if (resultadoBanderas.substring(0, 2).equals("0|")) {
				String aux1 = resultadoBanderas.substring(0,
						resultadoBanderas.indexOf("<!DOCTYPE")).trim();

				// Turning "|" into "//" lets one split handle both separators. Example:
				// "0|10;Ida|11;Vuelta" becomes ["0", "10;Ida", "11;Vuelta"], which yields
				// Bandera(10, "Ida") and Bandera(11, "Vuelta").
				aux1 = aux1.replace("|", "//");
				
				banderasPorLinea = aux1.split("//");

				if (banderasPorLinea[0].contains(contex
						.getString(R.string.l_nea_inexistente_en_esta_parada))
						&& Main.isPantallaLinea) {
					banderasPorLinea[0] = mContext.getResources().getString(R.string.no_hay_horarios);
				} else {
					// Starts at 1 to skip the status element. Each later element must be
					// "code;description" with an integer code.
					int i = 1;
					while (i < banderasPorLinea.length) {

						String[] auxsplit = banderasPorLinea[i].split(";");
						
						String aux_codigo = auxsplit[0];
						String aux_desc = auxsplit[1];

						// A code that is not an integer throws NumberFormatException, which the
						// catch below takes. Flags added before it stay in the list, and the split
						// array is still returned.
						int codigo = Integer.parseInt(aux_codigo);
						
						Bandera b = new Bandera(codigo, aux_desc);
						Actividad.ArrayList_banderas.add(b);

						i++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return banderasPorLinea;

	}

	/**
	 * Fetches the points of one flag's route on a line and loads them into
	 * Actividad.ArrayList_path_b1 through Procesa_recorrido. The split array is returned whatever
	 * Procesa_recorrido reports.
	 */
	public static String[] RecuperarRecorridoPorLineaYBandera(String codLinea, String codBandera,
			Context contex) {

		String resultadoReccorrido;

		Controlador recup_datos = new Controlador(contex);

		Vector<String> nombre = new Vector<String>();
		Vector<String> contenido = new Vector<String>();
		String[] puntosRecorrido = null;

		nombre.addElement("funcion");
		contenido.addElement("RecorridoBandera");

		nombre.addElement("codigoLineaGrupo");
		contenido.addElement(codLinea);

		nombre.addElement("codigoBandera");
		contenido.addElement(codBandera);
		try {
			resultadoReccorrido = recup_datos.comunicacionConServidor(nombre, contenido);

			// If the reply lacks "<!DOCTYPE" or "#", indexOf gives -1 and substring throws. The
			// catch prints it and null is returned.
			if (resultadoReccorrido.substring(0, 2).equals("0|")) {
				resultadoReccorrido.substring(0, resultadoReccorrido.indexOf("<!DOCTYPE")).trim();

				// The points are the text before the first "#", with "|" turned into "//" before
				// the split, so element 0 holds the status "0".
				puntosRecorrido = resultadoReccorrido.substring(0, resultadoReccorrido.indexOf("#"))
						.trim().replace("|", "//").split("//");

				Procesa_recorrido(puntosRecorrido);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return puntosRecorrido;

	}

	/**
	 * Builds the dialog that asks for a favorite's name and returns it unshown. The add handler
	 * saves the stop currently held in Main.paradatmp under that name, then offers a shortcut.
	 */
	public Dialog dialogAgregarNombre(final Context context, int proceso, final Favoritos f) {

		customDialogNombre = new Dialog(context);
		customDialogNombre.setContentView(R.layout.dialog_nombre_favorito);
		customDialogNombre.setTitle(context.getResources().getString(R.string.title_dialog_agregar_nombre));

		final EditText txt_nombre = (EditText) customDialogNombre.findViewById(R.id.editText1);

		// A single-line field that scrolls instead of growing when the name is long.
		txt_nombre.setScroller(new Scroller(context));
		txt_nombre.setMaxLines(1);
		txt_nombre.setSingleLine();
		txt_nombre.setVerticalScrollBarEnabled(true);
		txt_nombre.setMovementMethod(new ScrollingMovementMethod());

		// In modify mode f must be non-null, because its name is read here.
		if (proceso == PROCESO_MODIFICAR_FAVORITOS) {
			// Carga el nombre actual del favorito
			txt_nombre.setText(f.get_nombre().toString());
		}

		Button botAgregar = (Button) customDialogNombre.findViewById(R.id.buttonAgregar);
		Button botCancelar = (Button) customDialogNombre.findViewById(R.id.buttonCancelar);

		botAgregar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Initialises the shared DatabaseManager with mContext and keeps it in the static
				// manager that agregarAccesoDirecto uses later.
				DatabaseManager.init(mContext);
				manager = DatabaseManager.getInstance();

				int _idFavorito = 0;
				int _codigoLinea = Main.paradatmp.get_codigoLinea();
				int _codigoBandera = 0;
				int _codigoParada = Main.paradatmp.get_codigo();
				String _descripcionBandera = "";
				String _descripcionLinea = Main.seleccion_descripcionLinea;
				String _identificador = Main.paradatmp.get_identificador();
				String _latitud = "";
				String _longitud = "";
				Main.paradatmp.get_descripcion();
				String _rutaFoto = "";

				String _calle = Main.paradatmp.get_nombreCalle();
				String _interseccion = Main.paradatmp.get_interseccionCalle();
				// Example: "  casa  " is stored as "CASA". The name is also kept in nombreFav for
				// the shortcut label.
				String _nombre = txt_nombre.getText().toString().trim().toUpperCase();
				nombreFav = _nombre;

				// An empty name shows a toast and leaves the dialog open for another try.
				if ((nombreFav.length() == 0) || (nombreFav.equals(""))) {
					Toast.makeText(context, R.string.ingresar_nombre_favorita, Toast.LENGTH_SHORT)
							.show();
				} else {
					switch (proceso) {
					case PROCESO_AGREGAR_FAVORITOS:
						int resul = manager.VerificarExistenciaFavorito(_codigoLinea, _identificador,
								_nombre);

						// 0 adds the favorite; 1 keeps the dialog open so another name can be
						// typed; 2 closes it because the stop is already saved; any other result
						// does nothing.
						switch (resul) {
						case 0:
							// The id, flag code, flag description, coordinates and photo path are
							// zero or empty. The line, stop, street, intersection and name come
							// from Main and the typed text.
							Favoritos favLocal = new Favoritos(_idFavorito, _codigoLinea,
									_codigoBandera, _codigoParada, _descripcionBandera,
									_descripcionLinea, _identificador, _latitud, _longitud,
									_rutaFoto, _calle, _interseccion, _nombre);

							manager.agregarFavoritos(favLocal);

							Toast.makeText(context, R.string.se_agrega_parada_a_fav, Toast.LENGTH_LONG)
									.show();
							// Broadcasts CLOSE under both the action and the extra key
							// SELECCIONPARADA, so receivers registered for that action can react.
							enviarComandosPS("CLOSE", "SELECCIONPARADA", "SELECCIONPARADA", context);
							// Pregunta si desea crear un acceso directo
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
					case PROCESO_MODIFICAR_FAVORITOS:

						break;
					}
				}
			}
		});

		botCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses; finish() on this Util is wrapped so any exception it raises is
				// ignored.
				customDialogNombre.dismiss();
				try {
					finish();
				} catch (Exception e) {
				}
			}
		});

		return customDialogNombre;
	}
	
	/**
	 * Asks whether to add a home-screen shortcut for the current stop, in a dialog that back and
	 * outside touches cannot cancel. Uses nombreFav and manager, which the add-favorite handler
	 * sets.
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
					Intent shortcutIntent = new Intent(context.getApplicationContext(),AccesoDirecto.class);
					
					// With NEW_TASK and CLEAR_TOP, if AccesoDirecto is already running in the
					// task, the activities above it are closed.
					shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					String userId = LoadPreferences(Util.KEY_USERID, "", mContext);

					// The extras carry the favorite name, stop, line, stored user id, and the line
					// group code that manager looks up from the line description.
					Bundle b = new Bundle();
					b.putString("nombreFav", nombreFav);
					b.putString("id", identificadorParada);
					b.putString("linea", descripcioLinea);
					b.putString("userId", userId);
					b.putInt("codigoLineaGrupo", manager.recuperarCodLineaPorDescripcion(descripcioLinea));

					// Street and intersection are sent only when both are non-empty; a null value
					// would throw here.
					if (calle.length() > 0 && interseccion.length() > 0) {
						b.putString("calle", calle);
						b.putString("interseccion", interseccion);
					}
					shortcutIntent.setAction(Intent.ACTION_MAIN);
					shortcutIntent.putExtras(b);
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombreFav);
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
						   Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_acc_directo));
					// The shortcut is requested by broadcasting the launcher's INSTALL_SHORTCUT
					// action with the target intent, the label and the icon resource.
					intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					
					finish();
					try {
						context.getApplicationContext().sendBroadcast(intent);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
		        }
		    });
		    dialogo1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialogo1, int id) {
			        finish();
		        }
		    });
		    dialogo1.show();
		
	}

	/**
	 * Rebuilds Actividad.ArrayList_path_b1 from a split route reply. The list is replaced even
	 * when the array has no points after the first element.
	 */
	public static boolean Procesa_recorrido(String[] recorrido) {
		// Separa las coordenadas necesarias
		try {
			double dlat, dlon;

			Actividad.ArrayList_path_b1 = new ArrayList<LatLng>();

			// Starts at 1 because element 0 is the status field left by the split; fields 0 and 1
			// of each entry are read, so each entry must start with latitude, then longitude.
			for (int i = 1; i < recorrido.length; i = i+1) {
				String[] aux_punto = recorrido[i].split(";");
				
				
				
				try {
					// Comma decimals become dots, so "-31,530800" parses to -31.5308. A point
					// whose fields are missing or fail to parse is added as (0, 0) rather than
					// skipped, so the list keeps one entry per input element after the first.
					dlat = Double.parseDouble((aux_punto[0]).replace(",", "."));
					dlon = Double.parseDouble((aux_punto[1]).replace(",", "."));
				}catch (Exception e) {
					System.out.println("Error -> " + e.getMessage());
					dlat = 0;
					dlon = 0;
				}
				
				
				
				LatLng larlng = new LatLng(dlat, dlon);
				Actividad.ArrayList_path_b1.add(larlng);
			}
			
		}

		catch (Exception e) {
			e.printStackTrace();
			// Returns false only when something outside the inner try fails, such as a null array;
			// by then the list has already been replaced.
			return false;
		}
		return true;
	}

	/**
	 * Repairs text in which an accented vowel or ñ arrived as the two characters its UTF-8 bytes
	 * give when read one byte per character. Each such pair is replaced by the single letter; only
	 * the lower-case letters listed are handled, and none of the patterns contains regex
	 * metacharacters.
	 */
	public static String formatCharacteres(String cadena) {
		if (cadena.contains("Ã¡")) {
			cadena = cadena.replaceAll("Ã¡", "á");
		}
		if (cadena.contains("Ã©")) {
			cadena = cadena.replaceAll("Ã©", "é");
		}
		if (cadena.contains("\u00c3\u00ad")) {
			cadena = cadena.replaceAll("\u00c3\u00ad", "\u00ed");
		}
		if (cadena.contains("Ã³")) {
			cadena = cadena.replaceAll("Ã³", "ó");
		}
		if (cadena.contains("Ãº")) {
			cadena = cadena.replaceAll("Ãº", "ú");
		}
		if (cadena.contains("Ã±")) {
			cadena = cadena.replaceAll("Ã±", "ñ");
		}
		return cadena;
	}

	/**
	 * Returns the milliseconds left before another query is allowed, or 0 once
	 * TIEMPO_ESPERA_ENTRE_CONSULTA has passed. Example: last query stored at 1000 and now 3000
	 * gives a gap of 2000, so 3000 is returned. A missing key reads as "0" and gives 0; a
	 * non-numeric value makes parseLong throw to the caller.
	 */
	public static long tiempoRestanteParaConsultar(Context context){
		String fechaHoraUltConsulta = Util.LoadPreferences(Util.KEY_FECHAHORAULTCONSULT, "0",
				context);
		long lFechaHoraUltConsulta = Long.parseLong(fechaHoraUltConsulta);
		long fechaAltual = System.currentTimeMillis();
		long difEntreActualYUlt = fechaAltual - lFechaHoraUltConsulta;
		
		long tiempoRestantanteCond = 0;
		
		if (difEntreActualYUlt >= TIEMPO_ESPERA_ENTRE_CONSULTA) {
			Log.e("TESTER", "Return: 0");
			tiempoRestantanteCond = 0;
		} else {
			// A stored time later than now makes the gap negative, so the result exceeds the wait.
			tiempoRestantanteCond = TIEMPO_ESPERA_ENTRE_CONSULTA - difEntreActualYUlt;
		}
		return tiempoRestantanteCond;
	}
	
	
	
	/**
	 * Refreshes arrivals for the dialog built by showDialog. The outer Util's pb_cargando and
	 * imb_actualizar and the static tv_text must already be bound, or the UI callbacks throw.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		private String descripcionLinea;
		private String identificadorParada;
		private Context ctx;
		/**
		 * proceso starts at -1 and stays there when the reply is null or empty; onPostExecute
		 * reports that as no connection.
		 */
		int proceso = -1;
		boolean procesado = true;

		public TareaSegundoPlano(String descripcionLinea, String identificadorParada, Context ctx) {
			this.descripcionLinea = descripcionLinea;
			this.identificadorParada = identificadorParada;
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the query: shows the spinner, then hides and disables
			// refresh so it cannot be pressed again until the task ends.
			if (pb_cargando.getVisibility() == View.GONE) {
				pb_cargando.setVisibility(View.VISIBLE);
			}

			if (imb_actualizar.getVisibility() == View.VISIBLE) {
				imb_actualizar.setVisibility(View.GONE);
			}
			imb_actualizar.setEnabled(false);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (descripcionLinea.equals("TODOS")) {
					arriboActualizado = ObtenerArribos(this.identificadorParada,
							this.descripcionLinea, this.ctx, true);
				} else {
					arriboActualizado = ObtenerArribos(this.identificadorParada,
							this.descripcionLinea, this.ctx, false);
				}

				if ((arriboActualizado != null) && (arriboActualizado.length > 0)) {

					// The first element sets the code: "0|0" gives -5, an unknown stop gives
					// PROCESO_MUESTRAPARADA_PARADA_INEXISTENTE, a line not at the stop gives -3,
					// no data or an error gives -4, and anything else gives 0. Each matched server
					// text is replaced by its localized string.
					if (arriboActualizado[0].equals("0|0")) {
						proceso = -5;
					} else if (arriboActualizado[0].equals("Parada inexistente")) {
						arriboActualizado[0] = ctx.getResources().getString(R.string.parada_inexistente);
						proceso = Util.PROCESO_MUESTRAPARADA_PARADA_INEXISTENTE;
					} else if (arriboActualizado[0].equals("Linea inexistente en esta parada")) {
						arriboActualizado[0] = ctx.getResources().getString(
								R.string.l_nea_inexistente_en_esta_parada);
						proceso = -3;
					} else if (arriboActualizado[0].equals("Sin datos disponibles para esta parada")) {

						arriboActualizado[0] = ctx.getResources().getString(
								R.string.no_existen_proximos_arribos);
						proceso = -4;
					} else if (arriboActualizado[0].contains("1|Error")) {
						arriboActualizado[0] = ctx.getResources().getString(
								R.string.no_se_puede_realizar_consulta);
						proceso = -4;
					} else {

						proceso = 0;

					}
				}

			} catch (Exception e) {
				// Any exception, including one thrown during the classification, is shown as wrong
				// data.
				procesado = false;
				proceso = -5;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread after the query and restores the spinner and the refresh
			// button before writing the text.
			if (pb_cargando.getVisibility() == View.VISIBLE) {
				pb_cargando.setVisibility(View.GONE);
			}

			if (imb_actualizar.getVisibility() == View.GONE) {
				imb_actualizar.setVisibility(View.VISIBLE);
			}

			imb_actualizar.setEnabled(true);

			// -1 and -5 show fixed messages. The unknown-stop case shows only the first element;
			// -3, -4 and 0 fall to the default and list every element.
			if (proceso == -1) { // No hay conexion
				tv_text.setText(R.string.mensajenoexisteconexion);
			} else if (proceso == -5) { // Datos erroneos
				tv_text.setText(R.string.mensajedatoserroneos);
			} else {

				switch (proceso) {
				case Util.PROCESO_MUESTRAPARADA_PARADA_INEXISTENTE: // Parada
																			// Inexistente

					tv_text.setText(arriboActualizado[0]);
					break;
				default:
					// Example: ["12 min", "25 min"] becomes a leading newline, then "12 min" and
					// "25 min", each followed by a newline.
					msjArriboAcualizado = new StringBuilder();
					msjArriboAcualizado.append("\n");
					for (int i = 0; i < arriboActualizado.length; i++) {
						msjArriboAcualizado.append(arriboActualizado[i]);
						msjArriboAcualizado.append("\n");
					}
					tv_text.setText(msjArriboAcualizado);
					break;
				}
			}
		}
	}

}
