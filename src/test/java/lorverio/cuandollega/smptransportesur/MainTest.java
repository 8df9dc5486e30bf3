/*
 * Checks start-up and the data loaded on it. Launching Main from the launcher finishes it and
 * opens SplashScreenActivity, which reopens Main once the looper clock passes DURACION_SPLASH; the
 * second Main shows its tiles and drawer menu. Other tests wait for three lines to reach the
 * database and today's weather to appear, feed a local page to recuperaryGuardarClima, and expect
 * a server toast for entity 99.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void reiniciar() throws Exception {
		Dispositivo.reiniciar();
	}

	@Test
	public void primeroLaPresentacionYDespuesElInicioConSusCuatroBotonesYElMenu() {
		// The launcher intent matters: the first Main built with it finishes itself and hands over
		// to the splash screen.
		Intent lanzador = Dispositivo.app().getPackageManager().getLaunchIntentForPackage(Dispositivo.app().getPackageName());
		ActivityController<Main> primera = Robolectric.buildActivity(Main.class, lanzador).setup();
		assertTrue(primera.get().isFinishing());
		Dispositivo.siguiente(SplashScreenActivity.class);
		// Advancing the main looper by the splash duration runs its delayed start of the second
		// Main.
		Dispositivo.adelantar(SplashScreenActivity.DURACION_SPLASH);
		Main inicio = Dispositivo.siguiente(Main.class);

		assertFalse(inicio.isFinishing());
		for (int id : new int[] { R.id.main_linearLayaut_btn_linea, R.id.main_linearLayaut_btn_parada,
				R.id.main_linearLayaut_btn_favoritas, R.id.main_linearLayaut_btn_paradasCercanas }) {
			assertEquals(View.VISIBLE, inicio.findViewById(id).getVisibility());
		}
		DrawerLayout cajon = inicio.findViewById(R.id.drawer);
		NavigationView menu = inicio.findViewById(R.id.navigation_view);
		// The drawer is opened before reading which menu items are visible.
		cajon.openDrawer(menu);
		assertTrue(menu.getMenu().findItem(R.id.main_linearLayaut_configuracion).isVisible());
		// Util.TWITTER está apagado: la entrada que abre TwitterActivity no se ve.
		assertFalse(menu.getMenu().findItem(R.id.main_linearLayaut_btn_novedades).isVisible());
		// Triggers the "acerca de" entry as a tap would; the test only checks that some screen was
		// requested.
		menu.getMenu().performIdentifierAction(R.id.main_linearLayaut_acercade, 0);
		assertNotNull(shadowOf(inicio).getNextStartedActivity());
	}

	@Test
	public void elInicioGuardaLasLineasDelServidorYMuestraElClimaDeHoy() throws Exception {
		Main inicio = Dispositivo.abrirInicio();
		// Lines and weather load asynchronously, so esperar polls for both: three stored lines and
		// the weather row visible.
		Dispositivo.esperar(() -> DatabaseManager.getInstance().recuperarTodasLineas().size() == 3
				&& inicio.findViewById(R.id.main_tableRoClima).getVisibility() == View.VISIBLE);
		List<String> lineas = new ArrayList<String>();
		for (Linea linea : DatabaseManager.getInstance().recuperarTodasLineas()) {
			lineas.add(linea.get_codigo() + " " + linea.get_descripcion());
		}
		// Sorted so the check does not depend on the order the database returns lines in.
		Collections.sort(lineas);
		assertEquals(Arrays.asList("11 101", "12 102", "13 103"), lineas);

		String[] hoy = null;
		// Finds today's weather line in stubs/server/datos.txt by "clima;" plus the ISO weekday, 1
		// for Monday to 7 for Sunday; the last match wins, and with none hoy stays null and the
		// assertions below throw.
		for (String renglon : Files.readAllLines(Paths.get("stubs/server/datos.txt"))) {
			if (renglon.startsWith("clima;" + LocalDate.now().getDayOfWeek().getValue() + ";")) {
				hoy = renglon.split(";");
			}
		}
		// Fields 3 and 4 are shown with a degree sign; field 2 is stored as CLIMA.
		assertEquals(hoy[3] + "\u00baC", ((TextView) inicio.findViewById(R.id.clima_max)).getText().toString());
		assertEquals(hoy[4] + "\u00baC", ((TextView) inicio.findViewById(R.id.clima_min)).getText().toString());
		assertEquals(hoy[2], inicio.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("CLIMA", ""));
		assertNotNull(inicio.findViewById(R.id.imageViewClima).getBackground());

		// Al girar, la pantalla se rehace con el clima a la vista y sin el botón de noticias.
		inicio.onConfigurationChanged(inicio.getResources().getConfiguration());
		assertEquals(View.VISIBLE, inicio.findViewById(R.id.main_tableRoClima).getVisibility());
		assertEquals(hoy[3] + "\u00baC", ((TextView) inicio.findViewById(R.id.clima_max)).getText().toString());
		assertEquals(View.GONE, inicio.findViewById(R.id.rssconfig2).getVisibility());

		// Una página cuyas temperaturas no traen el signo de grado también se guarda.
		Path pagina = Files.createTempFile("clima", ".xml");
		// Only the third description carries the temperatures, and they lack a degree sign.
		Files.write(pagina, Arrays.asList("<rss>", "<description>Pronostico</description>", "<description>Actualizado</description>",
				"<description>18/12: Lluvia Max: 17C - Min: 11C.--- </description>", "</rss>"));
		String feed = Util.URL_CLIMA_CIUDAD;
		// Util.URL_CLIMA_CIUDAD is static, so the finally block restores it for later tests even
		// if the call throws.
		Util.URL_CLIMA_CIUDAD = pagina.toUri().toString();
		try {
			// Called directly and synchronously; true means the weather was stored.
			assertTrue(inicio.recuperaryGuardarClima());
		} finally {
			Util.URL_CLIMA_CIUDAD = feed;
		}
		// The temperatures are stored as written, 17C and 11C, with no degree sign added.
		assertEquals("17C", inicio.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("MAXIMA", ""));
		assertEquals("11C", inicio.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("MINIMA", ""));
	}

	@Test
	public void unaRespuestaMenosUnoAlActualizarLasLineasMuestraElMensajeDelServidor() throws Exception {
		// Un arranque posterior (la limpieza inicial ya se hizo) con una entidad que el servidor no tiene.
		Util.SavePreferences("LIMPIEZADB", "false", Dispositivo.app());
		Dispositivo.app().getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putInt("entidad", 99).commit();
		Dispositivo.abrirInicio();
		// The update runs in the background, so the toast is polled for instead of read once.
		Dispositivo.esperar(() -> "No existen lineas para la entidad 99".equals(ShadowToast.getTextOfLatestToast()));
	}
}
