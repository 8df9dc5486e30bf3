/* Stand-in for Google Play services' GoogleMap: keeps the markers, polylines and camera it is given so tests can read them; draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final AtomicReference<Marker> infoWindow = new AtomicReference<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, infoWindow);
        markers.add(marker);
        return marker;
    }

    /** Keeps a copy, as the real map does: later changes to {@code options} do not move a drawn line. */
    public void addPolyline(PolylineOptions options) {
        PolylineOptions copy = new PolylineOptions().color(options.getColor()).geodesic(options.isGeodesic());
        for (LatLng point : options.getPoints()) {
            copy.add(point);
        }
        polylines.add(copy);
    }

    /** Moves the camera at once; there is no animation to wait for. */
    public void animateCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Test access: the markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Test access: copies of the polylines added so far, in order. */
    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Test access: the marker whose info window is open (only one can be), or null. */
    public Marker getInfoWindowMarker() {
        return infoWindow.get();
    }
}
