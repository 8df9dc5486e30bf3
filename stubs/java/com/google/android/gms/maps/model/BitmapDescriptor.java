/* Stand-in for Google Play services' BitmapDescriptor: keeps the marker image or default-marker hue it was made from. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Test access: the image, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Test access: the default marker's hue (0-360); meaningless when getBitmap() is not null. */
    public float getHue() {
        return hue;
    }
}
