package lorverio.cuandollega.smptransportesur.clases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * One-line TextView whose text runs from right to left as a marquee, over and over, without
 * needing focus. Main calls startScroll before setText and resumeScroll after it.
 */
public class ScrollTextView extends TextView {

	// milisegundos que tarda el texto en recorrer una distancia igual al ancho de la vista
	private static final int DURACION_POR_ANCHO = 6000;

	private Scroller scroller;
	private int xPausa = 0;
	private boolean pausado = true;

	public ScrollTextView(Context context) {
		super(context);
		iniciar();
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar();
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniciar();
	}

	private void iniciar() {
		setSingleLine();
		setEllipsize(null);
		setHorizontallyScrolling(true);
	}

	/**
	 * Starts the text over from the left edge, where it can be read.
	 */
	public void startScroll() {
		xPausa = 0;
		pausado = true;
		resumeScroll();
	}

	/**
	 * Goes on from where the text stands, or starts if it never ran.
	 */
	public void resumeScroll() {
		if (!pausado) {
			return;
		}
		int largo = largoRecorrido();
		int distancia = largo - (getWidth() + xPausa);
		if (largo <= 0 || distancia <= 0) {
			// sin texto o sin medir todavia: se reintenta al dibujar
			scroller = null;
			pausado = false;
			invalidate();
			return;
		}
		int ancho = Math.max(getWidth(), 1);
		int duracion = Math.max(1000, (int) ((long) DURACION_POR_ANCHO * distancia / ancho));

		scroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(scroller);
		scroller.startScroll(xPausa, 0, distancia, 0, duracion);
		pausado = false;
		invalidate();
	}

	// ancho del texto mas el de la vista: el texto entra por la derecha y sale por la izquierda
	private int largoRecorrido() {
		CharSequence texto = getText();
		if (texto == null || texto.length() == 0) {
			return 0;
		}
		return (int) getPaint().measureText(texto.toString()) + getWidth();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (pausado) {
			return;
		}
		if (scroller == null) {
			// todavia sin medir: se arranca cuando la vista ya tiene ancho
			if (getWidth() > 0 && largoRecorrido() > 0) {
				pausado = true;
				resumeScroll();
			}
			return;
		}
		if (scroller.isFinished()) {
			// vuelta completa: el texto entra otra vez desde la derecha
			xPausa = -getWidth();
			pausado = true;
			resumeScroll();
		}
	}
}
