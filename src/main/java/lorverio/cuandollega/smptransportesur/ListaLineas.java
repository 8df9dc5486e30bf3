/*
 * Shows the bus lines stored in the local database as a list and, on a tap, opens the street list
 * of the chosen line. onCreate sets up the toolbar, the database and util singletons and an
 * IconListViewAdapter bound to a list, then cargarListaDB reloads the rows; onResume and onRestart
 * reload them again, so the list is rebuilt each time the screen comes back. Each reload also
 * replaces the static Main.arrayList_Lineas, which onListItemClick reads before it starts
 * ListaCalles and closes this screen.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lorverio.cuandollega.smptransportesur.clases.Linea;
import lorverio.cuandollega.smptransportesur.clases.ListaActividad;
import lorverio.cuandollega.smptransportesur.clases.Ordenar;
import lorverio.cuandollega.smptransportesur.clases.Parada;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.controlador.ControladorLineas;
import lorverio.cuandollega.smptransportesur.controlador.DatabaseManager;
import lorverio.cuandollega.smptransportesur.servicios.EstadoTelefono;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ListaLineas extends ListaActividad implements
		Comparator<Linea> {

	private ArrayList<Linea> m_locals = null; 
	private IconListViewAdapter m_adapter; 

	private Thread tParadas, t_insert; 
	private Handler h_insert, hParadas; 

	private ProgressDialog progressDialog_insert; 

	private Context mContext; 
	private String TAG = "| historico |"; 
	private String txt; 

	private Intent intent; 
	private ListView lista; 

	private String[] listaLineas = null; 
	private String appName; 
	private String descripcionLinea = ""; 

	/**
	 * Static, so it keeps the code of the last chosen line after this activity is finished.
	 */
	public static int codigoLinea = 0; 


	private int tiempoThread; 
	private ArrayList<Linea> listaLineasBD = null; 
	private int MAXTIME = 900;
	private int index_insert = 0, max_indexInsert = 0;
	private Drawable img_point;

	

	private DatabaseManager manager; 
	private ControladorLineas ctrlLineas; // Controlador de Lineas



	private Util utilman;

	private List<Parada> listaParadasBD;

	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_lineas);

		initToolbar();

		mContext = getApplicationContext();
		ctrlLineas = new ControladorLineas(mContext);

		// init receives the context before getInstance is read a few lines below; Util follows the
		// same init-then-get order.
		DatabaseManager.init(mContext);

		Util.init(mContext);

		utilman = Util.getInstanceUtil();

		manager = DatabaseManager.getInstance();

		Main.isPantallaLinea = true; 

		appName = mContext.getResources().getString(R.string.app_name);
		txt = mContext.getResources().getString(R.string.aguarde);

		m_locals = new ArrayList<Linea>();
		// The adapter keeps the list passed here, so later m_adapter.clear and add change this
		// list, not whatever m_locals is later reassigned to.
		m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro, m_locals);
		setListAdapter(m_adapter);

		lista = (ListView) findViewById(android.R.id.list);
		lista.requestFocus();

		// On first launch onResume runs right after, so the list loads twice; the clear at the
		// start of cargarListaDB keeps rows from doubling.
		cargarListaDB(); 
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		cargarListaDB();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
		cargarListaDB();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true with no inflate shows the options menu with no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes up to the parent activity declared for this screen, not back through the task
			// history.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Al elegir una linea abre el listado de calles de esa linea,
	 * si hay conexion a internet.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		if (!EstadoTelefono.checkInternetConnection(mContext)) {
			Toast.makeText(mContext,
					getString(R.string.mensajenoexisteconexion),
					Toast.LENGTH_SHORT).show();
		} else {
			// With no lines loaded a tap does nothing, even if a row were present.
			if (Main.arrayList_Lineas.size() > 0) {
				Linea local = (Linea) l.getItemAtPosition(position);

				codigoLinea = local.get_codigo();
				descripcionLinea = local.get_descripcion();

				intent = new Intent();

				intent.putExtra("CODIGOLINEA", codigoLinea); 
				intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
				// Line code and description travel as extras under the keys CODIGOLINEA and
				// DESCRIPCIONLINEA.
				intent.setClass(this, ListaCalles.class);

				startActivity(intent);

				overridePendingTransition(R.anim.zoom_forward_in,
						R.anim.zoom_forward_out);
				// Finishing here removes this screen from the back stack, so going back from
				// ListaCalles does not return to this list.
				finish();
			}

		}
	}

	/**
	 * Carga las lineas de la base de datos local, ordenadas,
	 * y las muestra en el ListView.
	 */
	private void cargarListaDB() {
		
		// m_locals becomes a fresh staging list; the rows the adapter shows are rebuilt through
		// m_adapter.add below.
		m_locals = new ArrayList<Linea>();
		m_adapter.clear();

		Main.arrayList_Lineas = new ArrayList<Linea>();

		try {
			// If recuperarTodasLineas throws, this empty list stays and the screen shows no rows.
			listaLineasBD = new ArrayList<Linea>();
			// Errors are caught inside; a failed sort gives null, which the check below skips, so
			// the screen shows no rows instead of failing.
			listaLineasBD = Ordenar.ordenarLineas(manager
					.recuperarTodasLineas());
		} catch (Exception e) {
		}

		// Published even when null or empty, replacing the previous shared list.
		Main.arrayList_Lineas = listaLineasBD;

		try {

			if (Main.arrayList_Lineas != null) {
				if (Main.arrayList_Lineas.size() > 0) {

					for (Linea lineas : Main.arrayList_Lineas) {
						lineas.get_descripcion();
						int codigo = lineas.get_codigo();
						String descripcion = lineas.get_descripcion();

						// Each row is a new Linea holding only the code and description, with an
						// empty third field, so the adapter never holds the database objects.
						Linea o1 = new Linea(codigo, descripcion, "");

						if (o1 == null)
							o1 = new Linea(0, "Sin Lineas", "");

						m_locals.add(o1);
					}

				}
			}

		} catch (Exception e) {

		}


		if (m_locals != null) {
			if (m_locals.size() > 0)
				for (int i = 0; i < m_locals.size(); i++)
					m_adapter.add(m_locals.get(i));
		}
		// Tells the ListView to redraw after the clear and adds, including when no row was added.
		m_adapter.notifyDataSetChanged();
	}



	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);

	}

	public class IconListViewAdapter extends ArrayAdapter<Linea> {

		private ArrayList<Linea> items;

		public IconListViewAdapter(Context context, int textViewResourceId,
				ArrayList<Linea> itemsaux) {
			super(context, textViewResourceId, itemsaux);
			this.items = itemsaux;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView; 
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates only when no recycled row is offered, so scrolling reuses row views.
				v = vi.inflate(R.layout.iconrowpro, null);
			}
			// Reads from the list given to the constructor, which m_adapter.add fills on each
			// reload.
			Linea o = items.get(position); 
			if (o != null) {

				TextView txt_title = (TextView) v
						.findViewById(R.id.iconrowpro_txt_title);
				txt_title.setText(o.get_descripcion());

			}
			return v;
		} // fin getView

	} // fin IconListViewAdapter

	@Override
	public int compare(Linea lhs, Linea rhs) {
		// Case-sensitive String order on descriptions: "Linea 10" sorts before "Linea 2" because
		// '1' comes before '2'.
		return lhs.get_descripcion().compareTo(rhs.get_descripcion());
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.title_activity_lista_lineas));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			// The navigation icon goes through onBackPressed, so it plays the same zoom-back
			// animation as the device back key.
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();

				}
			});
		} catch (Exception e) {
			// Any failure while styling leaves the toolbar partly set up, and the screen still
			// opens.
			e.printStackTrace();
		}

	}
}
