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

/**
 * Esta Clase deriva de @class ListaActividad
 * Esta clase despliega un listado que contiene todas las
 * lineas de Autobuses
 * 
 */
public class ListaLineaRecorridos extends ListaActividad implements
		Comparator<Linea> {

	private ArrayList<Linea> m_locals = null; // Array que contiene todas las lineas
	private IconListViewAdapter m_adapter; // Adapter necesario para la representacion de las lineas en el ListView

	private Thread tParadas, t_insert;
	private Handler h_insert, hParadas;

	private ProgressDialog progressDialog_insert;

	private Context mContext; // Contexto de la aplicacion; Necesario
	private String TAG = "| historico |";
	private String txt; // Variable que sirve para guardar contenido obtenido del resources

	private Intent intent; // Intent para abrir el recorrido de la linea seleccionada
	private ListView lista; // ListView que contiene listado de las lineas de autobuses

	private String[] listaLineas = null;
	private String appName; // Nombre de la aplicacion
	private String descripcionLinea = ""; // Descripcion de la linea

	public static int codigoLinea = 0; // Codigo de linea


	private int tiempoThread;
	private ArrayList<Linea> listaLineasBD = null; // Lista que contiene las lineas traidas desde la base de datos local
	private int MAXTIME = 900;
	private int index_insert = 0, max_indexInsert = 0;
	private Drawable img_point;

	

	private DatabaseManager manager; // Manager de la base de datos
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

		DatabaseManager.init(mContext);

		Util.init(mContext);

		utilman = Util.getInstanceUtil();

		manager = DatabaseManager.getInstance();

		Main.isPantallaLinea = true; // Actualiza el parámetro isPantallaLinea a true

		appName = mContext.getResources().getString(R.string.app_name);
		txt = mContext.getResources().getString(R.string.aguarde);

		m_locals = new ArrayList<Linea>();
		// The adapter is built on m_locals, but cargarListaDB later points m_locals at a new list,
		// so after that the adapter's list and m_locals are separate; rows reach the adapter only
		// through m_adapter.add.
		m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro, m_locals);
		setListAdapter(m_adapter);

		lista = (ListView) findViewById(android.R.id.list);
		lista.requestFocus();

		// onResume runs right after onCreate, so the list is loaded twice on first start; each
		// load clears the adapter first, so rows are not duplicated.
		cargarListaDB(); // Metodo que carga el Listado de Lineas
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up lines changed in the local database while this screen
		// was hidden.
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
		return true;
	}

	/*
	 * Esta funcion es para indicar que hacer al clickear el boton de inicio de la barra
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Esta funcion se ejecuta al hacer click sobre alguna linea del listado
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Without a connection the selection is ignored after the message, and this screen stays
		// open.
		if (!EstadoTelefono.checkInternetConnection(mContext)) {
			Toast.makeText(mContext,
					getString(R.string.mensajenoexisteconexion),
					Toast.LENGTH_SHORT).show();
		} else {
			// Main.arrayList_Lineas is shared static state set by cargarListaDB; if loading failed
			// it can be null here and this check would throw.
			if (Main.arrayList_Lineas.size() > 0) {
				Linea local = (Linea) l.getItemAtPosition(position);

				// codigoLinea is static, so the last chosen line code stays readable from other
				// classes after this activity finishes.
				codigoLinea = local.get_codigo();
				descripcionLinea = local.get_descripcion();

				intent = new Intent();

				intent.putExtra("CODIGOLINEA", codigoLinea); 
				intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);

				intent.setClass(this, MapaSoloRecorrido.class);

				startActivity(intent);

				overridePendingTransition(R.anim.zoom_forward_in,
						R.anim.zoom_forward_out);
				// This screen is closed after opening the route map, so going back from the map
				// does not return here.
				finish();
			}

		}
	}

	/**
	 * Este metodo carga el listado de lineas de autobuses de la base de datos
	 * y lo muestra en el ListView
	 */
	private void cargarListaDB() {

		m_locals = new ArrayList<Linea>();
		// Clearing first keeps repeated loads from onCreate, onResume and onRestart from stacking
		// rows.
		m_adapter.clear();

		Main.arrayList_Lineas = new ArrayList<Linea>();

		try {
			
			listaLineasBD = new ArrayList<Linea>();
			// Errors are caught inside; a failed sort gives null, which the null check below skips,
			// and the screen shows no rows instead of crashing.
			listaLineasBD = Ordenar.ordenarLineas(manager
					.recuperarTodasLineas());

		} catch (Exception e) {

		}

		// Main.arrayList_Lineas points at the same list as listaLineasBD, not a copy.
		Main.arrayList_Lineas = listaLineasBD;

		try {

			if (Main.arrayList_Lineas != null) {
				if (Main.arrayList_Lineas.size() > 0) {

					for (Linea lineas : Main.arrayList_Lineas) {
						lineas.get_descripcion();
						int codigo = lineas.get_codigo();
						String descripcion = lineas.get_descripcion();

						// Each row is a new Linea holding only code and description, with an empty
						// third field. The null check below can never be true, since a constructor
						// never returns null.
						Linea o1 = new Linea(codigo, descripcion, "");

						if (o1 == null)
							o1 = new Linea(0, "Sin Lineas", "");

						m_locals.add(o1);
					}

				}
			}

		} catch (Exception e) {

		}


		// m_locals is never null here and the loop simply does nothing when it is empty, so an
		// empty database gives an empty list with no placeholder row.
		if (m_locals != null) {
			if (m_locals.size() > 0)
				for (int i = 0; i < m_locals.size(); i++)
					m_adapter.add(m_locals.get(i));
		}


		m_adapter.notifyDataSetChanged();

	}

	/**
	 * Esta función permite indicar al usuario que sucede al clickear atras
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);

	}

	/**
	 * Esta clase es necesaria para poder mostrar el listado de Lineas de la aplicación
	 *
	 */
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
				// A row view is inflated only when the ListView has none to reuse; a reused view
				// keeps its old text until setText below.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowpro, null);
			}
			// items is the list passed to the constructor, the one m_adapter.add fills, so rows are
			// read from that list by position.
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
		// Orders lines by description using String.compareTo, which is case-sensitive; a null
		// description throws.
		return lhs.get_descripcion().compareTo(rhs.get_descripcion());
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		// If the toolbar is missing from the layout, the exception is only printed and the screen
		// opens without title or back button.
		try {
			mToolbar.setTitle(getString(R.string.title_activity_lista_lineas));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The navigation icon behaves like the system back key, including the zoom
					// back animation.
					onBackPressed();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
