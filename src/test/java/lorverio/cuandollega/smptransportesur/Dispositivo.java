package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Ayudas de las pruebas y del arranque: el dispositivo con red y una ubicación, y el paso de una
 * pantalla a la que ella abre, como lo haría el sistema.
 */
public final class Dispositivo {

	private Dispositivo() {
	}

	/**
	 * Robolectric da a cada prueba una aplicación y una base nuevas, pero los únicos ejemplares
	 * (DatabaseManager, Util) siguen apuntando a las de la prueba anterior: se olvidan aquí.
	 */
	public static void reiniciar() throws Exception {
		for (Class<?> clase : new Class<?>[] { DatabaseManager.class, Util.class }) {
			Field unico = clase.getDeclaredField("instance");
			unico.setAccessible(true);
			unico.set(null, null);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Enciende los proveedores de ubicación y deja una posición conocida con la precisión dada. */
	public static void ubicar(double latitud, double longitud, float precision) {
		ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE));
		for (String proveedor : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			gps.setProviderEnabled(proveedor, true);
			Location ubicacion = new Location(proveedor);
			ubicacion.setLatitude(latitud);
			ubicacion.setLongitude(longitud);
			ubicacion.setAccuracy(precision);
			ubicacion.setTime(System.currentTimeMillis());
			gps.setLastKnownLocation(proveedor, ubicacion);
		}
	}

	/** Abre la pantalla que la aplicación pidió por último, y comprueba que sea de la clase dada. */
	public static <T extends Activity> T siguiente(Class<T> clase) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no se abrió " + clase.getSimpleName(), intent);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Deja correr el hilo principal y las tareas de fondo hasta que se cumple la condición. */
	public static void esperar(Callable<Boolean> condicion) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no se cumplió la condición a tiempo");
	}

	/** Adelanta el reloj del hilo principal. */
	public static void adelantar(long milisegundos) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
	}

	/** Abre la pantalla de inicio como la abre el usuario: el lanzador, la presentación y de nuevo Main. */
	public static Main abrirInicio() {
		Intent lanzador = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Robolectric.buildActivity(Main.class, lanzador).setup();
		siguiente(SplashScreenActivity.class);
		adelantar(SplashScreenActivity.DURACION_SPLASH);
		return siguiente(Main.class);
	}

	/** Espera a que la aplicación pida abrir otra pantalla. */
	public static void esperarPantalla() throws Exception {
		esperar(() -> shadowOf(app()).peekNextStartedActivity() != null);
	}
}
