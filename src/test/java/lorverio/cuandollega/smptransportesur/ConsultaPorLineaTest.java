/*
 * Robolectric tests for the query-by-line flow, where a line leads to a street, a street to an
 * intersection, an intersection to a stop, and a stop to its arrivals. The data comes from the
 * test server. The private helpers chain together: abrirLineas waits for Main to store the
 * server's three lines and opens the line list; mostrada waits until a list has rows; despues
 * waits for a screen that opens after background work. filas reads the visible row titles so that
 * the order can be compared as one string. The tests also cover going back step by step, empty
 * results at each step, a lost network and a stop list recreated with Main's static lists set to
 * null.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import lorverio.cuandollega.smptransportesur.clases.ListaActividad;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Consulta por línea: línea, calle, esquina, parada y los próximos arribos. */
@RunWith(RobolectricTestRunner.class)
public class ConsultaPorLineaTest {

	@Before
	public void reiniciar() throws Exception {
		// Every test begins from the device state this call leaves.
		Dispositivo.reiniciar();
	}

	/** Abre el inicio, espera las líneas del servidor y toca el botón "línea". */
	private static ListaLineas abrirLineas() throws Exception {
		Main inicio = Dispositivo.abrirInicio();
		Dispositivo.esperar(() -> DatabaseManager.getInstance().recuperarTodasLineas().size() == 3);
		inicio.findViewById(R.id.main_linearLayaut_btn_linea).performClick();
		return mostrada(Dispositivo.siguiente(ListaLineas.class));
	}

	/** Espera a que la lista de la pantalla tenga filas. */
	private static <T extends Activity> T mostrada(T pantalla) throws Exception {
		ListView lista = pantalla.findViewById(android.R.id.list);
		// Rows are bound after the data arrives, so the test waits for at least one child view.
		Dispositivo.esperar(() -> lista.getChildCount() > 0);
		return pantalla;
	}

	/** Espera a que la aplicación abra otra pantalla y la abre. */
	private static <T extends Activity> T despues(Class<T> clase) throws Exception {
		// Unlike calling siguiente directly, this first waits for the app to start the next
		// screen, which happens only after a server answer.
		Dispositivo.esperarPantalla();
		return Dispositivo.siguiente(clase);
	}

	/** Lo que muestran las filas de la lista, separado por comas. */
	private static String filas(Activity pantalla) {
		ListView lista = pantalla.findViewById(android.R.id.list);
		StringBuilder texto = new StringBuilder();
		for (int i = 0; i < lista.getChildCount(); i++) {
			// Only laid-out children are read, so the result reflects what is on screen. For
			// example, the line list gives "101,102,103".
			texto.append(i == 0 ? "" : ",").append(
					((TextView) lista.getChildAt(i).findViewById(R.id.iconrowpro_txt_title)).getText());
		}
		return texto.toString();
	}

	private static void tocar(Activity pantalla, int fila) {
		shadowOf((ListView) pantalla.findViewById(android.R.id.list)).performItemClick(fila);
	}

	@Test
	public void desdeElBotonLineaPorCalleYEsquinaHastaLosArribosDeLaParada() throws Exception {
		ListaLineas lineas = abrirLineas();
		// The lines appear in the order 101, 102, 103, so row 0 is 101.
		assertEquals("101,102,103", filas(lineas));
		tocar(lineas, 0);

		// El servidor manda SAN MARTIN, RIVADAVIA, BELGRANO, ALSINA: cada fila muestra la calle que abre.
		ListaCalles calles = mostrada(Dispositivo.siguiente(ListaCalles.class));
		// The rows are sorted alphabetically, not in the server's order.
		assertEquals("ALSINA,BELGRANO,RIVADAVIA,SAN MARTIN", filas(calles));
		ListaActividad.ActivarMenuItem(ListaActividad.MENU_SALIR); // sin un menú que habilitar no hace nada
		// Row 3 is SAN MARTIN.
		tocar(calles, 3);
		ListaIntersecciones esquinas = mostrada(Dispositivo.siguiente(ListaIntersecciones.class));
		// The chosen street travels to the next screen in the DESCRIPCIONCALLE extra.
		assertEquals("SAN MARTIN", esquinas.getIntent().getStringExtra("DESCRIPCIONCALLE"));
		assertEquals("ESPORA,LAVALLE,RIVADAVIA", filas(esquinas));
		// Row 1 is LAVALLE, so the stop is at SAN MARTIN and LAVALLE.
		tocar(esquinas, 1);

		ListaParadas paradas = mostrada(despues(ListaParadas.class));
		TextView parada = paradas.getListView().getChildAt(0).findViewById(R.id.iconrowparadas_txt_desc);
		assertEquals("P1001", parada.getText().toString());
		tocar(paradas, 0);

		InfoArriboParada arribos = despues(InfoArriboParada.class);
		// The title is the stop code, a newline, and then the street and the corner joined by " Y
		// ".
		assertEquals("P1001\nSAN MARTIN Y LAVALLE",
				((TextView) arribos.findViewById(R.id.activity_info_parada_title)).getText().toString());
		String texto = ((TextView) arribos.findViewById(R.id.activity_info_parada_text)).getText().toString();
		assertTrue(texto, texto.matches("\n(101 (CENTRO|BARRIO NORTE) [^\n]+ aprox\\.\n){2}"));
		assertTrue(texto, texto.contains("101 CENTRO ") && texto.contains("101 BARRIO NORTE "));
		// Reloj cuenta el primero: a los 30 s de "7 min. aprox." faltan 7' (o muestra "Arribando").
		String primero = Main.ListadoS.get(0).getArribo();
		Dispositivo.adelantar(30000);
		// For "7 min. aprox.", splitting on spaces gives "7", so the expected timer is "7'".
		assertEquals(primero.startsWith("Arribando") ? "Arribando" : primero.split(" ")[0] + "'",
				((TextView) arribos.findViewById(R.id.textTimer_tp)).getText().toString());
	}

	@Test
	public void conElMapaLosArribosVanAlMapaYAtrasVuelveCadaPasoConSuLista() throws Exception {
		ListaLineas lineas = abrirLineas();
		// Setting "mapa" to 1 in the "datos" preferences makes the arrivals open on the map
		// instead of in the text list.
		Dispositivo.app().getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putInt("mapa", 1).commit();
		tocar(lineas, 1);
		ListaCalles calles = mostrada(Dispositivo.siguiente(ListaCalles.class));
		tocar(calles, 2);
		ListaIntersecciones esquinas = mostrada(Dispositivo.siguiente(ListaIntersecciones.class));
		assertEquals("ALSINA,ESPORA,LAVALLE,RIVADAVIA", filas(esquinas));
		// Row 3 is RIVADAVIA, which leads to stop P2001.
		tocar(esquinas, 3);
		ListaParadas paradas = mostrada(despues(ListaParadas.class));
		tocar(paradas, 0);

		InfoArriboParadaMapa pantalla = despues(InfoArriboParadaMapa.class);
		Dispositivo.esperar(() -> true);
		GoogleMap mapa = ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Un colectivo y la parada P2001 (MITRE Y RIVADAVIA) por cada bandera de la 102.
		assertEquals(4, mapa.getMarkers().size());
		// The camera is centred on stop P2001.
		assertEquals(new LatLng(-34.87, -58.39), mapa.getCameraPosition().target);

		// Back from each list reopens the previous step with the same rows, down to the line list.
		paradas.onBackPressed();
		esquinas = mostrada(Dispositivo.siguiente(ListaIntersecciones.class));
		assertEquals("ALSINA,ESPORA,LAVALLE,RIVADAVIA", filas(esquinas));
		esquinas.onBackPressed();
		calles = mostrada(Dispositivo.siguiente(ListaCalles.class));
		assertEquals("ESPORA,LAVALLE,MITRE", filas(calles));
		calles.onBackPressed();
		assertEquals("101,102,103", filas(mostrada(Dispositivo.siguiente(ListaLineas.class))));
	}

	@Test
	public void lineaSinCallesCalleSinEsquinasYEsquinaSinParadasAvisanYVuelvenAlPasoAnterior() throws Exception {
		ListaLineas lineas = abrirLineas();
		tocar(lineas, 2);
		Dispositivo.siguiente(ListaCalles.class);
		lineas = mostrada(despues(ListaLineas.class));
		assertEquals(Dispositivo.app().getString(R.string.mensajedatosvacios), ShadowToast.getTextOfLatestToast());

		tocar(lineas, 1);
		ListaCalles calles = mostrada(Dispositivo.siguiente(ListaCalles.class));
		// Row 0 is ESPORA, which has no intersections, so the app goes back to the same street
		// list.
		tocar(calles, 0);
		assertEquals("ESPORA", Dispositivo.siguiente(ListaIntersecciones.class).getIntent().getStringExtra("DESCRIPCIONCALLE"));
		calles = mostrada(despues(ListaCalles.class));
		assertEquals("No existen intersecciones", ShadowToast.getTextOfLatestToast());
		assertEquals("ESPORA,LAVALLE,MITRE", filas(calles));

		tocar(calles, 2);
		ListaIntersecciones esquinas = mostrada(Dispositivo.siguiente(ListaIntersecciones.class));
		// Row 2 is LAVALLE on MITRE, which has no stops.
		tocar(esquinas, 2);
		despues(ListaParadas.class);
		assertEquals("No existen paradas", ShadowToast.getTextOfLatestToast());
		assertEquals("ALSINA,ESPORA,LAVALLE,RIVADAVIA", filas(mostrada(Dispositivo.siguiente(ListaIntersecciones.class))));
	}

	@Test
	public void sinRedElegirUnaLineaAvisaYNoAvanza() throws Exception {
		ListaLineas lineas = abrirLineas();
		// The network is removed only after the lines are loaded, so the list is already shown.
		shadowOf((ConnectivityManager) Dispositivo.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		tocar(lineas, 0);
		assertEquals(Dispositivo.app().getString(R.string.mensajenoexisteconexion), ShadowToast.getTextOfLatestToast());
		// No screen was started, so the flow stays on the line list.
		assertNull(shadowOf(Dispositivo.app()).getNextStartedActivity());
	}

	@Test
	public void enUnProcesoNuevoAtrasDesdeLasParadasVuelveSinCerrarLaAplicacion() throws Exception {
		// El sistema recrea la lista de paradas en un proceso nuevo, sin las listas estáticas.
		Field locales = ListaIntersecciones.class.getDeclaredField("listaLocales");
		// The field is private, so reflection is needed to null it.
		locales.setAccessible(true);
		locales.set(null, null);
		Main.arrayList_ParadasTmp = null;
		Main.arrayList_Calles = null;
		// Started without an intent or lists, the stop screen hands over to the intersection
		// screen.
		Robolectric.buildActivity(ListaParadas.class).setup();
		ListaIntersecciones esquinas = Dispositivo.siguiente(ListaIntersecciones.class);
		// An empty list instead of a crash, and back then leads to an empty street list.
		assertEquals(0, esquinas.getListView().getCount());
		esquinas.onBackPressed();
		assertEquals(0, Dispositivo.siguiente(ListaCalles.class).getListView().getCount());
	}
}
