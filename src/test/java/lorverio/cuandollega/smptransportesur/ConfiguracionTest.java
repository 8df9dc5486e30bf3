/*
 * Robolectric tests for the configuration screens, the help presentation and the side menu of
 * Main. Each test starts from Dispositivo.reiniciar(). A test either reaches a screen from Main
 * through Dispositivo.abrirInicio and menu actions, or builds it directly with
 * Robolectric.buildActivity. It then checks the latest toast, the next started intent and whether
 * the screen is finishing. The static helpers elegirEnMenu and elegir drive the navigation drawer
 * and the preference-list dialogs. The commercial-mode test flips the static Util.PARA_COMERCIALES
 * and restores it in a finally block.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.Controlador;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	@Before
	public void reiniciar() throws Exception {
		// Runs before every test. The tests below rely on the device it leaves, for example a
		// working network, which the no-network test has to remove by hand.
		Dispositivo.reiniciar();
	}

	static void elegirEnMenu(Main inicio, int id) {
		NavigationView menu = inicio.findViewById(R.id.navigation_view);
		// Runs the drawer item's action directly through the menu, with flags 0, without opening
		// the drawer.
		menu.getMenu().performIdentifierAction(id, 0);
	}

	@Test
	public void conElMapaElegidoLaConsultaAbreLosArribosEnElMapaSinRecorridos() throws Exception {
		// Places the device at a fixed point so that the nearby-stops list has a row 0 to tap
		// later.
		Dispositivo.ubicar(-34.8501, -58.3701, 20f);
		Main inicio = Dispositivo.abrirInicio();
		elegirEnMenu(inicio, R.id.main_linearLayaut_configuracion);
		ConfiguracionMapa configuracion = Dispositivo.siguiente(ConfiguracionMapa.class);
		CheckBox mapa = configuracion.findViewById(R.id.mapaPref);
		// The map option starts off, so this single click turns it on.
		assertFalse(mapa.isChecked());
		mapa.performClick();
		configuracion.findViewById(R.id.buttonGuardar).performClick();
		assertEquals("Configuración exitosa.", ShadowToast.getTextOfLatestToast());
		// The success toast and the finishing screen together show the choice was saved before the
		// test goes back to Main.
		assertTrue(configuracion.isFinishing());

		inicio.findViewById(R.id.main_linearLayaut_btn_paradasCercanas).performClick();
		Dispositivo.esperarPantalla();
		ListView lista = Dispositivo.siguiente(ListaParadasCercanas.class).findViewById(android.R.id.list);
		// The first nearby stop opens the map screen only because the map option was saved above.
		shadowOf(lista).performItemClick(0);
		Dispositivo.esperarPantalla();
		InfoArriboParadaMapa enMapa = Dispositivo.siguiente(InfoArriboParadaMapa.class);
		// Una parada cercana no tiene línea elegida: el mapa no ofrece sus recorridos.
		assertEquals(View.GONE, enMapa.findViewById(R.id.fbReccoridos).getVisibility());
	}

	/** Elige en la lista de la pantalla la entrada de la posición dada, y en su diálogo la opción. */
	static void elegir(Configuracion configuracion, int posicion, int opcion) throws Exception {
		ListView lista = configuracion.findViewById(android.R.id.list);
		Preference preferencia = (Preference) lista.getAdapter().getItem(posicion);
		// Each preference is enabled only after the previous choice has loaded its options, so the
		// test waits instead of tapping a disabled row.
		Dispositivo.esperar(() -> preferencia.isEnabled());
		shadowOf(lista).performItemClick(posicion);
		// El diálogo se dibuja, se toca la opción y la lista lo cierra en el cuadro siguiente.
		Dispositivo.adelantar(100);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialogo).clickOnItem(opcion);
		Dispositivo.adelantar(100);
		// A closed dialog shows the option was accepted, so a wrong index fails here rather than
		// in a later step.
		assertFalse(dialogo.isShowing());
	}

	@Test
	public void laConfiguracionRegistraAlUsuarioEnSuCiudadYCargaSusLineasAntesDeVolverAlInicio() throws Exception {
		DatabaseManager.init(Dispositivo.app());
		// A stray line stored before configuring. The final assertion expects only 101, 102 and
		// 103, so confirming replaces what was stored.
		DatabaseManager.getInstance().agregarLinea(new Linea(99, "999", "0"));
		Configuracion configuracion = Robolectric.buildActivity(Configuracion.class).setup().get();

		// List positions are 0 country, 1 province, 2 city and 3 confirm, and the second argument
		// is the option inside each dialog.
		elegir(configuracion, 0, 0); // ARGENTINA
		elegir(configuracion, 1, 0); // BUENOS AIRES
		ListPreference ciudad = (ListPreference) configuracion.findPreference("usuario_ciudad");
		Dispositivo.esperar(() -> ciudad.isEnabled());
		assertEquals("LONGCHAMPS, ADROGUE", String.join(", ", ciudad.getEntries()));
		// Option 1 of the city list "LONGCHAMPS, ADROGUE" is ADROGUE.
		elegir(configuracion, 2, 1); // ADROGUE
		Dispositivo.esperar(() -> "ADROGUE".equals(ciudad.getEntry()));
		// Elegir la ciudad no pide las ciudades de la provincia con su código (la 2, SAN LUIS, no tiene).
		assertEquals(2, Main.arrayList_Ciudad.size());

		Preference confirmar = configuracion.findPreference("confirm");
		// Confirm is enabled once a city has been chosen.
		assertTrue(confirmar.isEnabled());
		// Tapping position 3 first shows the chosen-locality toast and then a dialog whose
		// positive button finishes the setup.
		shadowOf((ListView) configuracion.findViewById(android.R.id.list)).performItemClick(3);
		String elegida = Dispositivo.app().getString(R.string.localidad_seleccionada);
		Dispositivo.esperar(() -> elegida.equals(ShadowToast.getTextOfLatestToast()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dispositivo.esperarPantalla();

		Intent inicio = shadowOf(Dispositivo.app()).getNextStartedActivity();
		assertEquals(Main.class.getName(), inicio.getComponent().getClassName());
		assertTrue(configuracion.isFinishing());
		// The stored user id must be a lowercase 8-4-4-4-12 hexadecimal UUID.
		assertTrue(Util.LoadPreferences("KEY_USERID", "", Dispositivo.app())
				.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		ArrayList<String> lineas = new ArrayList<String>();
		for (Linea linea : DatabaseManager.getInstance().recuperarTodasLineas()) {
			lineas.add(linea.get_descripcion());
		}
		assertEquals("[101, 102, 103]", lineas.toString());

		// Un pedido que falla antes de salir no devuelve la respuesta del anterior.
		assertEquals("", Controlador.comunicacionConServidor(new Vector<Object>(Arrays.asList("funcion")),
				new Vector<Object>(Arrays.asList((Object) null))));
	}

	@Test
	public void enModoComercialUnaEntidadQueNoEsNumeroSeRechazaSinGuardar() {
		// A static flag shared by every test, hence the finally block that puts it back to false.
		Util.PARA_COMERCIALES = true;
		try {
			ConfiguracionMapa configuracion = Robolectric.buildActivity(ConfiguracionMapa.class).setup().get();
			((EditText) configuracion.findViewById(R.id.editTextEntidad)).setText("");
			configuracion.findViewById(R.id.buttonGuardar).performClick();
			assertEquals(Dispositivo.app().getString(R.string.mensajedatoserroneos), ShadowToast.getTextOfLatestToast());
			// The screen stays open so the user can correct the value.
			assertFalse(configuracion.isFinishing());
		} finally {
			Util.PARA_COMERCIALES = false;
		}
	}

	@Test
	public void sinRedLaConfiguracionAvisaYSeCierra() {
		ConnectivityManager red = (ConnectivityManager) Dispositivo.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen has nothing to load.
		shadowOf(red).setActiveNetworkInfo(null);
		Configuracion configuracion = Robolectric.buildActivity(Configuracion.class).setup().get();
		// It finishes already during setup, before any user action.
		assertTrue(configuracion.isFinishing());
		assertEquals(Dispositivo.app().getString(R.string.mensajenoexisteconexion), ShadowToast.getTextOfLatestToast());
	}

	static Presentacion presentar(String irA) {
		// The "irA" extra names where the skip button goes: "Main", "Configuracion" or "finish".
		Intent intent = new Intent(Dispositivo.app(), Presentacion.class).putExtra("irA", irA);
		return Robolectric.buildActivity(Presentacion.class, intent).setup().get();
	}

	@Test
	public void laAyudaPasaSusPaginasYSuBotonLlevaAlInicioALaConfiguracionOLaCierra() {
		Presentacion ayuda = presentar("Main");
		ViewPager paginas = ayuda.findViewById(R.id.pager);
		assertEquals(3, paginas.getAdapter().getCount());
		((CirclePageIndicator) ayuda.findViewById(R.id.indicator)).setCurrentItem(2);
		assertEquals(2, paginas.getCurrentItem());
		ayuda.findViewById(R.id.btnSkip).performClick();
		assertTrue(ayuda.isFinishing());
		// Each getNextStartedActivity call removes the intent it returns, so the later checks see
		// only what their own click started.
		assertEquals(Main.class.getName(), shadowOf(Dispositivo.app()).getNextStartedActivity().getComponent().getClassName());

		ayuda = presentar("Configuracion");
		ayuda.findViewById(R.id.btnSkip).performClick();
		assertEquals(Configuracion.class.getName(), shadowOf(Dispositivo.app()).getNextStartedActivity().getComponent().getClassName());

		ayuda = presentar("finish");
		ayuda.findViewById(R.id.btnSkip).performClick();
		assertTrue(ayuda.isFinishing());
		// With "finish" the help only closes and starts nothing.
		assertNull(shadowOf(Dispositivo.app()).getNextStartedActivity());
	}

	@Test
	public void elMenuMuestraAcercaDeYCompartirOfreceElEnlaceDeLaAplicacion() {
		Main inicio = Dispositivo.abrirInicio();
		// The about screen is started from the drawer and its toolbar carries the about title.
		elegirEnMenu(inicio, R.id.main_linearLayaut_acercade);
		Acercade acercade = Dispositivo.siguiente(Acercade.class);
		assertEquals(Dispositivo.app().getString(R.string.title_activity_acercade),
				((Toolbar) acercade.findViewById(R.id.miToolbar)).getTitle().toString());

		elegirEnMenu(inicio, R.id.main_linearLayaut_compartir);
		Intent selector = shadowOf(Dispositivo.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		assertEquals(Dispositivo.app().getString(R.string.seleccione_aplicacion), selector.getStringExtra(Intent.EXTRA_TITLE));
		Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		// Sharing wraps an ACTION_SEND with the app link inside a chooser titled with the
		// select-application text.
		assertEquals(Util.URL_COMPARTIR_APP, compartir.getStringExtra(Intent.EXTRA_TEXT));
	}
}
