package lorverio.cuandollega.smptransportesur.clases;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import lorverio.cuandollega.smptransportesur.R;

import java.util.ArrayList;

/**
* Base AppCompat activity, the counterpart of ListaActividad for screens with a Toolbar and a
* drawer. It also holds the banderas and the route points that Util loads for the whole process.
*/
public class Actividad extends AppCompatActivity {

	public static NotificationManager mNM;
	// banderas de la linea consultada (Util.RecuperarBanderaPorLinea)
	public static ArrayList<Bandera> ArrayList_banderas;
	// puntos del recorrido consultado (Util.Procesa_recorrido)
	public static ArrayList<LatLng> ArrayList_path_b1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Locks the screen to its current orientation, reversed variants included, so a rotation
	 * during a task does not recreate the activity; undo with liberarPantalla.
	 */
	public void fijarPantalla(){
		Util.fijarPantalla(this);
	}

	/**
	 * Lets the system choose orientation again after fijarPantalla.
	 */
	public void liberarPantalla(){
		Util.liberarPantalla(this);
	}

	/**
	 * Leaving animation, the same one the other screens play when going back.
	 */
	public void viewExit(){
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

}
