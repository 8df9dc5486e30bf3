/*
 * Lists the recharge points held in Main.arrayList_puntosRecarga, with the name and address of
 * each in its own row layout. The adapter is handed that list directly, so the rows show whatever
 * Main has put in it by the time this screen opens.
 */
package lorverio.cuandollega.smptransportesur;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lorverio.cuandollega.smptransportesur.clases.ListaActividad;
import lorverio.cuandollega.smptransportesur.clases.PuntoDeRecarga;

import java.util.ArrayList;

public class PuntosDeRecargaActivity extends ListaActividad {


	private Toolbar mToolbar;
	private ArrayAdapter<PuntoDeRecarga> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puntos_recarga);

		initToolbar();

		adapter = new IconListViewAdapter(this,
				R.layout.iconrowpuntorecarga, Main.arrayList_puntosRecarga);

		setListAdapter(adapter);
	}

	public class IconListViewAdapter extends ArrayAdapter<PuntoDeRecarga> {

		/**
		 * The same list handed to the ArrayAdapter, read directly by getView.
		 */
		private ArrayList<PuntoDeRecarga> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<PuntoDeRecarga> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused as it is; a new one is inflated without a parent view.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) PuntosDeRecargaActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowpuntorecarga, null);
			}

			PuntoDeRecarga o = items.get(position);

			// A null entry leaves the row's texts as inflated, or as its previous use left them.
			if (o != null) {

				TextView tvNombrePunto = (TextView) v
						.findViewById(R.id.tv_nombre_punto_recarga);			
				TextView tvDireccionPunto = (TextView) v
						.findViewById(R.id.tv_direccion);

				tvNombrePunto.setText(o.getNombrePuntoRecarga());
				tvDireccionPunto.setText(o.getDireccion());
			}

			return v;
		}
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.puntos_de_recarga));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
