// Stand-in for Google Maps' BitmapDescriptor (Play services are not available here): a marker icon, here only its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
