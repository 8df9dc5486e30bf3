/*
 * Robolectric tests that reach the routes map from the home screen's routes button, pick a line in
 * ListaLineaRecorridos and check what MapaSoloRecorrido puts on the map. elegirLinea carries each
 * test up to the route-choice dialog. The tests then read the polylines, markers and camera that
 * the map kept. Each test starts from Dispositivo.reiniciar(), so data and dialogs from one test
 * do not reach the next.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Los recorridos de una línea en el mapa: ListaLineaRecorridos y MapaSoloRecorrido. */
@RunWith(RobolectricTestRunner.class)
public class RecorridosTest {

	@Before
	public void reiniciar() throws Exception {
		Dispositivo.reiniciar();
	}

	/** Desde el botón de recorridos del inicio elige la línea de la fila dada y espera el diálogo. */
	private static MapaSoloRecorrido elegirLinea(int fila) throws Exception {
		Main inicio = Dispositivo.abrirInicio();
		// The test data holds three lines. Clicking before they are in the database would leave
		// the list short of the wanted row.
		Dispositivo.esperar(() -> DatabaseManager.getInstance().recuperarTodasLineas().size() == 3);
		inicio.findViewById(R.id.btn_recorridos).performClick();
		ListView lineas = Dispositivo.siguiente(ListaLineaRecorridos.class).getListView();
		// The list fills after the screen opens. Waiting for all three child views ensures a row
		// exists at the index about to be clicked.
		Dispositivo.esperar(() -> lineas.getChildCount() == 3);
		shadowOf(lineas).performItemClick(fila);
		MapaSoloRecorrido mapa = Dispositivo.siguiente(MapaSoloRecorrido.class);
		// Antes del diálogo de recorridos pueden verse los de espera: se aguarda el de recorridos.
		Dispositivo.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Seleccione los recorridos".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return mapa;
	}

	private static GoogleMap mapa(MapaSoloRecorrido pantalla) {
		// The map comes from the fragment placed under R.id.map. The cast is needed because
		// findFragmentById returns a plain Fragment.
		return ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void desdeElBotonRecorridosLosElegidosSeDibujanConInicioYFin() throws Exception {
		MapaSoloRecorrido pantalla = elegirLinea(0);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// The first line (row 0) has two flags, offered in this order, so item 0 is CENTRO and
		// item 1 is BARRIO NORTE.
		assertArrayEquals(new CharSequence[] { "CENTRO", "BARRIO NORTE" }, shadowOf(dialogo).getItems());
		shadowOf(dialogo).clickOnItem(0);
		shadowOf(dialogo).clickOnItem(1);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dispositivo.esperar(() -> true);

		GoogleMap mapa = mapa(pantalla);
		LatLng plaza = new LatLng(-34.85, -58.37), terminal = new LatLng(-34.87, -58.40);
		assertEquals(2, mapa.getPolylines().size());
		for (PolylineOptions recorrido : mapa.getPolylines()) {
			assertEquals(6, recorrido.getPoints().size());
		}
		// Polylines keep the order of the chosen items: CENTRO starts at the plaza and BARRIO
		// NORTE at the terminal.
		assertEquals(plaza, mapa.getPolylines().get(0).getPoints().get(0));
		assertEquals(terminal, mapa.getPolylines().get(1).getPoints().get(0));
		String[] titulos = { "Inicio - CENTRO", "Fin - CENTRO", "Inicio - BARRIO NORTE", "Fin - BARRIO NORTE" };
		// Each flag ends where the other starts, so the four markers alternate between the plaza
		// and the terminal: plaza, terminal, terminal, plaza.
		LatLng[] lugares = { plaza, terminal, terminal, plaza };
		assertEquals(4, mapa.getMarkers().size());
		for (int i = 0; i < 4; i++) {
			Marker marcador = mapa.getMarkers().get(i);
			assertEquals(titulos[i], marcador.getTitle());
			assertEquals(lugares[i], marcador.getPosition());
		}
		// The camera ends on the first chosen route's first point at zoom 12.
		assertEquals(plaza, mapa.getCameraPosition().target);
		assertEquals(12f, mapa.getCameraPosition().zoom, 0f);
	}

	@Test
	public void unaLineaSinRecorridosMuestraElMensajeDelServidor() throws Exception {
		// Row 2 is a line without routes. The dialog lists the server's message as its only item,
		// and no line is drawn.
		MapaSoloRecorrido pantalla = elegirLinea(2);
		assertArrayEquals(new CharSequence[] { "No existen recorridos para esa linea parada" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertTrue(mapa(pantalla).getPolylines().isEmpty());
	}
}
