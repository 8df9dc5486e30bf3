package lorverio.cuandollega.smptransportesur.clases;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorverio.cuandollega.smptransportesur.R;

/**
 * Pages of Presentacion: one help screen per way of asking when the bus arrives.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	// layouts de las paginas de ayuda, en el orden en que se muestran
	private static final int[] PAGINAS = { R.layout.ayuda_linea,
			R.layout.ayuda_parada, R.layout.ayuda_favoritas };

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return PaginaAyuda.nuevaPagina(PAGINAS[position]);
	}

	@Override
	public int getCount() {
		return PAGINAS.length;
	}

	/**
	 * One help page; the layout goes in the arguments so the system can rebuild the fragment.
	 */
	public static class PaginaAyuda extends Fragment {

		private static final String KEY_LAYOUT = "layout";

		public static PaginaAyuda nuevaPagina(int layout) {
			PaginaAyuda pagina = new PaginaAyuda();
			Bundle args = new Bundle();
			args.putInt(KEY_LAYOUT, layout);
			pagina.setArguments(args);
			return pagina;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt(KEY_LAYOUT), container, false);
		}
	}
}
