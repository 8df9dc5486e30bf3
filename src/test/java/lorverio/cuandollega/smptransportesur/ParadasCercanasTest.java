/*
 * Covers nearby stops. listarCercanas is the common path: Dispositivo.ubicar sets a last known
 * position on the GPS and network providers, the home screen is opened through the splash, and the
 * nearby-stops tile is tapped. Tests then check ordering and content, the low-precision warning,
 * the cases with no position or location turned off, and two drawer entries reaching their lists.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParadasCercanasTest {

	@Before
	public void reiniciar() throws Exception {
		Dispositivo.reiniciar();
	}

	/**
	 * Builds the row straight from the adapter with no recycled view, so no measure or layout is
	 * needed.
	 */
	static String fila(ListView lista, int posicion, int id) {
		return ((TextView) lista.getAdapter().getView(posicion, null, lista).findViewById(id)).getText().toString();
	}

	/** Desde la baldosa de inicio, con el dispositivo en la posición dada, hasta la lista de paradas cercanas. */
	static ListaParadasCercanas listarCercanas(double latitud, double longitud, float precision) throws Exception {
		// The position must be set before the tile is tapped, since the screen reads the last
		// known location then.
		Dispositivo.ubicar(latitud, longitud, precision);
		Main inicio = Dispositivo.abrirInicio();
		inicio.findViewById(R.id.main_linearLayaut_btn_paradasCercanas).performClick();
		Dispositivo.esperarPantalla();
		return Dispositivo.siguiente(ListaParadasCercanas.class);
	}

	@Test
	public void laBaldosaListaLasParadasMasCercanasPrimeroYMuestraLosArribosDeTodasSusLineas() throws Exception {
		// Una consulta anterior dejó elegida la línea 101; junto a P1001 paran la 101 y la 102.
		Main.seleccion_codigoLinea = 11;
		// Precision 20 raises no warning here, while 500 in the next test does.
		ListaParadasCercanas cercanas = listarCercanas(-34.8501, -58.3701, 20f);

		ListView lista = cercanas.findViewById(android.R.id.list);
		// Rows come nearest first: P1001, then P2003.
		assertEquals("Parada P1001", fila(lista, 0, R.id.iconrowparadacercana_txt_idparada));
		assertEquals("Frente a la plaza", fila(lista, 0, R.id.iconrowparadacercana_txt_descripcion));
		assertEquals("SAN MARTIN Y LAVALLE", fila(lista, 0, R.id.iconrowparadacercana_txt_calleinterseccion));
		assertEquals("Parada P2003", fila(lista, 1, R.id.iconrowparadacercana_txt_idparada));

		shadowOf(lista).performItemClick(0);
		Dispositivo.esperarPantalla();
		InfoArriboParada arribos = Dispositivo.siguiente(InfoArriboParada.class);
		// The title here is the stop id alone, with no street line.
		assertEquals("P1001", ((TextView) arribos.findViewById(R.id.activity_info_parada_title)).getText().toString());
		String texto = ((TextView) arribos.findViewById(R.id.activity_info_parada_text)).getText().toString();
		assertTrue(texto, texto.contains("101 CENTRO ") && texto.contains("102 ESTACION "));
		assertEquals("TODOS", Main.seleccion_descripcionLinea);
	}

	@Test
	public void conPocaPrecisionAvisaQueLasParadasPuedenNoSerLasMasCercanas() throws Exception {
		// A precision of 500 brings up the warning that the listed stops may not be the nearest.
		listarCercanas(-34.8501, -58.3701, 500f);

		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(aviso.isShowing());
		assertEquals(Dispositivo.app().getString(R.string.diponemos_de_poco_precision_de_su_ubicacion),
				shadowOf(aviso).getMessage().toString());
	}

	@Test
	public void sinUbicacionActivaOfreceLaConfiguracionYSinPosicionLoAvisa() throws Exception {
		Main inicio = Dispositivo.abrirInicio();
		LocationManager gps = (LocationManager) Dispositivo.app().getSystemService(Context.LOCATION_SERVICE);

		// Ubicación encendida pero sin ninguna posición conocida.
		shadowOf(gps).setLocationEnabled(true);
		inicio.findViewById(R.id.main_linearLayaut_btn_paradasCercanas).performClick();
		assertEquals(Dispositivo.app().getString(R.string.ubicacion_no_devuelve), ShadowToast.getTextOfLatestToast());

		// With location off, an alert asks for location access and its positive button opens the
		// system location settings.
		shadowOf(gps).setLocationEnabled(false);
		inicio.findViewById(R.id.main_linearLayaut_btn_paradasCercanas).performClick();
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alerta.isShowing());
		assertEquals(Dispositivo.app().getString(R.string.mensaje_para_usar_esta_opcion_debera_permitir_algun_acceso_a_la_ubicacion),
				shadowOf(alerta).getMessage().toString());
		alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dispositivo.esperarPantalla();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(Dispositivo.app()).getNextStartedActivity().getAction());
	}

	@Test
	public void losPuntosDeRecargaDelMenuOcultoSeListanConSuDireccion() throws Exception {
		Dispositivo.ubicar(-34.8501, -58.3701, 20f);
		Main inicio = Dispositivo.abrirInicio();
		NavigationView menu = inicio.findViewById(R.id.navigation_view);
		menu.getMenu().performIdentifierAction(R.id.main_linearLayaut_puntos_recargas, 0);
		Dispositivo.esperarPantalla();

		// Two recharge points are listed, each with name and address.
		PuntosDeRecargaActivity puntos = Dispositivo.siguiente(PuntosDeRecargaActivity.class);
		ListView lista = puntos.findViewById(android.R.id.list);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Kiosco La Esquina", fila(lista, 0, R.id.tv_nombre_punto_recarga));
		assertEquals("San Martin 1200", fila(lista, 0, R.id.tv_direccion));
	}

	@Test
	public void lasParadasCercanasDelMenuOcultoSeListanDesdeElReceptor() throws Exception {
		Dispositivo.ubicar(-34.8501, -58.3701, 20f);
		Main inicio = Dispositivo.abrirInicio();
		NavigationView menu = inicio.findViewById(R.id.navigation_view);
		// The hidden drawer entry reaches the same list as the tile, with P1001 first.
		menu.getMenu().performIdentifierAction(R.id.main_linearLayaut_parada_cercana, 0);
		Dispositivo.esperarPantalla();

		ListView lista = Dispositivo.siguiente(ListaParadasCercanas.class).findViewById(android.R.id.list);
		assertEquals("Parada P1001", fila(lista, 0, R.id.iconrowparadacercana_txt_idparada));
		assertEquals("SAN MARTIN Y LAVALLE", fila(lista, 0, R.id.iconrowparadacercana_txt_calleinterseccion));
	}
}
