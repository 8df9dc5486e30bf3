/*
 * Robolectric tests of voice search over favourite stops. The search is reached in two ways:
 * through the shortcut the home screen installs for ConsultaPorVoz, and through the microphone in
 * ListaFavoritos. The tests also cover the messages shown and spoken when there are no favourites,
 * the name is unknown, nothing matched or recognition was cancelled. guardar stores stop P1001 as
 * a favourite. decir and responder answer the recognition request a screen has just started, so a
 * screen must start it first. dicho finishes the speech engine's start-up and returns its most
 * recent utterance.
 */
package lorverio.cuandollega.smptransportesur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VozTest {

	@Before
	public void reiniciar() throws Exception {
		Dispositivo.reiniciar();
		// Main.ListadoS is static and outlives a test, so it is emptied before each one.
		Main.ListadoS = new ArrayList<>();
	}

	@Test
	public void elAtajoDelPrimerInicioBuscaLaFavoritaDichaMuestraYDiceSusArribos() throws Exception {
		// The favourite exists before the home screen opens, so the voice query launched from the
		// shortcut can find it.
		guardar("estacion");
		Dispositivo.abrirInicio();
		Intent atajo = null;
		// Every broadcast is scanned, and only shortcut requests whose target activity is
		// ConsultaPorVoz count.
		for (Intent pedido : shadowOf(Dispositivo.app()).getBroadcastIntents()) {
			Intent destino = pedido.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (destino != null && destino.getComponent().getClassName().equals(ConsultaPorVoz.class.getName())) {
				assertEquals(null, atajo); // uno solo, aunque Main se abrió dos veces
				assertEquals("Búsqueda por voz", pedido.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				atajo = destino;
			}
		}
		assertNotNull(atajo);

		// The activity is launched with the shortcut's own intent, as the launcher would launch
		// it.
		ConsultaPorVoz voz = Robolectric.buildActivity(ConsultaPorVoz.class, atajo).setup().get();
		decir(voz, "estacion");
		TextView arribos = voz.findViewById(R.id.tv_arribo);
		// Arrivals are filled in later, so the test waits for the text rather than reading it at
		// once.
		Dispositivo.esperar(() -> arribos.getText().toString().contains("101 CENTRO"));
		assertEquals("ESTACION", FavoritosTest.texto(voz, R.id.tv_nombre));
		assertEquals("P1001", FavoritosTest.texto(voz, R.id.tv_id));
		assertEquals("SAN MARTIN Y LAVALLE", FavoritosTest.texto(voz, R.id.tv_parada));
		String dicho = dicho();
		// The spoken text is the shown text in lower case: "101 CENTRO" on screen is said as "101
		// centro".
		assertTrue(dicho, dicho.contains("101 centro") && dicho.contains("minutos aproximadamente"));

		// Callar vuelve a consultar, pero no dice de nuevo los arribos.
		TextToSpeech motor = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Clearing the text makes the wait below pass only on a fresh answer, not on the old one.
		arribos.setText("");
		voz.findViewById(R.id.boton_silenciar).performClick();
		Dispositivo.esperar(() -> arribos.getText().toString().contains("101 CENTRO"));
		// The same engine instance shows that the repeated query did not create a new speech
		// engine.
		assertSame(motor, ShadowTextToSpeech.getLastTextToSpeechInstance());

		arribos.setText("");
		voz.findViewById(R.id.btn_actualizar).performClick();
		Dispositivo.esperar(() -> arribos.getText().toString().contains("101 CENTRO"));

		((Toolbar) voz.findViewById(R.id.miToolbar)).getMenu().performIdentifierAction(R.id.compartir_busq_voz, 0);
		// Sharing starts a chooser. The send intent is the chooser's EXTRA_INTENT.
		Intent enviar = shadowOf(Dispositivo.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the stop id, the corner, then the arrivals text, one per line.
		assertEquals("P1001\nSAN MARTIN Y LAVALLE\n" + arribos.getText(), enviar.getStringExtra(Intent.EXTRA_TEXT));

		// El micrófono escucha de nuevo; sin el primer hallazgo se quitan los acentos, que este
		// código espera del reconocedor como UTF-8 leído en cp1252 ("Ó" llega como "Ã“").
		arribos.setText("");
		voz.findViewById(R.id.btn_consulta_voz).performClick();
		decir(voz, "ESTACI\u00c3\u201cN");
		Dispositivo.esperar(() -> arribos.getText().toString().contains("101 CENTRO"));
		assertEquals("ESTACION", FavoritosTest.texto(voz, R.id.tv_nombre));
	}

	@Test
	public void elMicrofonoDeLasFavoritasAbreLosArribosQueLosDiceTambienSinAcentos() throws Exception {
		guardar("estacion");
		ListaFavoritos lista = Robolectric.buildActivity(ListaFavoritos.class).setup().get();
		// Both spellings, with and without the accent, must find the favourite saved as
		// "estacion".
		for (String palabras : new String[] { "Estacion", "Estación" }) {
			lista.findViewById(R.id.btn_busqueda_voz).performClick();
			decir(lista, palabras);
			Dispositivo.esperarPantalla();
			InfoArriboParada arribos = Dispositivo.siguiente(InfoArriboParada.class);
			assertTrue(FavoritosTest.texto(arribos, R.id.activity_info_parada_text).contains("101 CENTRO"));
			// The arrivals screen opened by voice shows its sound button.
			assertEquals(View.VISIBLE, arribos.findViewById(R.id.activity_info_parada_bboton_sonido).getVisibility());
			String dicho = dicho();
			assertTrue(dicho, dicho.contains("101 centro") && dicho.contains("minutos aproximadamente"));
		}
	}

	@Test
	public void sinFavoritasNombreDesconocidoSinVozYCanceladoMuestranYDicenSuMensaje() throws Exception {
		ConsultaPorVoz voz = Robolectric.buildActivity(ConsultaPorVoz.class).setup().get();
		TextView arribos = voz.findViewById(R.id.tv_arribo);
		decir(voz, "casa");
		// With no favourites saved, the reply comes straight away, with no arrivals query to wait
		// for.
		assertEquals("No tiene paradas favoritas.", arribos.getText().toString());
		assertEquals("no tiene paradas favoritas.", dicho());

		guardar("casa");
		voz.findViewById(R.id.btn_consulta_voz).performClick();
		decir(voz, "plaza");
		// The shown message quotes the search in upper case. The spoken one drops the quotes and
		// uses lower case, so "PLAZA" is said as "plaza".
		assertEquals("La búsqueda \"PLAZA\" no se encuentra en la lista de favoritas", arribos.getText().toString());
		assertEquals("la búsqueda plaza no se encuentra en la lista de favoritas", dicho());

		voz.findViewById(R.id.btn_consulta_voz).performClick();
		// RESULT_NO_MATCH comes with no data, so the screen has no words to look up.
		responder(voz, RecognizerIntent.RESULT_NO_MATCH, null);
		assertEquals("No se detectó el nombre de una favorita. Intente nuevamente.", arribos.getText().toString());
		assertEquals("no se detectó el nombre de una favorita. intente nuevamente.", dicho());

		voz.findViewById(R.id.btn_consulta_voz).performClick();
		responder(voz, Activity.RESULT_CANCELED, null);
		assertEquals("Búsqueda por voz cancelada.", arribos.getText().toString());
	}

	/** Guarda la parada P1001 de la línea 101 como favorita con ese nombre, sin acceso directo. */
	static void guardar(String nombre) {
		FavoritosTest.pedirNombre(FavoritosTest.arribosDe("P1001", "SAN MARTIN", "LAVALLE", 11, "101"), nombre);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** El reconocedor de voz, pedido por la pantalla, entiende las palabras dadas. */
	static void decir(Activity pantalla, String palabras) {
		// The results list holds a single hypothesis, the given words.
		responder(pantalla, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList(palabras))));
	}

	static void responder(Activity pantalla, int resultado, Intent datos) {
		// This takes the screen's pending for-result request. Calling it with none pending fails
		// the test.
		ShadowActivity.IntentForResult pedido = shadowOf(pantalla).getNextStartedActivityForResult();
		// The application's started-activity queue holds the same request. Draining it lets a
		// later getNextStartedActivity, such as the share check, see the next intent instead.
		shadowOf(Dispositivo.app()).getNextStartedActivity(); // el mismo pedido, ya atendido
		// This checks that the screen really asked for speech recognition before answering it.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, pedido.intent.getAction());
		// The result is delivered to the screen's onActivityResult with the same request intent.
		shadowOf(pantalla).receiveResult(pedido.intent, resultado, datos);
	}

	/** El motor de voz termina de iniciarse y se lee lo que dijo. */
	static String dicho() {
		TextToSpeech motor = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The init listener is called here by hand with SUCCESS, so the screen sees a ready engine
		// before the spoken list is read.
		shadowOf(motor).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		List<String> dichos = shadowOf(motor).getSpokenTextList();
		// The last entry is the most recent utterance. An empty list makes this throw
		// IndexOutOfBoundsException.
		return dichos.get(dichos.size() - 1);
	}
}
