/*
 * Shows a map inside a FrameLayout, set up from a map model. from() stores the model, the lock
 * flag and the coordinates. Attaching to the window drives the holder listener's onCreate, which
 * requests the map asynchronously, and then onResume; detaching calls onDestroy. When onMapReady
 * arrives, it applies those stored values and adds a marker. from() must run before the map
 * becomes ready, since onMapReady reads the model.
 */
package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.tortezo.app.models.view.MapViewModel;

/**
 * A model view which represents itself as a map.
 *
 */
public class ModelMapView extends FrameLayout implements OnMapReadyCallback {

    // is this map locked.
    private boolean locked = false;
    /**
     * Forwards host lifecycle calls to the inner MapView; built once in init and returned by
     * getOnHolderListener.
     */
    private OnHolderStateListener listener = null;

    // latitude and longitude of this view.
    private double lat, lng;

    // hold model.
    private MapViewModel model;

    // hold map view.
    private MapView mapView;

    // hold google map.
    private GoogleMap map;

    /**
     * Creates a new model map view.
     *
     * @param context the context.
     */
    public ModelMapView(Context context) {
        super(context);
        init();
    }

    /**
     * initializes this map view.
     */
    private void init() {
        mapView = new MapView(getContext());
        addView(mapView);

        // onCreate and onResume always forward, while onPause, onDestroy and onLowMemory forward
        // only after onMapReady has stored a non-null map.
        listener = new OnHolderStateListener() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(ModelMapView.this);
            }

            @Override
            public void onResume() {
                mapView.onResume();
            }

            @Override
            public void onPause() {
                if(map != null) {
                    mapView.onPause();
                }
            }

            @Override
            public void onDestroy() {
                if(map != null) {
                    mapView.onDestroy();
                }
            }

            @Override
            public void onLowMemory() {
                if(map != null) {
                    mapView.onLowMemory();
                }
            }
        };
    }

    /**
     * Initializes this map view with the given model.
     *
     * @param m the model.
     * @return this model map view.
     */
    public ModelMapView from(MapViewModel m) {
        // Only stores values; they are read later in onMapReady, so calling this after the map is
        // ready does not move the camera or change gestures.
        model = m;

        locked = m.isLocked();
        lat = m.getLat();
        lng = m.getLong();

        return this;
    }

    public interface OnMapCreatedListener {
        void onMapCreated(ModelMapView modelView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // If the map never became ready, map is still null and the MapView's onDestroy is skipped.
        getOnHolderListener().onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A null bundle means no saved map state is restored; each attach repeats onCreate and
        // getMapAsync.
        getOnHolderListener().onCreate(null);
        getOnHolderListener().onResume();
    }

    private void showSplash() {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tv.setText("map cannot be loaded");
        tv.setGravity(Gravity.CENTER);

        addView(tv);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // With no map, a text message is added over the MapView and nothing else is configured.
        if(map == null) {
            showSplash();
            return;
        }

        map.getUiSettings().setMyLocationButtonEnabled(false);

        if(locked) {
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
        }

        map.setMyLocationEnabled(false);

        LatLng latLng = new LatLng(lat, lng);

        // The flag lives on the model, so only the first ready map for a given model animates to
        // the point and sets the flag; any later ready map, such as after a reattach, jumps there
        // directly. Both use zoom 10.
        if(model.animated) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10F));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10F));
            model.animated = true;
        }

        MarkerOptions mo = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                .draggable(false)
                .visible(true);
        map.addMarker(mo);
    }

    /**
     * Returns listener of this map holder view.
     *
     * @return the listener.
     */
    public OnHolderStateListener getOnHolderListener() {
        return listener;
    }

    public interface OnHolderStateListener {
        void onCreate(Bundle savedInstanceState);

        void onResume();

        void onPause();

        void onDestroy();

        void onLowMemory();
    }
}
