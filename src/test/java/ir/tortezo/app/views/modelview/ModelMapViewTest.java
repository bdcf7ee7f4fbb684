/*
 * Loads page 2 into a running MainActivity through handleIntent and finds its ModelMapView with
 * MapViewTest.find. The GoogleMap is fetched from the view's first child, a MapView, through
 * getMapAsync. The callback stores the map in the map field, which the wait polls until it holds
 * exactly one marker. The marker's position is then compared with the block's coordinates.
 */
package ir.tortezo.app.views.modelview;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tortezo.app.Host;
import ir.tortezo.app.fragments.Screens;
import ir.tortezo.app.fragments.MapViewTest;
import ir.tortezo.app.tortezo.MainActivity;

import static org.junit.Assert.assertEquals;

/** A map block inside a page view. */
@RunWith(RobolectricTestRunner.class)
public class ModelMapViewTest {

    private MainActivity main;
    private GoogleMap map;

    @Before
    public void setUp() {
        Screens.registered();
        // The activity starts with no link; the page arrives later as a new intent.
        main = Host.main(null).get();
    }

    @Test
    public void showsItsMarkerAtTheModelsPosition() {
        // page 2 of the server stand-in holds a map block at 35.7008, 51.4012
        main.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/content/graph/node?id=2")));
        Host.runUntil(() -> MapViewTest.find(main.getWindow().getDecorView(), ModelMapView.class, null) != null);
        ModelMapView view = MapViewTest.find(main.getWindow().getDecorView(), ModelMapView.class, null);
        ((MapView) view.getChildAt(0)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The callback can run after getMapAsync returns, so the field carries the map to
                // the wait below.
                map = googleMap;
            }
        });
        // The wait covers both the map's arrival and its marker, which may be added after the map
        // is ready.
        Host.runUntil(() -> map != null && map.getMarkers().size() == 1);
        LatLng position = map.getMarkers().get(0).getPosition();
        // A tolerance of 1e-6 degrees allows only float rounding in the stored coordinates.
        assertEquals(35.7008, position.latitude, 1e-6);
        assertEquals(51.4012, position.longitude, 1e-6);
    }
}
