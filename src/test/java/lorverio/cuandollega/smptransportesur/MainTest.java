package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void reiniciar() throws Exception {
		Dispositivo.reiniciar();
	}

	@Test
	public void primeroLaPresentacionYDespuesElInicioConSusCuatroBotonesYElMenu() {
		Intent lanzador = Dispositivo.app().getPackageManager().getLaunchIntentForPackage(Dispositivo.app().getPackageName());
		ActivityController<Main> primera = Robolectric.buildActivity(Main.class, lanzador).setup();
		assertTrue(primera.get().isFinishing());
		Dispositivo.siguiente(SplashScreenActivity.class);
		Dispositivo.adelantar(SplashScreenActivity.DURACION_SPLASH);
		Main inicio = Dispositivo.siguiente(Main.class);

		assertFalse(inicio.isFinishing());
		for (int id : new int[] { R.id.main_linearLayaut_btn_linea, R.id.main_linearLayaut_btn_parada,
				R.id.main_linearLayaut_btn_favoritas, R.id.main_linearLayaut_btn_paradasCercanas }) {
			assertEquals(View.VISIBLE, inicio.findViewById(id).getVisibility());
		}
		DrawerLayout cajon = inicio.findViewById(R.id.drawer);
		NavigationView menu = inicio.findViewById(R.id.navigation_view);
		cajon.openDrawer(menu);
		assertTrue(menu.getMenu().findItem(R.id.main_linearLayaut_configuracion).isVisible());
		// Util.TWITTER está apagado: la entrada que abre TwitterActivity no se ve.
		assertFalse(menu.getMenu().findItem(R.id.main_linearLayaut_btn_novedades).isVisible());
		menu.getMenu().performIdentifierAction(R.id.main_linearLayaut_acercade, 0);
		assertNotNull(shadowOf(inicio).getNextStartedActivity());
	}
}
