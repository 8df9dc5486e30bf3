/* Stand-in for Google Play services' Marker: what the GoogleMap stand-in added; one info window at a time per map. */
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicReference;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final AtomicReference<Marker> openInfoWindow;

    /** Made by the GoogleMap stand-in; {@code openInfoWindow} is its map's one open info window. */
    public Marker(MarkerOptions options, AtomicReference<Marker> openInfoWindow) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.openInfoWindow = openInfoWindow;
    }

    /** Opening this marker's info window closes the one open before. */
    public void showInfoWindow() {
        openInfoWindow.set(this);
    }

    public boolean isInfoWindowShown() {
        return openInfoWindow.get() == this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Test access: the icon it was added with, or null. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
