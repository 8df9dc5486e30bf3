/*
 * Shows a stop's upcoming bus arrivals on a Google map and can draw the routes of the selected
 * line over them. onCreate obtains the map, or closes the screen if there is none, reads two
 * boolean extras and runs the markers task. That task's onPostExecute turns each row of the static
 * Main.ListadoS into a bus marker and, where stop coordinates exist, a stop marker, then centres
 * the camera on row 0's stop. The routes button runs RecuperarRecorridos, which fetches route
 * points for Main.seleccion_codigoLinea off the UI thread and draws one coloured polyline per run
 * of records sharing a description.
 */
package lorverio.cuandollega.smptransportesur;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import lorverio.cuandollega.smptransportesur.clases.ObjetoRecorrido;
import lorverio.cuandollega.smptransportesur.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

public class InfoArriboParadaMapa extends FragmentActivity {

	/**
	 * Each colour uses Color.parseColor's #AARRGGBB form with 99 as the alpha byte, so the route
	 * lines drawn from these are partly see-through.
	 */
	static final String COLOR_RED 		  = "#99F44336";
	static final String COLOR_GREEN 	  = "#994CAF50";
	static final String COLOR_BLUE 		  = "#992196F3";
	static final String COLOR_LIGHT_GREEN = "#998BC34A";
	static final String COLOR_PURPLE	  = "#999C27B0";
	static final String COLOR_INDIGO 	  = "#993F51B5";
	static final String COLOR_LIGHT_BLUE  = "#9903A9F4";
	static final String COLOR_CYAN  	  = "#9900BCD4";
	static final String COLOR_TEAL  	  = "#99009688";
	static final String COLOR_BLUE_GREY   = "#99607D8B";
	static final String COLOR_LIGHT_GREEN2= "#9976FF03";
	static final String COLOR_LIME  	  = "#99CDDC39";
	static final String COLOR_DEEP_PURPLE = "#99673AB7";
	static final String COLOR_BROWN 	  = "#99795548";
	static final String COLOR_ORANGE 	  = "#99FF9800";
	static final String COLOR_BLACK 	  = "#99000000";
	static final String COLOR_DEEP_ORAGE  = "#99FF5722";
	static final String COLOR_PINK  	  = "#99E91E63";
	static final String COLOR_GREY  	  = "#999E9E9E";
	static final String COLOR_YELLOW 	  = "#99FFEB3B";

	/**
	 * Holds 19 entries, indices 0 to 18, which RecuperarRecorridos cycles through; its wrap test
	 * color>18 depends on this length, so changing the entry count means changing that test too.
	 */
	static final String[] COLORES = {
		COLOR_RED, COLOR_GREEN, COLOR_BLUE, COLOR_LIGHT_GREEN2, COLOR_PURPLE,
		COLOR_INDIGO, COLOR_LIGHT_BLUE, COLOR_CYAN,
		COLOR_TEAL, COLOR_BLUE_GREY,COLOR_LIGHT_GREEN, COLOR_LIME,
		COLOR_DEEP_PURPLE, COLOR_BROWN, COLOR_ORANGE, COLOR_BLACK, COLOR_DEEP_ORAGE,
		COLOR_PINK, COLOR_GREY
	};

	/**
	 * Set from the "desdeinfo" extra in onCreate, and false when the extra is absent.
	 */
	boolean yaDescargado = false;
	/**
	 * Controls the routes button's visibility; llamarListado sets it to true before passing it on
	 * as "viene_parada_cercana".
	 */
	boolean botonoff = false;
	ImageButton fblistado;
	ImageButton fbReccoridos;
	ImageView  actualizarMapa;
	Context mContext;
	
	private Toolbar mToolbar;

	SharedPreferences preferencias;

	/**
	 * Null until setUpMapIfNeeded succeeds; the drawing code assumes it is set, which holds
	 * because onCreate returns before starting any task or listener when it is null.
	 */
	private GoogleMap mMap;
	/**
	 * Each holds only the most recently added marker, since every loop pass overwrites it.
	 */
	Marker marker;
	Marker markerParada;
	ImageView fotosiconos;

	public InfoArriboParadaMapa() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maps_proximoarribo);

		initToolbar();

		setUpMapIfNeeded();
		// Returning here leaves both buttons without listeners and the markers task unstarted.
		if (mMap == null) {
			return;
		}

		Intent intent = getIntent();
		yaDescargado = intent.getBooleanExtra("desdeinfo", false);
		botonoff 	 = intent.getBooleanExtra("viene_parada_cercana",false);

		// The application context is kept, not the activity; RecuperarRecorridos uses it for its
		// no-routes toast.
		mContext = getApplicationContext();

		// Proceso de cargar los datos de la lista original
		markers markers = new markers();
		// The task does no background work; it shows a progress dialog, then builds every marker
		// on the UI thread in onPostExecute from Main.ListadoS, which this screen only reads.
		markers.execute();

		fblistado 	 = (ImageButton) findViewById(R.id.fblistado);
		fbReccoridos = (ImageButton) findViewById(R.id.fbReccoridos);

		// The "viene_parada_cercana" extra hides the routes button; without it the button stays
		// visible.
		if (botonoff==true) {
			fbReccoridos.setVisibility(View.GONE);
		}else{
			fbReccoridos.setVisibility(View.VISIBLE);
		}

		fblistado.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// The list screen opens only when there is data and row 0 is a real arrival; a
				// "-1" first row gets the no-data-for-list toast instead.
				if (Main.ListadoS!=null && Main.ListadoS.size()>0){
					if (!Main.ListadoS.get(0).getLinea().equals("-1")){
						llamarListado();
					} else{
						Toast.makeText(getApplicationContext(), "No existen datos para mostrar en lista", Toast.LENGTH_LONG).show();
					}
				} else{
					Toast.makeText(getApplicationContext(),getString(R.string.mensajesindatosdisponibles), Toast.LENGTH_LONG).show();
				}
			}
		});

		fbReccoridos.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				// A new task is made for each click because an AsyncTask can be executed only
				// once; each click adds its polylines on top of any drawn before, since nothing
				// clears the map.
				RecuperarRecorridos recuperarRecorridos=new RecuperarRecorridos();
				recuperarRecorridos.execute();
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Looks up the map from the R.id.map fragment only while mMap is still null; if the device
	 * yields no map, it shows a toast and finishes the activity.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap == null) {
				Toast.makeText(getApplicationContext(), "Su movil no es compatible para utilizar el MAPA", Toast.LENGTH_LONG).show();
				// onCreate returns right after this, so the markers task never starts without a map.
				finish();
			}
		}
	}


	// Funcion que nos permite ubicar la camara del movil, recibe los dos puntos y el zoom
	private void ubicarCamara(double latitud, double longitud, int zoom){

		// Both camera animations run inside one try, so any exception from the map is printed
		// rather than thrown to the caller.
		try {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), zoom));
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(latitud, longitud))      // Sets the center of the map to the given point
			.zoom(zoom)           // Sets the zoom
			.bearing(0)             // Sets the orientation of the camera to north
			.tilt(90)               // Sets the tilt of the camera to 90 degrees
			.build();               // Creates a CameraPosition from the builder
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	// Proceso de actualizacion de datos
	private class markers extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed at the end of onPostExecute, after all markers are
		 * added.
		 */
		private ProgressDialog dialog = null;

		@Override protected void onPreExecute() {
			// Unlike the routes dialog, this one does not call setCancelable, so it keeps
			// ProgressDialog's default.
			dialog = new ProgressDialog(InfoArriboParadaMapa.this);
			dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.actualizar_off_45));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setMessage("Cargando..");
			dialog.show();
			super.onPreExecute();
		}

		@Override protected Void doInBackground(Void... params) {
			return null;
		}

		@Override protected void onPostExecute(Void result) {
			// A null or empty list skips all markers and the camera move, and only shows the
			// no-data toast.
			if (Main.ListadoS!=null && Main.ListadoS.size()>0){
				for (int i = 0; i < Main.ListadoS.size(); i++) {

					// A row whose line is "-1" carries a server message in its arrival field
					// instead of a bus; the toast shows that row's message.
					if (Main.ListadoS.get(i).getLinea().equals("-1")) {

						Toast.makeText(getApplicationContext(), Main.ListadoS.get(i).getArribo(), Toast.LENGTH_LONG).show();

					}else{

						// Latitud sin valor ("anyType{}"): solo se intenta el marker del bus
						if (Main.ListadoS.get(i).getLatitud().contains("anyType{}")) {

							// generamos el markes del bus
							TextView tv = new TextView(getApplicationContext());
							tv.setTextColor(Color.parseColor("#000000"));

							String titulo = Main.ListadoS.get(i).getArribo();

							tv.setText(titulo+ "\n" + "      " + Main.ListadoS.get(i).getBandera());

							IconGenerator factory = new IconGenerator(getApplicationContext());
							factory.setBackground(getResources().getDrawable(R.color.transparent));

							// The bus icon is the icon_map layout with the bus image, the arrival
							// text as title and the line plus flag as subtitle, rendered to a
							// bitmap by IconGenerator over a transparent background.
							View myView = LayoutInflater.from(InfoArriboParadaMapa.this).inflate(R.layout.icon_map, null);
							fotosiconos = (ImageView) myView.findViewById(R.id.fotosiconos);
							fotosiconos.setImageDrawable(getResources().getDrawable(R.drawable.bus));

							TextView tvTitulo = (TextView)myView.findViewById(R.id.titulo);
							TextView tvSubTitulo = (TextView)myView.findViewById(R.id.subtitulo);

							tvTitulo.setText(titulo);
							tvSubTitulo.setText(Main.ListadoS.get(i).getLinea() + " " + Main.ListadoS.get(i).getBandera());
							myView.setBackgroundColor(Color.TRANSPARENT);

							factory.setContentView(myView);

							factory.setContentRotation(360);

							Bitmap icon = factory.makeIcon();

							// Commas become decimal points because Double.parseDouble only accepts
							// '.', e.g. "-34,6" becomes "-34.6".
							String lat = Main.ListadoS.get(i).getLatitud().replace(",", ".");
							String lon = Main.ListadoS.get(i).getLongitud().replace(",", ".");
							// In this branch the latitude contains "anyType{}", whose letters and
							// braces parseDouble cannot read, so this goes to the catch and the
							// scheduled-times toast is shown in place of a marker.
							try {
								marker = mMap.addMarker(new MarkerOptions()
										.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
										.icon(BitmapDescriptorFactory.fromBitmap(icon)));

							} catch (NumberFormatException e) {
								Toast.makeText(getApplicationContext(), getString(R.string.mensajehorariosprogramados), Toast.LENGTH_LONG).show();
							}

						} else { // markers del bus y de la parada
							// generamos el markes del bus
							TextView tv = new TextView(getApplicationContext());
							tv.setTextColor(Color.parseColor("#000000"));

							String titulo = Main.ListadoS.get(i).getArribo();

							tv.setText(titulo+ "\n" + "      " + Main.ListadoS.get(i).getBandera());

							IconGenerator factory = new IconGenerator(getApplicationContext());
							factory.setBackground(getResources().getDrawable(R.color.transparent));

							View myView = LayoutInflater.from(InfoArriboParadaMapa.this).inflate(R.layout.icon_map, null);
							fotosiconos = (ImageView) myView.findViewById(R.id.fotosiconos);
							fotosiconos.setImageDrawable(getResources().getDrawable(R.drawable.bus));

							TextView tvTitulo = (TextView)myView.findViewById(R.id.titulo);
							TextView tvSubTitulo = (TextView)myView.findViewById(R.id.subtitulo);

							tvTitulo.setText(titulo);
							tvSubTitulo.setText(Main.ListadoS.get(i).getLinea() + " " + Main.ListadoS.get(i).getBandera());
							myView.setBackgroundColor(Color.TRANSPARENT);

							factory.setContentView(myView);

							factory.setContentRotation(360);

							Bitmap icon = factory.makeIcon();

							String lat = Main.ListadoS.get(i).getLatitud().replace(",", ".");
							String lon = Main.ListadoS.get(i).getLongitud().replace(",", ".");

							try {
								marker = mMap.addMarker(new MarkerOptions()
										.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
										.icon(BitmapDescriptorFactory.fromBitmap(icon)));

							} catch (NumberFormatException e) {
								// Here a parse failure gives the erroneous-data toast, and the
								// stop marker below is still attempted.
								Toast.makeText(getApplicationContext(), getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
							}
							// generamos el markes de la parada
							TextView tv1 = new TextView(getApplicationContext());
							tv1.setTextColor(Color.parseColor("#000000"));
							tv1.setText("parada");

							IconGenerator factory1 = new IconGenerator(getApplicationContext());
							factory1.setBackground(getResources().getDrawable(R.color.transparent));

							View myView1 = LayoutInflater.from(InfoArriboParadaMapa.this).inflate(R.layout.icon_map, null);
							fotosiconos = (ImageView) myView1.findViewById(R.id.fotosiconos);
							fotosiconos.setImageDrawable(getResources().getDrawable(R.drawable.parada_arribo));

							TextView tvTitulo1 = (TextView)myView1.findViewById(R.id.titulo);
							TextView tvSubTitulo1 = (TextView)myView1.findViewById(R.id.subtitulo);

							tvTitulo1.setText("");
							tvSubTitulo1.setText("");
							myView1.setBackgroundColor(Color.TRANSPARENT);

							// The stop bitmap is drawn by the same generator as the bus icon, now
							// given the stop view with an empty title and subtitle.
							factory.setContentView(myView1);

							factory.setContentRotation(360);

							Bitmap icon1 = factory.makeIcon();

							// Stop coordinates come from their own fields of the same row, so each
							// row reaching this branch tries to add its own stop marker.
							String lat1 = Main.ListadoS.get(i).getLatParada().replace(",", ".");
							String lon1 = Main.ListadoS.get(i).getLongParada().replace(",", ".");
							try {
								markerParada = mMap.addMarker(new MarkerOptions()
										.position(new LatLng(Double.parseDouble(lat1), Double.parseDouble(lon1)))
										.icon(BitmapDescriptorFactory.fromBitmap(icon1)));

							} catch (NumberFormatException e) {
								Toast.makeText(getApplicationContext(), getString(R.string.mensajehorariosprogramados), Toast.LENGTH_LONG).show();
							}


						}
					}

				}
				// ubicamos la posicion de la camara
				try {
					// The camera centres on row 0's stop, with the same comma replacement as the markers.
					ubicarCamara(Double.parseDouble(Main.ListadoS.get(0).getLatParada().replace(",", ".")), Double.parseDouble(Main.ListadoS.get(0).getLongParada().replace(",", ".")), 16);
				} catch (NumberFormatException e) {
					// If row 0's stop coordinates don't parse, the camera is not moved and the
					// error is only printed.
					e.printStackTrace();
				}
			} else{
				Toast.makeText(getApplicationContext(),getString(R.string.mensajesindatosdisponibles), Toast.LENGTH_LONG).show();
			}
			// Reached on both branches, so the dialog closes whether or not markers were drawn.
			if (dialog != null) {
				dialog.dismiss();
			}	
			super.onPostExecute(result);
		}

	}
	/**
	 * Forwards textoArribo, textoParada and proceso (0 if absent) from the intent that opened this
	 * screen to InfoArriboParada, sets both boolean extras to true, and finishes so back does not
	 * return to this map.
	 */
	private void llamarListado(){

		Intent intent1= getIntent();
		String textoArribo = intent1.getStringExtra("textoArribo");
		String textoParada = intent1.getStringExtra("textoParada");
		int proc = intent1.getIntExtra("proceso",0);

		Intent i = new Intent(this, InfoArriboParada.class);
		botonoff=true;
		i.putExtra("desdeinfo", true);
		i.putExtra("textoArribo", textoArribo);
		i.putExtra("textoParada", textoParada);
		i.putExtra("viene_parada_cercana", botonoff);
		i.putExtra("proceso", proc);

		startActivity(i);
		finish();
	}


	public class RecuperarRecorridos extends  AsyncTask<Void, Void, Void>{
		private List<String> listaPosicion= new ArrayList<String>();
		/**
		 * Set to -1 in doInBackground when any record carries the no-routes text; onPostExecute
		 * reads it to show a toast.
		 */
		int proceso1=0;
		/**
		 * Replaced by the service result in doInBackground and read in onPostExecute; AsyncTask
		 * runs these in order, so no locking is needed.
		 */
		List<ObjetoRecorrido> listaRecorrido=new ArrayList<ObjetoRecorrido>();
		private ProgressDialog dialog = null;
		String[] listAux;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(InfoArriboParadaMapa.this);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setMessage("Cargando..");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			preferencias 	  = getSharedPreferences("datos", MODE_PRIVATE);

			// The line code comes from static state in Main, not from this activity's intent.
			int codlinea=Main.seleccion_codigoLinea;

			listaRecorrido.clear();
			// The service call runs here, off the UI thread; clear() empties the previous list,
			// then the field is pointed at the returned list.
			listaRecorrido=ServicioWebSoap.SWRecuperarRecorridos(codlinea);
			// verificacion de respueta de servidor
			for (int i = 0; i < listaRecorrido.size(); i++) {

				if (listaRecorrido.get(i).getDesc().contains("No existen recorridos para esa linea parada")) {
					// Only raises the flag; the loop keeps going and onPostExecute still processes
					// every record.
					proceso1 = -1;
				}
			}



			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			// Index into COLORES, advanced once per drawn route and reset from 19 to 0, so the
			// 20th route reuses the first colour.
			int color=0;
			// Description of the route being collected; records join it only while consecutive
			// records share it.
			String cod = "0";
			ArrayList<List<LatLng>> listins  = new ArrayList<List<LatLng>>();

			PolylineOptions line = new PolylineOptions();

			// The toast is shown before any drawing and does not stop the loop below.
			if (proceso1==-1) {

				Toast.makeText(mContext, getString(R.string.mensajenonoexisterecorrido), Toast.LENGTH_LONG).show();
			}

			// Example with descriptions A, A, B, B: i=0 sets cod=A and adds; i=1 adds; i=2
			// differs, so the two-point A line is drawn in COLORES[0] and a new line starts at B's
			// point; i=3 adds and, being last, draws the B line in COLORES[1].
			if (listaRecorrido!=null && listaRecorrido.size()>0){

				// Extraemos coordenadas
				for (int i = 0; i < listaRecorrido.size(); i++) {				
					if (i==0) {
						cod=listaRecorrido.get(i).getDesc();
					}

					if (cod.equals(listaRecorrido.get(i).getDesc())) { // si el autentificador es igual se agrega para dibujar la linea
						line.add(new LatLng(listaRecorrido.get(i).getLat(),listaRecorrido.get(i).getLon()));

						// ultimo caso de agregar las cordenadas para un solo recorrido
						if (i==listaRecorrido.size()-1) {	
							// On the last record the route is closed here, because no later change
							// of description will reach the else branch.
							line.color(Color.parseColor(COLORES[color]));
							color++;
							if (color>18) {
								color=0;
							}
							mMap.addPolyline(line);

							// Reseteamos datos para obtener las coordenas del otro recorrido
							cod=listaRecorrido.get(i).getDesc();
							line = new PolylineOptions();
							line.add(new LatLng(listaRecorrido.get(i).getLat(),listaRecorrido.get(i).getLon()));
						}
					}else{

						try {
							line.color(Color.parseColor(COLORES[color]));
						} catch (Exception e) {
							e.printStackTrace();
						}

						color++;
						if (color>18) {
							color=0;
						}
						mMap.addPolyline(line);

						// Reseteamos datos para obtener las coordenas del otro recorrido
						cod=listaRecorrido.get(i).getDesc();
						line = new PolylineOptions();
						// The record that broke the run becomes the first point of the next route,
						// so its coordinates are not dropped.
						line.add(new LatLng(listaRecorrido.get(i).getLat(),listaRecorrido.get(i).getLon()));

					}
				}

			}

			// Dismissed after all polylines are added, or right away when the list is null or
			// empty.
			if (dialog != null) {
				dialog.dismiss();
			}

			super.onPostExecute(result);
		}
	}
	// dibuja el recorrido a partir de una lista de posiciones "lat;lon"
	public PolylineOptions dibujarRecorrido(){

		PolylineOptions line = new PolylineOptions();

		List<String> listaPosicion= new ArrayList<String>();

		for (int i = 0; i < listaPosicion.size(); i++) {

			// Each entry is split as "lat;lon", and trim removes spaces around either number
			// before parsing.
			String[] listAux = listaPosicion.get(i).split(";");

			line.add(new LatLng(Double.parseDouble(listAux[0].trim()), Double.parseDouble(listAux[1].trim())));
		}

		// Geodesic segments follow the earth's curvature between points instead of straight lines
		// on the flat map.
		line.geodesic(true);
		line.color(Color.RED);

		return line;
	}

	private void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		// Any exception while styling the toolbar, such as a null view from findViewById, is
		// printed and the screen carries on without the title or back action.
		try {
			mToolbar.setTitle(getString(R.string.mapa_proximos_arribos));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The navigation icon acts as the back button, returning to the previous
					// screen.
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
