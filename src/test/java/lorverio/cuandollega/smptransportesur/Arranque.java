package lorverio.cuandollega.smptransportesur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * El arranque del README (no es una prueba): Robolectric hace de dispositivo, con red y una
 * ubicación; abre la actividad lanzadora del manifiesto, pasa la presentación hasta la pantalla de
 * inicio y guarda su imagen en target/pantalla-inicio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void abrir() throws Exception {
		Dispositivo.ubicar(-34.8501, -58.3701, 20f);
		Main inicio = Dispositivo.abrirInicio();
		Dispositivo.esperar(() -> inicio.findViewById(R.id.main_tableRoClima).getVisibility() == View.VISIBLE);
		View pantalla = inicio.getWindow().getDecorView();
		pantalla.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pantalla.layout(0, 0, 480, 800);
		Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		File archivo = new File("target/pantalla-inicio.png");
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Pantalla de inicio guardada en " + archivo.getAbsolutePath());
	}
}
