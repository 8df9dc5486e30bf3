/*
 * Robolectric tests for the query-by-stop flow and for the actions on the arrivals screen and its
 * map. Before each test, Dispositivo is reset and Main's static chosen lines and line code are
 * cleared, so no test inherits a selection. The helpers chain together: abrirLineaParada waits for
 * the three server lines and the spinner adapter; consultar fills in and submits the form; arribos
 * waits for the arrivals screen; aviso returns the toast a query produces. reloj checks the timer
 * and returns the first fragment. The voice tests register VozHablando so that the speech shadow
 * can report speaking. The map test reads the arrivals the app keeps in Main.ListadoS.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorverio.cuandollega.smptransportesur.clases.ProximoArribo;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Consulta por número de parada (botón "parada" del inicio, LineaParada) y lo que se hace en la
 * pantalla de arribos (InfoArriboParada) y en su mapa (InfoArriboParadaMapa), con los datos del
 * servidor de prueba: línea 102 en la parada P2001 (-34.87, -58.39, que llega con coma decimal),
 * banderas ESTACION y HOSPITAL.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultaPorParadaTest {

	/**
	 * Where the server places stop P2001. The camera and every stop marker are expected here.
	 */
	private static final LatLng P2001 = new LatLng(-34.87, -58.39);
	private static final String DOS_ARRIBOS_DE_LA_102 = "\n(102 (ESTACION|HOSPITAL) (\\d+ min\\.|Arribando) aprox\\.\n){2}";

	@Before
	public void reiniciar() throws Exception {
		Dispositivo.reiniciar();
		// Main keeps the lines and the chosen line code in static fields, so each test clears them
		// here.
		Main.arrayList_Lineas = null;
		Main.seleccion_codigoLinea = 0;
	}

	/** Inicio, botón "parada", y LineaParada con las líneas que el inicio bajó del servidor. */
	private LineaParada abrirLineaParada() throws Exception {
		Main inicio = Dispositivo.abrirInicio();
		// Three is the number of lines the test server sends, and the spinner is filled from them.
		Dispositivo.esperar(() -> DatabaseManager.getInstance().recuperarTodasLineas().size() == 3);
		inicio.findViewById(R.id.main_linearLayaut_btn_parada).performClick();
		LineaParada pantalla = Dispositivo.siguiente(LineaParada.class);
		Spinner lineas = pantalla.findViewById(R.id.spinner_linea_parada);
		// The spinner adapter is set after a background load, so the test waits before choosing a
		// position.
		Dispositivo.esperar(() -> lineas.getAdapter() != null);
		return pantalla;
	}

	/** Elige la línea del selector (0 "101", 1 "102", 2 "103"), escribe la parada y toca Consultar. */
	private void consultar(LineaParada pantalla, int linea, String parada) {
		((Spinner) pantalla.findViewById(R.id.spinner_linea_parada)).setSelection(linea);
		((EditText) pantalla.findViewById(R.id.editTextParada)).setText(parada);
		// The query runs in the background, and its outcome is either a toast or a new screen.
		pantalla.findViewById(R.id.btnConsultar).performClick();
	}

	private InfoArriboParada arribos(int linea, String parada) throws Exception {
		consultar(abrirLineaParada(), linea, parada);
		Dispositivo.esperarPantalla();
		return Dispositivo.siguiente(InfoArriboParada.class);
	}

	/** El aviso que deja la consulta. */
	private String aviso(LineaParada pantalla, int linea, String parada) throws Exception {
		// Comparing counts rather than texts lets two identical messages in a row still be seen as
		// a new toast.
		int antes = ShadowToast.shownToastCount();
		consultar(pantalla, linea, parada);
		Dispositivo.esperar(() -> ShadowToast.shownToastCount() > antes);
		return ShadowToast.getTextOfLatestToast();
	}

	private static Fragment reloj(InfoArriboParada pantalla) throws Exception {
		// The timer view appears after the screen builds its fragment.
		Dispositivo.esperar(() -> pantalla.findViewById(R.id.textTimer_tp) != null);
		assertTrue(FavoritosTest.texto(pantalla, R.id.textTimer_tp).matches("\\d+'|Arribando"));
		// The first fragment of the manager is taken as the timer, so comparing instances shows
		// whether it was rebuilt.
		return pantalla.getSupportFragmentManager().getFragments().get(0);
	}

	@Test
	public void desdeElBotonParadaLaConsultaMuestraLosArribosDeLaLineaEnLaParada() throws Exception {
		// Lowercase and a space are accepted, since the title comes out as "P2001".
		InfoArriboParada pantalla = arribos(1, "p 2001");

		assertEquals("P2001", FavoritosTest.texto(pantalla, R.id.activity_info_parada_title));
		String arribos = FavoritosTest.texto(pantalla, R.id.activity_info_parada_text);
		assertTrue(arribos, arribos.matches(DOS_ARRIBOS_DE_LA_102));
		assertTrue(arribos.contains("ESTACION") && arribos.contains("HOSPITAL"));
		reloj(pantalla);
	}

	@Test
	public void losControlesDelCampoYLasRespuestasDeErrorMuestranSuMensaje() throws Exception {
		LineaParada pantalla = abrirLineaParada();

		// An empty stop field gives the enter-a-stop message without contacting the server.
		assertEquals(pantalla.getString(R.string.ingresarParada), aviso(pantalla, 0, ""));
		// new char[50] holds 50 NUL characters, so the replace gives a 50-character string of P.
		assertEquals(pantalla.getString(R.string.el_texto_supera_los_50_caracteres_),
				aviso(pantalla, 0, new String(new char[50]).replace('\0', 'P')));
		// A stop code the server does not know.
		assertEquals(pantalla.getString(R.string.paradainexistente), aviso(pantalla, 0, "P9999"));
		// La línea 101 no para en P3001; la 103 sí, pero no tiene horarios.
		assertEquals(pantalla.getString(R.string.mensajeparadaerronea), aviso(pantalla, 0, "P3001"));
		assertEquals(pantalla.getString(R.string.mensajedatosvacios), aviso(pantalla, 2, "P3001"));
		// None of the failed queries opened a screen.
		assertNull(shadowOf(Dispositivo.app()).getNextStartedActivity());
	}

	@Test
	public void sinLineasGuardadasConsultarPideElegirLaLinea() throws Exception {
		// Built directly, with no lines stored, the spinner ends up empty.
		LineaParada pantalla = Robolectric.buildActivity(LineaParada.class).setup().get();
		Spinner lineas = pantalla.findViewById(R.id.spinner_linea_parada);
		Dispositivo.esperar(() -> lineas.getAdapter() != null);
		assertEquals(0, lineas.getCount());
		((EditText) pantalla.findViewById(R.id.editTextParada)).setText("P2001");
		pantalla.findViewById(R.id.btnConsultar).performClick();
		// With no line selected, the query shows the same message as an empty stop.
		assertEquals(pantalla.getString(R.string.ingresarParada), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void actualizarVuelveAPreguntarPorLaLineaElegidaYRehaceTextoYReloj() throws Exception {
		Main.seleccion_codigoLinea = 11; // la línea de una consulta anterior por línea y calle
		InfoArriboParada pantalla = arribos(1, "P2001");
		// The timer before refreshing is kept so the test can check it is replaced.
		Fragment antes = reloj(pantalla);
		View actualizar = pantalla.findViewById(R.id.activity_info_parada_boton_actualizar);

		actualizar.performClick();
		// The test takes the refresh button being visible as the end of the refresh.
		Dispositivo.esperar(() -> actualizar.getVisibility() == View.VISIBLE);

		String arribos = FavoritosTest.texto(pantalla, R.id.activity_info_parada_text);
		assertTrue(arribos, arribos.matches(DOS_ARRIBOS_DE_LA_102));
		// The refresh builds a new timer fragment instead of keeping the old one.
		assertNotSame(antes, reloj(pantalla));
	}

	@Test
	public void compartirEnviaParadaYArribosComoTextoPorUnSelector() throws Exception {
		InfoArriboParada pantalla = arribos(1, "P2001");

		pantalla.findViewById(R.id.activity_info_boton_compartir).performClick();

		Intent selector = shadowOf(Dispositivo.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		assertEquals(pantalla.getString(R.string.seleccione_aplicacion), selector.getStringExtra(Intent.EXTRA_TITLE));
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		// The shared text is the stop code, a newline, and then exactly the arrivals text shown on
		// screen.
		assertEquals("P2001\n" + FavoritosTest.texto(pantalla, R.id.activity_info_parada_text),
				envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** El motor de voz de Robolectric nunca dice estar hablando: aquí habla hasta que lo apagan. */
	@Implements(TextToSpeech.class)
	public static class VozHablando extends ShadowTextToSpeech {
		@Implementation
		protected boolean isSpeaking() {
			// Reports speaking from the first spoken text until shutdown, so the screen sees a
			// voice it can silence.
			return getLastSpokenText() != null && !isShutdown();
		}
	}

	@Test
	@Config(shadows = VozHablando.class)
	public void elBotonDeSonidoCallaLaRespuestaHablada() throws Exception {
		// Como la abre la búsqueda por voz de las favoritas (proceso 4, con el mensaje a decir).
		Intent intent = new Intent(Dispositivo.app(), InfoArriboParada.class)
				.putExtra("textoParada", "P2001").putExtra("textoArribo", "\n102 ESTACION 5 min. aprox.\n")
				.putExtra("proceso", 4).putExtra("msjVoz", "Linia 102 ESTACION, a 5 minutos aproximadamente");
		InfoArriboParada pantalla = Robolectric.buildActivity(InfoArriboParada.class, intent).setup().get();
		ShadowTextToSpeech voz = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Robolectric does not call the init listener on its own, so the test reports a ready
		// engine.
		voz.getOnInitListener().onInit(TextToSpeech.SUCCESS); // el motor está listo
		// The message is spoken in lowercase, so "Linia 102 ESTACION" becomes "linia 102
		// estacion".
		assertEquals("linia 102 estacion, a 5 minutos aproximadamente", voz.getLastSpokenText());
		ImageButton sonido = pantalla.findViewById(R.id.activity_info_parada_bboton_sonido);
		// The sound button is shown while the voice is speaking.
		assertEquals(View.VISIBLE, sonido.getVisibility());

		sonido.performClick();

		assertTrue(voz.isShutdown());
		// Silencing shuts the engine down and switches the icon to sonido_off_60.
		assertEquals(R.drawable.sonido_off_60, shadowOf(sonido.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void alGirarLaPantallaElRelojVuelveYLaVozQueNadieCalloSeApaga() throws Exception {
		// Seeds the static arrival list with one arrival so that the rebuilt screen can recreate
		// its timer.
		Main.ListadoS = new ArrayList<ProximoArribo>(Arrays.asList(new ProximoArribo("102", "ESTACION", "5 min. aprox.", "", "")));
		Intent intent = new Intent(Dispositivo.app(), InfoArriboParada.class)
				.putExtra("textoParada", "P2001").putExtra("textoArribo", "\n102 ESTACION 5 min. aprox.\n")
				.putExtra("proceso", 4).putExtra("msjVoz", "Linia 102 ESTACION, a 5 minutos aproximadamente");
		ActivityController<InfoArriboParada> pantalla = Robolectric.buildActivity(InfoArriboParada.class, intent).setup();
		ShadowTextToSpeech voz = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		reloj(pantalla.get());

		// Destroys and rebuilds the activity, as a rotation does.
		pantalla.recreate();

		// The voice started before the rotation is shut down, and the new screen shows its timer
		// again.
		assertTrue(voz.isShutdown());
		reloj(pantalla.get());
	}

	@Test
	public void elMapaMuestraColectivosYParadaDibujaLosRecorridosYVuelveAlListado() throws Exception {
		InfoArriboParada info = arribos(1, "P2001");
		String arribos = FavoritosTest.texto(info, R.id.activity_info_parada_text);
		// Copied before switching screens so that the markers are compared with the rows as they
		// were.
		List<ProximoArribo> filas = new ArrayList<ProximoArribo>(Main.ListadoS);

		((Toolbar) info.findViewById(R.id.miToolbar)).getMenu().performIdentifierAction(R.id.menuMapa, 0);
		// Opening the map closes the text screen.
		assertTrue(info.isFinishing());
		InfoArriboParadaMapa pantalla = Dispositivo.siguiente(InfoArriboParadaMapa.class);
		GoogleMap mapa = ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Markers are added after the map is ready.
		Dispositivo.esperar(() -> !mapa.getMarkers().isEmpty());

		// Por cada colectivo, su marcador en su posición (con arribo y línea en el ícono) y el de la parada.
		List<Marker> marcadores = mapa.getMarkers();
		// Two markers per arrival: the bus at index 2i and the stop at 2i + 1.
		assertEquals(2 * filas.size(), marcadores.size());
		for (int i = 0; i < filas.size(); i++) {
			// Each bus position is parsed from the latitude and longitude strings of its row.
			assertEquals(new LatLng(Double.parseDouble(filas.get(i).getLatitud()), Double.parseDouble(filas.get(i).getLongitud())),
					marcadores.get(2 * i).getPosition());
			assertEquals(P2001, marcadores.get(2 * i + 1).getPosition());
			assertNotNull(marcadores.get(2 * i).getIcon().getBitmap());
			assertNotNull(marcadores.get(2 * i + 1).getIcon().getBitmap());
		}
		CameraPosition camara = mapa.getCameraPosition();
		assertEquals(P2001, camara.target);
		// Zoom 16 around the stop.
		assertEquals(16f, camara.zoom, 0f);

		pantalla.findViewById(R.id.fbReccoridos).performClick();
		// The routes are drawn after a background request.
		Dispositivo.esperar(() -> !mapa.getPolylines().isEmpty());

		// Los recorridos de la línea 102: ESTACION (121) y HOSPITAL (122), cada uno de un color.
		List<PolylineOptions> recorridos = mapa.getPolylines();
		assertEquals(2, recorridos.size());
		// The ESTACION route has six points and passes through P2001 as its second point.
		assertEquals(Arrays.asList(new LatLng(-34.87, -58.40), P2001, new LatLng(-34.87, -58.38),
				new LatLng(-34.87, -58.37), new LatLng(-34.86, -58.37), new LatLng(-34.85, -58.37)),
				recorridos.get(0).getPoints());
		assertEquals(6, recorridos.get(1).getPoints().size());
		// The HOSPITAL route also has six points and starts at (-34.85, -58.37), where the
		// ESTACION route ends.
		assertEquals(new LatLng(-34.85, -58.37), recorridos.get(1).getPoints().get(0));
		assertTrue(recorridos.get(0).getColor() != recorridos.get(1).getColor());

		pantalla.findViewById(R.id.fblistado).performClick();
		// The list button closes the map and reopens the text screen with the same title and
		// arrivals.
		assertTrue(pantalla.isFinishing());
		InfoArriboParada listado = Dispositivo.siguiente(InfoArriboParada.class);
		assertEquals("P2001", FavoritosTest.texto(listado, R.id.activity_info_parada_title));
		assertEquals(arribos, FavoritosTest.texto(listado, R.id.activity_info_parada_text));
	}

	@Test
	public void laInvitacionAValorarLlevaALaFichaDeEstaAplicacion() throws Exception {
		// With the counter preset to 10, this query brings up the rating invitation.
		Dispositivo.app().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putInt("cuentaParaValorar", 10).commit();
		InfoArriboParada pantalla = arribos(0, "P1001");

		AlertDialog invitacion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pantalla.getString(R.string.titulo_valoracion), shadowOf(invitacion).getMessage().toString());
		invitacion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dispositivo.esperarPantalla();

		Uri ficha = shadowOf(Dispositivo.app()).getNextStartedActivity().getData();
		assertEquals("market", ficha.getScheme());
		// The market link carries the same id parameter as the app's share link.
		assertEquals(Uri.parse(Util.URL_COMPARTIR_APP).getQueryParameter("id"), ficha.getQueryParameter("id"));
	}
}
