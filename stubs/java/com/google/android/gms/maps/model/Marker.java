// Stand-in for Google Maps' Marker (Play services are not available here): keeps what the app sets on a marker.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Only one marker of a map has its info window shown at a time.
 */
public final class Marker {

    private final List<Marker> siblings;
    private final LatLng position;
    private final String title;
    private Object tag;
    private boolean infoWindowShown = false;

    public Marker(List<Marker> siblings, MarkerOptions options) {
        this.siblings = siblings;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        for (Marker m : siblings) {
            m.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
