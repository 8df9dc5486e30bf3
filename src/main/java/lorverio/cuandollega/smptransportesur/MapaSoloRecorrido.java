/*
 * Shows the routes of one bus line on a map. onCreate reads the line code from the intent and
 * starts RecuperarRecorridos, which fetches every route point of that line from the SOAP service
 * off the main thread. When it returns, the distinct route codes are offered in a multi-choice
 * dialog. The chosen ones go into listSeleccionado as "code;description" strings, and
 * dibujarRecorrido draws each as a colored polyline with start and end markers, then moves the
 * camera. Route records carry their route key in getDesc() as "code;description", and both halves
 * are read by splitting on ';'.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import lorverio.cuandollega.smptransportesur.clases.ObjetoRecorrido;
import lorverio.cuandollega.smptransportesur.clases.Util;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

public class MapaSoloRecorrido extends FragmentActivity {

	Button bt_motrar;
	ImageButton fblistado;
	ImageButton fbReccoridos;
	ListView lv2;
	Context context;
	SharedPreferences preferencias;
	ImageView actualizarMapa;

	private Toolbar mToolbar;
	/**
	 * Holds every point of the line, replaced as a whole by doInBackground with the service
	 * result; onPostExecute checks that result for null and for empty.
	 */
	List<ObjetoRecorrido> listaRecorrido = new ArrayList<ObjetoRecorrido>();
	/**
	 * Holds the points of the chosen routes in the order of listaRecorrido; dibujarRecorrido
	 * groups them into one polyline per run of equal descriptions.
	 */
	List<ObjetoRecorrido> listaSeleccionadoCompleto = new ArrayList<ObjetoRecorrido>();

	private GoogleMap mMap;
	/**
	 * Line code from the CODIGOLINEA extra, sent to the service to fetch that line's routes.
	 */
	int codlinea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_proximoarribo);

		initToolbar();
		setUpMapIfNeeded();
		// The launching intent must carry the CODIGOLINEA and DESCRIPCIONLINEA extras; codlinea
		// has to be set before the task starts, since doInBackground reads it.
		Bundle bundle = this.getIntent().getExtras();
		codlinea = bundle.getInt("CODIGOLINEA");
		descripcion = bundle.getString("DESCRIPCIONLINEA");

		context = this.getApplicationContext();
		fblistado = (ImageButton) findViewById(R.id.fblistado);
		// The list and routes buttons of the layout are hidden on this screen.
		fblistado.setVisibility(View.GONE);
		fbReccoridos = (ImageButton) findViewById(R.id.fbReccoridos);
		fbReccoridos.setVisibility(View.GONE);

		RecuperarRecorridos recorridos = new RecuperarRecorridos();
		recorridos.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
	}

	/**
	 * Centers the camera on the given point at the given zoom, then animates again to a camera
	 * position with bearing north and the tilt applied; any failure is only logged.
	 */
	private void ubicarCamara(double latitud, double longitud, int zoom) {
		try {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					latitud, longitud), zoom));
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitud, longitud)).zoom(zoom) // Sets
					// the
					// zoom
					.bearing(0) // Sets the orientation of the camera to north
					.tilt(90) // Sets the tilt of the camera
					.build(); // Creates a CameraPosition from the builder
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static final String COLOR_BLACK = "#99000000";
	static final String COLOR_BROWN = "#99795548";
	static final String COLOR_RED = "#99F44336";
	static final String COLOR_PINK = "#99E91E63";
	static final String COLOR_PURPLE = "#999C27B0";
	static final String COLOR_DEEP_PURPLE = "#99673AB7";
	static final String COLOR_INDIGO = "#993F51B5";
	static final String COLOR_BLUE = "#992196F3";
	static final String COLOR_LIGHT_BLUE = "#9903A9F4";
	static final String COLOR_CYAN = "#9900BCD4";
	static final String COLOR_TEAL = "#99009688";
	static final String COLOR_GREEN = "#994CAF50";
	static final String COLOR_LIGHT_GREEN = "#998BC34A";
	static final String COLOR_LIME = "#99CDDC39";
	static final String COLOR_YELLOW = "#99FFEB3B";
	static final String COLOR_ORANGE = "#99FF9800";
	static final String COLOR_DEEP_ORAGE = "#99FF5722";
	static final String COLOR_BLUE_GREY = "#99607D8B";
	static final String COLOR_GREY = "#999E9E9E";
	static final String COLOR_LIGHT_GREEN2 = "#9976FF03";
	/**
	 * Palette with one color per drawn route: 19 entries at indexes 0 to 18, and dibujarRecorrido
	 * wraps its index back to 0 after 18. Each value has alpha 0x99, so polylines are partly
	 * see-through.
	 */
	static final String[] COLORES = { COLOR_RED, COLOR_GREEN, COLOR_BLUE,
			COLOR_LIGHT_GREEN2, COLOR_PURPLE, COLOR_INDIGO, COLOR_LIGHT_BLUE,
			COLOR_CYAN, COLOR_TEAL, COLOR_BLUE_GREY, COLOR_LIGHT_GREEN,
			COLOR_LIME, COLOR_DEEP_PURPLE, COLOR_BROWN, COLOR_ORANGE,
			COLOR_BLACK, COLOR_DEEP_ORAGE, COLOR_PINK, COLOR_GREY };

	/**
	 * Turns a palette color into a default map marker of the same hue; only the hue is kept, so
	 * the color's alpha, saturation and brightness are dropped.
	 */
	public BitmapDescriptor getMarkerIcon(String color) {
		float[] hsv = new float[3];
		Color.colorToHSV(Color.parseColor(color), hsv);
		return BitmapDescriptorFactory.defaultMarker(hsv[0]);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.recorridos));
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

	/**
	 * Loads the line's routes in the background, then asks the user which to show and draws them.
	 * It runs once per screen from onCreate and reads and writes the outer activity's lists.
	 */
	public class RecuperarRecorridos extends AsyncTask<Void, Void, Void> {

		private List<String> listaPosicion = new ArrayList<String>();
		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(MapaSoloRecorrido.this);
			dialog.setCancelable(false);
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setMessage("Cargando..");
			// The screen keeps its orientation while the routes load, so a rotation does not
			// recreate it under the task; onPostExecute releases it.
			Util.fijarPantalla(MapaSoloRecorrido.this);
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);

			listaRecorrido.clear();

			// The network call runs here on the worker thread. Its result replaces the list, so
			// the clear above only affects the previous list object.
			listaRecorrido = ServicioWebSoap
					.SWRecuperarRecorridos(codlinea);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			dialog.dismiss();
			Util.liberarPantalla(MapaSoloRecorrido.this);

			if (listaRecorrido != null && listaRecorrido.size() > 0) {
				final List<String> listDescBanderaAMostrar = new ArrayList<String>();
				final List<String> listCodBanderaAMostrar = new ArrayList<String>();

				// Collects one entry per route code. The first record seeds both lists, and each
				// record whose code differs from the previous one adds its code and description.
				// Only the previous code is compared, so the records of one route are expected to
				// arrive together: for codes A, A, B, B the lists become [A], then [A, B].
				String codBandera = listaRecorrido.get(0).getDesc()
						.split(";")[0];
				listDescBanderaAMostrar.add(listaRecorrido.get(0).getDesc()
						.split(";")[1]);
				listCodBanderaAMostrar.add(listaRecorrido.get(0).getDesc()
						.split(";")[0]);
				for (final ObjetoRecorrido ora : listaRecorrido) {
					if (!codBandera.equals(ora.getDesc().split(";")[0])) {
						listDescBanderaAMostrar.add(ora.getDesc()
								.split(";")[1]);
						listCodBanderaAMostrar.add(ora.getDesc()
								.split(";")[0]);

						codBandera = ora.getDesc().split(";")[0];
					}
				}

				// The dialog items are the descriptions, at the same indexes as their codes in
				// listCodBanderaAMostrar.
				final CharSequence[] items = new CharSequence[listDescBanderaAMostrar
						.size()];

				for (int i = 0; i < listDescBanderaAMostrar.size(); i++) {
					items[i] = listDescBanderaAMostrar.get(i);
				}

				// Holds the checked item indexes as Integer objects, in the order they were
				// checked.
				final ArrayList seletedItems = new ArrayList();

				AlertDialog dialog = new AlertDialog.Builder(
						MapaSoloRecorrido.this)
						.setCancelable(false)
						.setTitle("Seleccione los recorridos")
						.setMultiChoiceItems(items, null,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int indexSelected,
											boolean isChecked) {
										if (isChecked) {
											seletedItems.add(indexSelected);
										} else if (seletedItems
												.contains(indexSelected)) {
											// Integer.valueOf makes remove drop the element equal
											// to the index; remove(int) would remove by position
											// instead.
											seletedItems
													.remove(Integer
															.valueOf(indexSelected));
										}
									}
								})
						.setPositiveButton("Mostrar",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										for (int i = 0; i < seletedItems
												.size(); i++) {
											// Rebuilds the full "code;description" key of each
											// chosen route, because dibujarRecorrido matches
											// records by their whole getDesc() value.
											listSeleccionado.add(listCodBanderaAMostrar
													.get((Integer) seletedItems
															.get(i))
													+ ";"
													+ listDescBanderaAMostrar
															.get((Integer) seletedItems
																	.get(i)));
										}
										dibujarRecorrido();
									}
								}).create();
				dialog.show();
			} else
				Toast.makeText(context, "Ocurrió un error. Vuelva a intentarlo.",
						Toast.LENGTH_LONG).show();

			super.onPostExecute(result);
		}

		/**
		 * Draws the chosen routes in two passes. The first copies every record whose description
		 * equals a selected key. The second walks the copies and closes a polyline each time the
		 * description changes or the list ends.
		 */
		public void dibujarRecorrido() {
			String cod = "";
			int color = 0;
			Marker marker1 = null;

			PolylineOptions line = new PolylineOptions();

			for (int i = 0; i < listaRecorrido.size(); i++) {
				for (int j = 0; j < listSeleccionado.size(); j++) {
					if (listaRecorrido.get(i).getDesc()
							.equals(listSeleccionado.get(j))) {
						// This list is never cleared; the route dialog, and so this method, runs
						// once per screen.
						listaSeleccionadoCompleto.add(listaRecorrido.get(i));
					}
				}
			}

			// Example with descriptions X, X, X, Y, Y: for k 0 to 2, points are added to the X
			// line. At k 3 the else branch draws X in COLORES[0] and starts a new line with the
			// first Y point. At k 4, the last index, the Y line gets its second point and is drawn
			// in COLORES[1].
			for (int k = 0; k < listaSeleccionadoCompleto.size(); k++) {

				if (k == 0)
					cod = listaSeleccionadoCompleto.get(k).getDesc();

				if (cod.equals(listaSeleccionadoCompleto.get(k).getDesc())) {
					line.add(new LatLng(listaSeleccionadoCompleto.get(k)
							.getLat(), listaSeleccionadoCompleto.get(k)
							.getLon()));
					// At the last record the open line is drawn here, since no later change of
					// description would close it.
					if (k == listaSeleccionadoCompleto.size() - 1) {
						line.color(Color.parseColor(COLORES[color]));
						// The start marker sits on the line's first point and the end marker on
						// its last, both in the route's hue and titled with its description.
						marker1 = mMap.addMarker(new MarkerOptions()
								.position(line.getPoints().get(0))
								.icon(getMarkerIcon(COLORES[color]))
								.title(("Inicio - " + listaSeleccionadoCompleto
										.get(k).getDesc().split(";")[1])));
						marker1.showInfoWindow();
						int posFin = line.getPoints().size() - 1;
						marker1 = mMap.addMarker(new MarkerOptions()
								.position(line.getPoints().get(posFin))
								.icon(getMarkerIcon(COLORES[color]))
								.title(("Fin - " + listaSeleccionadoCompleto
										.get(k).getDesc().split(";")[1])));
						marker1.showInfoWindow();
						mMap.addPolyline(line);
						color++;
						if (color > 18) {
							color = 0;
						}

						cod = listaSeleccionadoCompleto.get(k).getDesc();
						line = new PolylineOptions();

						line.add(new LatLng(listaSeleccionadoCompleto.get(k)
								.getLat(), listaSeleccionadoCompleto.get(k)
								.getLon()));
					}
				} else {
					// The description changed, so the finished line belongs to the previous
					// record: its titles use k - 1, and the current point opens the next line.
					line.color(Color.parseColor(COLORES[color]));
					marker1 = mMap.addMarker(new MarkerOptions()
							.position(line.getPoints().get(0))
							.icon(getMarkerIcon(COLORES[color]))
							.title(("Inicio - " + listaSeleccionadoCompleto
									.get(k - 1).getDesc().split(";")[1])));
					marker1.showInfoWindow();
					int posFin = line.getPoints().size() - 1;
					marker1 = mMap.addMarker(new MarkerOptions()
							.position(line.getPoints().get(posFin))
							.icon(getMarkerIcon(COLORES[color]))
							.title(("Fin - " + listaSeleccionadoCompleto
									.get(k - 1).getDesc().split(";")[1])));
					marker1.showInfoWindow();
					mMap.addPolyline(line);
					color++;
					if (color > 18) {
						color = 0;
					}

					cod = listaSeleccionadoCompleto.get(k).getDesc();
					line = new PolylineOptions();

					line.add(new LatLng(listaSeleccionadoCompleto.get(k)
							.getLat(), listaSeleccionadoCompleto.get(k)
							.getLon()));
				}
			}

			// Here dialog is the task's progress dialog, which onPostExecute has already
			// dismissed.
			if (dialog != null) {
				dialog.dismiss();
			}
			// The camera goes to the first point of the whole line at zoom 12, not to a selected
			// route.
			ubicarCamara(listaRecorrido.get(0).getLat(),
					listaRecorrido.get(0).getLon(), 12);
		}
	}

	/**
	 * Filled by the dialog's Mostrar button and read by dibujarRecorrido.
	 */
	final List<String> listSeleccionado = new ArrayList<String>();
	String descripcion = "";
}
