package lorverio.cuandollega.smptransportesur;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash shown at most every ten minutes. Main has already saved "FechaSplash" and closed
 * itself, so after a moment this opens Main again, which now builds the home screen.
 */
public class SplashScreenActivity extends Activity {

	// tiempo que se muestra la presentacion, en milisegundos
	public static final long DURACION_SPLASH = 2000;

	private final Handler handler = new Handler();

	private final Runnable abrirMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashScreenActivity.this, Main.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		handler.postDelayed(abrirMain, DURACION_SPLASH);
	}

	@Override
	protected void onDestroy() {
		// si el usuario sale antes, no se abre Main
		handler.removeCallbacks(abrirMain);
		super.onDestroy();
	}
}
