package lorverio.cuandollega.smptransportesur.servicios;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Ubicacion del telefono tomada del LocationManager (GPS y red): al crearse lee la ultima
 * ubicacion conocida y pide actualizaciones hasta stopUsingGPS. Latitud y longitud en grados, 0
 * mientras no hay ubicacion; la precision en metros.
 */
public class GeoloMat implements LocationListener {

	// distancia minima en metros entre actualizaciones
	private static final long MIN_DISTANCIA_ACTUALIZACION = 10;
	// tiempo minimo en milisegundos entre actualizaciones
	private static final long MIN_TIEMPO_ACTUALIZACION = 1000 * 60;

	private static final String TAG = "GeoloMat";

	private LocationManager locationManager;
	private Location location;
	private boolean isGPSEnable = false;
	private boolean isNetworkEnable = false;

	public GeoloMat(Context ctx) {
		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		obtenerUbicacion();
	}

	/**
	 * Pide actualizaciones a los proveedores habilitados y toma su ultima ubicacion conocida; la
	 * del GPS reemplaza a la de la red. Sin permiso de ubicacion queda sin ubicacion.
	 */
	private void obtenerUbicacion() {
		try {
			isGPSEnable = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnable = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isNetworkEnable) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						MIN_TIEMPO_ACTUALIZACION, MIN_DISTANCIA_ACTUALIZACION, this);
				Location red = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (red != null) {
					location = red;
				}
			}
			if (isGPSEnable) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						MIN_TIEMPO_ACTUALIZACION, MIN_DISTANCIA_ACTUALIZACION, this);
				Location gps = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (gps != null) {
					location = gps;
				}
			}
		} catch (SecurityException e) {
			Log.e(TAG, "Sin permiso de ubicacion", e);
		}
	}

	/**
	 * true cuando hay una ubicacion para consultar.
	 */
	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Precision de la ubicacion en metros (0 sin ubicacion).
	 */
	public double getPrecision() {
		return location != null ? location.getAccuracy() : 0;
	}

	public boolean getIsGPSEnable() {
		return isGPSEnable;
	}

	/**
	 * Deja de pedir actualizaciones de ubicacion.
	 */
	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location nueva) {
		location = nueva;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
