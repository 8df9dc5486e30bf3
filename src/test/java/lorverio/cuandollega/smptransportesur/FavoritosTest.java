/*
 * Exercises favourites under Robolectric: saving a stop from the arrivals screen, listing it,
 * opening its arrivals, renaming it, making launcher shortcuts, deleting it, and the AccesoDirecto
 * screen a shortcut opens. Most tests begin with arribosDe, which fills Main's static stop and
 * line selection and builds InfoArriboParada, then drive the screens through pedirNombre and
 * menuDeFila. Both helpers take whatever dialog Robolectric recorded last, so each must be called
 * right after the click that opens its dialog. Saved favourites stay in the database for the rest
 * of a test, so the order of saves inside a test decides which rows and names exist later.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

	/**
	 * Runs before every test so no state held in statics leaks between tests.
	 */
	@Before
	public void reiniciar() throws Exception {
		// Clearing the DatabaseManager and Util singletons makes them bind to this test's
		// application and database on first use.
		Dispositivo.reiniciar();
		// ListadoS is a static list on Main; it is replaced with an empty list so each test starts
		// with nothing left in it.
		Main.ListadoS = new ArrayList<>();
	}

	@Test
	public void guardarDesdeLosArribosListarConsultarRenombrarYBorrar() throws Exception {
		InfoArriboParada arribos = arribosDe("P1001", "SAN MARTIN", "LAVALLE", 11, "101");
		Dialog nombre = pedirNombre(arribos, " casa ");
		// A successful save closes the name dialog and confirms with a toast.
		assertFalse(nombre.isShowing());
		assertEquals("La parada se agregó a sus favoritas.", ShadowToast.getTextOfLatestToast());
		// After saving, an alert offers a launcher shortcut; accepting it sends the install
		// broadcast that assertAtajo reads and finishes the arrivals screen.
		AlertDialog atajo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(arribos.getString(R.string.crear_acceso_directo), shadowOf(atajo).getMessage());
		atajo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the click run before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(arribos.isFinishing());
		assertAtajo("CASA", "P1001", "101");

		Main.seleccion_codigoLinea = 0; // la consulta anterior fue de todas las líneas
		Main inicio = Dispositivo.abrirInicio();
		// The favourites tile on Main opens ListaFavoritos, which siguiente builds from the
		// recorded intent.
		inicio.findViewById(R.id.main_linearLayaut_btn_favoritas).performClick();
		ListaFavoritos lista = Dispositivo.siguiente(ListaFavoritos.class);
		assertFila(lista, "101", "P1001", "CASA");

		// Tapping the row starts an asynchronous arrivals query; esperarPantalla polls until the
		// next screen is requested.
		shadowOf(lista.getListView()).performItemClick(0);
		Dispositivo.esperarPantalla();
		InfoArriboParada consulta = Dispositivo.siguiente(InfoArriboParada.class);
		TextView texto = consulta.findViewById(R.id.activity_info_parada_text);
		// The title is the stop id, a newline, then street "Y" intersection.
		assertEquals("P1001\nSAN MARTIN Y LAVALLE", texto(consulta, R.id.activity_info_parada_title));
		assertTrue(texto.getText().toString().contains("101 CENTRO"));
		// Opened from a favourite, the arrivals screen hides its save-as-favourite button.
		assertEquals(View.GONE, consulta.findViewById(R.id.activity_info_boton_favoritos).getVisibility());
		// Actualizar pregunta por la línea de la favorita, no por todas (la 102 también para en P1001).
		texto.setText("");
		consulta.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
		Dispositivo.esperar(() -> texto.getText().length() > 0);
		assertTrue(texto.getText().toString().contains("101 CENTRO"));
		assertFalse(texto.getText().toString().contains("102"));

		// The new name is typed in lower case and the row shows TRABAJO, so renaming upper-cases
		// as saving does.
		Dialog editar = menuDeFila(lista, 0, "Editar nombre");
		((EditText) editar.findViewById(R.id.editText1)).setText("trabajo");
		editar.findViewById(R.id.buttonAgregar).performClick();
		assertEquals("El nombre se editó correctamente.", ShadowToast.getTextOfLatestToast());
		assertFila(lista, "101", "P1001", "TRABAJO");

		// This action broadcasts the install request at once, with no dialog to confirm, so the
		// returned dialog is not used.
		menuDeFila(lista, 0, "Crear acceso directo");
		// The shortcut intent also carries street and intersection, the same extras abrirAcceso
		// passes to AccesoDirecto.
		Intent directo = assertAtajo("TRABAJO", "P1001", "101");
		assertEquals("SAN MARTIN", directo.getStringExtra("calle"));
		assertEquals("LAVALLE", directo.getStringExtra("interseccion"));

		// Deleting asks for confirmation first.
		AlertDialog confirmar = (AlertDialog) menuDeFila(lista, 0, "Eliminar favorita");
		assertEquals(lista.getString(R.string.dialogo_eliminar_favorito), shadowOf(confirmar).getMessage());
		confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the only favourite gone, row 0 is a plain TextView holding the ninguna_favorita
		// message, not a favourite row.
		assertEquals(lista.getString(R.string.ninguna_favorita), ((TextView) fila(lista, 0)).getText().toString());
	}

	@Test
	public void rechazaElNombreVacioElNombreUsadoYLaParadaYaGuardada() throws Exception {
		// Saves CASA at P1001 and declines its shortcut, then saves CLUB at P2001; both exist for
		// the rest of the test.
		InfoArriboParada arribos = arribosDe("P1001", "SAN MARTIN", "LAVALLE", 11, "101");
		pedirNombre(arribos, "casa");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		arribos = arribosDe("P2001", "MITRE", "RIVADAVIA", 12, "102");
		pedirNombre(arribos, "club");

		arribos = arribosDe("P1001", "SAN MARTIN", "LAVALLE", 11, "101");
		// A name made only of spaces is refused as empty, so trimming happens before the empty
		// check.
		Dialog nombre = pedirNombre(arribos, "  ");
		assertEquals("Ingrese un nombre para la favorita.", ShadowToast.getTextOfLatestToast());
		((EditText) nombre.findViewById(R.id.editText1)).setText("Casa");
		nombre.findViewById(R.id.buttonAgregar).performClick();
		assertEquals("Ya existe una favorita con ese nombre.", ShadowToast.getTextOfLatestToast());
		assertTrue(nombre.isShowing());
		((EditText) nombre.findViewById(R.id.editText1)).setText("otra");
		nombre.findViewById(R.id.buttonAgregar).performClick();
		assertEquals("La parada ya está en sus favoritas.", ShadowToast.getTextOfLatestToast());
		assertFalse(nombre.isShowing());

		// Built directly rather than through Main; row 0 is CASA and row 1 is CLUB.
		ListaFavoritos lista = Robolectric.buildActivity(ListaFavoritos.class).setup().get();
		Dialog editar = menuDeFila(lista, 1, "Editar nombre");
		((EditText) editar.findViewById(R.id.editText1)).setText("casa");
		editar.findViewById(R.id.buttonAgregar).performClick();
		assertEquals("Ya existe una favorita con ese nombre.", ShadowToast.getTextOfLatestToast());
		// The refused rename leaves CLUB in place and adds no row.
		assertEquals("CLUB", texto(fila(lista, 1), R.id.iconrowfavoritos_txt_nombre));
		assertEquals(2, lista.getListView().getCount());
		// Al revés: la primera fila tampoco toma el nombre de una posterior.
		editar = menuDeFila(lista, 0, "Editar nombre");
		((EditText) editar.findViewById(R.id.editText1)).setText("club");
		editar.findViewById(R.id.buttonAgregar).performClick();
		assertEquals("Ya existe una favorita con ese nombre.", ShadowToast.getTextOfLatestToast());
		assertEquals("CASA", texto(fila(lista, 0), R.id.iconrowfavoritos_txt_nombre));
		assertEquals("CLUB", texto(fila(lista, 1), R.id.iconrowfavoritos_txt_nombre));
	}

	@Test
	public void conElMapaEncendidoLaFavoritaSeConsultaEnElMapa() throws Exception {
		// The "mapa" preference set to 1 in "datos" makes a favourite open InfoArriboParadaMapa
		// instead of the arrivals list.
		pedirNombre(arribosDe("P2001", "MITRE", "RIVADAVIA", 12, "102"), "club");
		Dispositivo.app().getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putInt("mapa", 1).commit();
		ListaFavoritos lista = Robolectric.buildActivity(ListaFavoritos.class).setup().get();
		shadowOf(lista.getListView()).performItemClick(0);
		Dispositivo.esperarPantalla();
		// esperarPantalla only peeks at the intent; getNextStartedActivity takes it to check its
		// target and its "textoArribo" extra.
		Intent mapa = shadowOf(Dispositivo.app()).getNextStartedActivity();
		assertEquals(InfoArriboParadaMapa.class.getName(), mapa.getComponent().getClassName());
		assertTrue(mapa.getStringExtra("textoArribo").contains("102 ESTACION"));
	}

	@Test
	public void elAccesoDirectoMuestraLosArribosYSusBotonesActualizanCompartenYCierran() throws Exception {
		// AccesoDirecto shows its arrivals in the static Util.customDialog, so every view here is
		// looked up in that dialog.
		AccesoDirecto acceso = abrirAcceso("101");
		TextView texto = (TextView) Util.customDialog.findViewById(R.id.dialog_info_parada_text);
		// Unlike the arrivals screen, this title has the favourite name, "Parada id - line", and a
		// lower-case "y" between street and intersection.
		assertEquals("CASA\nParada P1001 - 101\nSAN MARTIN y LAVALLE",
				texto(Util.customDialog.findViewById(R.id.dialog_info_parada_title)));
		// With linea "101" only that line is queried, even though 102 also stops at P1001.
		assertTrue(texto.getText().toString().contains("101 CENTRO"));
		assertFalse(texto.getText().toString().contains("102"));

		texto.setText("");
		Util.customDialog.findViewById(R.id.dialog_info_parada_boton_actualizar).performClick();
		Dispositivo.esperar(() -> texto.getText().length() > 0);
		// The refreshed text is checked for 101 BARRIO NORTE rather than the first response's 101
		// CENTRO.
		assertTrue(texto.getText().toString().contains("101 BARRIO NORTE"));

		Util.customDialog.findViewById(R.id.dialog_info_boton_compartir).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sharing wraps an ACTION_SEND intent in a chooser; the text sent is the dialog title, a
		// blank line, then the arrivals, and the screen finishes.
		Intent elegir = shadowOf(Dispositivo.app()).getNextStartedActivity();
		Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).startsWith("CASA\nParada P1001 - 101\nSAN MARTIN y LAVALLE\n\n101 "));
		assertTrue(acceso.isFinishing());

		// De todas las líneas ("TODOS"): también la 102, que para en P1001; cerrar cierra la pantalla.
		acceso = abrirAcceso("TODOS");
		String todas = texto(Util.customDialog.findViewById(R.id.dialog_info_parada_text));
		assertTrue(todas.contains("101 CENTRO") && todas.contains("102 ESTACION"));
		// Closing the dialog also finishes AccesoDirecto.
		Util.customDialog.findViewById(R.id.dialog_info_parada_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Util.customDialog.isShowing());
		assertTrue(acceso.isFinishing());
	}

	/** Abre AccesoDirecto con los extras del acceso directo de la favorita CASA (P1001) y espera sus arribos. */
	static AccesoDirecto abrirAcceso(String linea) throws Exception {
		// Carries the same extras assertAtajo checks, plus userId, codigoLineaGrupo 11, street and
		// intersection.
		Intent intent = new Intent(Dispositivo.app(), AccesoDirecto.class).setAction(Intent.ACTION_MAIN)
				.putExtra("nombreFav", "CASA").putExtra("id", "P1001").putExtra("linea", linea)
				.putExtra("userId", "00000000-0000-0000-0000-000000000000").putExtra("codigoLineaGrupo", 11)
				.putExtra("calle", "SAN MARTIN").putExtra("interseccion", "LAVALLE");
		// Cleared first so esperar waits for the dialog this launch creates, not one left by an
		// earlier launch.
		Util.customDialog = null;
		AccesoDirecto acceso = Robolectric.buildActivity(AccesoDirecto.class, intent).setup().get();
		Dispositivo.esperar(() -> Util.customDialog != null && Util.customDialog.isShowing());
		return acceso;
	}

	/** La pantalla de arribos como la deja ListaParadas tras consultar una parada de una línea. */
	static InfoArriboParada arribosDe(String parada, String calle, String interseccion, int codigoLinea, String linea) {
		// The statics are set before buildActivity().setup(), which runs the screen's creation at
		// once.
		Main.paradatmp = new Parada(0, "", parada, calle, interseccion, "", codigoLinea);
		Main.seleccion_codigoLinea = codigoLinea;
		Main.seleccion_descripcionLinea = linea;
		Intent intent = new Intent(Dispositivo.app(), InfoArriboParada.class)
				.putExtra("textoParada", parada + "\n" + calle + " Y " + interseccion)
				.putExtra("textoArribo", "\n" + linea + " CENTRO 3 min. aprox.\n").putExtra("proceso", 2);
		return Robolectric.buildActivity(InfoArriboParada.class, intent).setup().get();
	}

	/** Toca la estrella, escribe el nombre y toca Agregar; devuelve el diálogo del nombre. */
	static Dialog pedirNombre(InfoArriboParada arribos, String nombre) {
		// ShadowDialog.getLatestDialog must follow the star click directly to get the name dialog
		// it opened.
		arribos.findViewById(R.id.activity_info_boton_favoritos).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.editText1)).setText(nombre);
		dialogo.findViewById(R.id.buttonAgregar).performClick();
		return dialogo;
	}

	/** Mantiene presionada la fila, elige la acción del menú y devuelve el diálogo que se abre. */
	static Dialog menuDeFila(ListaFavoritos lista, int posicion, String accion) {
		// A long click opens an AlertDialog whose items are R.array.menu_lineas_es, so the action
		// label must match one entry of that array exactly.
		fila(lista, posicion).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> acciones = Arrays.asList(lista.getResources().getStringArray(R.array.menu_lineas_es));
		shadowOf(menu).clickOnItem(acciones.indexOf(accion));
		// Idling lets the chosen action open its dialog before the latest dialog is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * A ListView has no child views until measured and laid out; the 480 by 800 area leaves room
	 * for the rows these tests read, and getChildAt returns null past them.
	 */
	static View fila(ListaFavoritos lista, int posicion) {
		ListView vista = lista.getListView();
		vista.measure(0, 0);
		vista.layout(0, 0, 480, 800);
		return vista.getChildAt(posicion);
	}

	/**
	 * Checks only row 0: line, stop id and favourite name.
	 */
	static void assertFila(ListaFavoritos lista, String linea, String parada, String nombre) {
		View fila = fila(lista, 0);
		assertEquals(linea, ((TextView) fila.findViewById(R.id.iconrowfavoritos_txt_title)).getText().toString());
		assertEquals(parada, ((TextView) fila.findViewById(R.id.iconrowfavoritos_txt_desc)).getText().toString());
		assertEquals(nombre, ((TextView) fila.findViewById(R.id.iconrowfavoritos_txt_nombre)).getText().toString());
	}

	static String texto(android.app.Activity pantalla, int id) {
		return texto(pantalla.findViewById(id));
	}

	static String texto(View vista, int id) {
		return texto(vista.findViewById(id));
	}

	static String texto(View vista) {
		return ((TextView) vista).getText().toString();
	}

	/** El último pedido al lanzador de un acceso directo: su nombre y el AccesoDirecto que abre. */
	static Intent assertAtajo(String nombre, String parada, String linea) {
		// Reads the last broadcast, so it must be called right after the action that asks for the
		// shortcut.
		List<Intent> enviados = shadowOf(Dispositivo.app()).getBroadcastIntents();
		Intent pedido = enviados.get(enviados.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", pedido.getAction());
		assertEquals(nombre, pedido.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The intent the launcher would store must target AccesoDirecto with the favourite's name,
		// stop and line.
		Intent directo = pedido.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(AccesoDirecto.class.getName(), directo.getComponent().getClassName());
		assertEquals(nombre, directo.getStringExtra("nombreFav"));
		assertEquals(parada, directo.getStringExtra("id"));
		assertEquals(linea, directo.getStringExtra("linea"));
		return directo;
	}
}
