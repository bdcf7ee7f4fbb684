/*
 * Tests the centres map tab end to end under Robolectric. setUp marks the Google Maps package as
 * installed, caches a GPS fix in the shadow location manager and starts MainActivity; openCentres
 * optionally grants location, switches to tab 1 and captures the GoogleMap the map view hands
 * back. Markers appear only once the search around the user's position returns, so tests wait on
 * the set of marker titles, then read list rows, the filter dialog and the camera target. Other
 * tests cover when location is asked for and listened to, a GPS provider turned on later, listener
 * removal on destroy, and parsing a hit with no title.
 */
package ir.tortezo.app.fragments;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.solnelor.BinaryArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.models.search.MapResultItem;
import ir.tortezo.app.models.search.ResultItem;
import ir.tortezo.app.tortezo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The centres tab (MapViewFragment) against the Google Maps and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /** The user's fix: Vanak, Tehran, about 140 m from the Pars lab and 250 m from the Salamat clinic. */
    private static final double LAT = 35.7590, LNG = 51.4080;
    /**
     * Both location permissions, granted together and passed back together in
     * onRequestPermissionsResult.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system LocationManager; tests set its providers and fixes and read its
     * listeners.
     */
    private ShadowLocationManager location;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set by the OnMapReadyCallback in openCentres, and null until that callback runs.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        Screens.registered();
        // A package with the name MapViewFragment checks for makes Google Maps count as installed.
        PackageInfo maps = new PackageInfo();
        maps.packageName = MapViewFragment.GOOGLE_MAP_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(maps);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // A cached GPS fix, so a search can start without waiting for a location update.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        controller = Host.main(null);
        main = controller.get();
    }

    private void openCentres(boolean granted) {
        // Granting before the tab opens means the fragment finds the permission already held;
        // otherwise it has to ask.
        if (granted) {
            shadowOf(app).grantPermissions(LOCATION);
        }
        // Position 1 of the tab strip is the centres tab.
        tab(1);
        ((MapView) view(R.id.map_view)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Lets the map callback run so map is set before the test uses it.
        Host.idle(100);
    }

    private void tab(int position) {
        ((ViewGroup) main.findViewById(R.id.tl)).getChildAt(position).performClick();
        Host.idle(100);
    }

    private Fragment fragment() {
        // The same lookup as Screens.active.
        return main.getCustomFragmentManager().getActiveStack().getActiveFragment();
    }

    private <T extends View> T view(int id) {
        return fragment().getView().findViewById(id);
    }

    private Set<String> markers() {
        Set<String> titles = new HashSet<>();
        // Titles go into a set, so marker order and duplicate titles don't matter.
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    private void waitForMarkers(String... titles) {
        try {
            // Waits until the markers are exactly these titles; with no titles it waits for an
            // empty map.
            Host.runUntil(() -> markers().equals(new HashSet<>(Arrays.asList(titles))));
        } catch (AssertionError e) {
            // On timeout the titles shown at that moment become the failure message.
            throw new AssertionError(markers().toString(), e);
        }
    }

    private void type(String text) {
        // The search field is the first EditText under the fragment's action bar.
        EditText input = find(fragment().getActionBar(), EditText.class, null);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The first view of the type (with the text, unless null) under root. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // A non-null text is only checked on TextView types, since root is cast to TextView.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Depth first, children in order, so the first match in that walk wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row at the adapter position (the reversed list shows the highest position on top), scrolled into view. */
    private View row(int position) {
        RecyclerView list = view(R.id.list);
        // Scrolling first makes the row laid out, since findViewHolderForAdapterPosition finds
        // only laid-out rows.
        list.scrollToPosition(position);
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int top(View v) {
        int[] at = new int[2];
        // Window coordinates, so views under different parents compare on one axis.
        v.getLocationInWindow(at);
        return at[1];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertCamera(double lat, double lng) {
        LatLng target = map.getCameraPosition().target;
        // A tolerance of 1e-6 degrees, about a tenth of a metre in latitude.
        assertEquals(lat, target.latitude, 1e-6);
        assertEquals(lng, target.longitude, 1e-6);
    }

    @Test
    public void findsCentresNearTheUserAndByTextAndOpensOne() {
        openCentres(true);
        // All seven centres come back for the search around the user's fix.
        waitForMarkers("بیمارستان شفا", "درمانگاه سلامت", "درمانگاه شبانه‌روزی امید", "بیمارستان نور",
                "داروخانه دکتر رازی", "آزمایشگاه پارس", "داروخانه سینا");
        // Lets the camera move and the list's animation settle.
        Host.idle(500);
        assertCamera(LAT, LNG);
        assertEquals(View.VISIBLE, view(R.id.list).getVisibility());
        // the open list's lowest row lies wholly above the opener and the filter button
        View lowest = row(0);
        // The row's bottom edge in window y, its top plus its height.
        int bottom = top(lowest) + lowest.getHeight();
        assertTrue(bottom <= top(view(R.id.list_opener)));
        assertTrue(bottom <= top(view(R.id.filter_btn)));

        type("بیمارستان");
        // The typed word narrows the markers to three, one of them without the word in its title.
        waitForMarkers("بیمارستان شفا", "بیمارستان نور", "داروخانه دکتر رازی");
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals("بیمارستان نور")) {
                // Clicking the marker shows its info window, and clicking that window opens the
                // centre's screen.
                map.clickMarker(m);
                map.clickInfoWindow(m);
            }
        }
        Host.runUntil(() -> fragment() instanceof ServiceCenterViewFragment);
        // The opened fragment's bundle holds the id as type/number.
        assertEquals("service-center/4", fragment().getBundle().getString("id"));
    }

    @Test
    public void listSortsByNearnessOrRelevanceAndShowsDistanceInPersianDigits() {
        openCentres(true);
        Host.runUntil(() -> markers().size() == 7);
        // 7 centres, the sort row and the pad: the nearest centre is at position 6, on top
        View nearest = row(6);
        assertEquals("آزمایشگاه پارس", text(nearest, R.id.title));
        // A near centre shows three Persian digits and metres, as the lab at about 140 m does.
        assertTrue(text(nearest, R.id.distance), text(nearest, R.id.distance).matches("[۰-۹]{3} متر"));
        View farthest = row(0);
        assertEquals("بیمارستان نور", text(farthest, R.id.title));
        // A far one shows kilometres, three digits before the point and two after it.
        assertTrue(text(farthest, R.id.distance), text(farthest, R.id.distance).matches("[۰-۹]{3}\\.[۰-۹]{2} کیلومتر"));

        // the hospital has the word in its title, the pharmacy next to it only in its address
        type("شفا");
        waitForMarkers("بیمارستان شفا", "داروخانه دکتر رازی");
        // By nearness the pharmacy takes the higher position of the two hits, which the reversed
        // list shows on top.
        assertEquals("داروخانه دکتر رازی", text(row(1), R.id.title));
        // Position 2, just above the two hits, is the sort row; tapping its relevance label
        // re-sorts the list.
        find(row(2), TextView.class, "ارتباط").performClick();
        Host.idle(100);
        // By relevance the title match moves to the top.
        assertEquals("بیمارستان شفا", text(row(1), R.id.title));

        // Row 0 now holds the pharmacy; its navigate button moves the camera to that centre.
        row(0).findViewById(R.id.navigate).performClick();
        assertCamera(35.7012, 51.402);
    }

    @Test
    public void aSingleHitForTypedTextMovesTheCameraToIt() {
        openCentres(true);
        Host.runUntil(() -> markers().size() == 7);
        type("امید");
        waitForMarkers("درمانگاه شبانه‌روزی امید");
        // With a single hit the camera moves to that centre and its info window opens.
        assertCamera(35.74, 51.5);
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());

        // Tapping the row's title opens the centre screen, as the info window does.
        row(0).findViewById(R.id.title).performClick();
        assertEquals("service-center/3", fragment().getBundle().getString("id"));
    }

    /** The backdrop, faded out with the closed list, fades in again from clear when the list reopens. */
    @Test
    public void reopenedListFadesTheBackdropInFromClear() {
        openCentres(true);
        Host.runUntil(() -> markers().size() == 7);
        Host.idle(500);
        // The backdrop view that fades with the list.
        View backdrop = view(R.id.fuck);
        // A click on the open list closes it and starts the backdrop's fade-out.
        view(R.id.list).performClick();
        // Reading the alpha once fixes the animation's start time, as getTransformation does on an
        // animation's first frame.
        drawnAlpha(backdrop);
        // Half a second lets the fade-out end.
        Host.idle(500);
        view(R.id.list_opener).performClick();
        // The new fade-in's first frame must be fully clear, at 0 alpha.
        assertEquals(0f, drawnAlpha(backdrop), 0f);
    }

    /** The alpha that the view's animation draws in a frame now. */
    private static float drawnAlpha(View v) {
        Transformation t = new Transformation();
        // Samples the view's current animation at the animation clock's present time.
        v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        return t.getAlpha();
    }

    @Test
    public void noHitShowsTheHintInsteadOfTheList() {
        openCentres(true);
        Host.runUntil(() -> markers().size() == 7);
        type("دندانپزشکی");
        // No titles: waits until the map has no markers.
        waitForMarkers();
        Host.idle(500);
        // The hint takes the list's place, and the opener is hidden as there is no list to open.
        assertEquals(View.VISIBLE, view(R.id.hint).getVisibility());
        assertEquals(View.GONE, view(R.id.list_opener).getVisibility());
    }

    /** Needs SearchFlag to read a boolean flag's selected byte as toBinary writes it (1 = selected). */
    @Test
    public void filterApplyResendsTheQueryWithTheChosenFlags() {
        openCentres(true);
        Host.runUntil(() -> markers().size() == 7);
        // Three flag views are shown before any filter is applied.
        assertEquals(3, ((ViewGroup) view(R.id.flags_holder)).getChildCount());

        // The filter button opens a dialog, whose views are searched through its window's decor
        // view.
        view(R.id.filter_btn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Selecting two flags and applying resends the query, and only one centre matches both.
        find(dialog, TextView.class, "شبانه‌روزی").performClick();
        find(dialog, TextView.class, "درمانگاه").performClick();
        find(dialog, TextView.class, "اعمال").performClick();
        waitForMarkers("درمانگاه شبانه‌روزی امید");
    }

    @Test
    public void searchesOnlyAfterTheUserGrantsTheLocationPermission() {
        // Without the permission the fragment neither listens for location nor searches.
        openCentres(false);
        Host.idle(1000);
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        assertTrue(map.getMarkers().isEmpty());

        shadowOf(app).grantPermissions(LOCATION);
        // Both results are 0, PackageManager.PERMISSION_GRANTED, as delivered after the user
        // grants.
        main.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0});
        // The grant alone starts the search.
        Host.runUntil(() -> markers().size() == 7);
    }

    @Test
    public void gpsTurnedOnLaterIsUsedWithoutAskingAgain() {
        // GPS off and network on, so opening the tab brings up a dialog.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        openCentres(true);
        // Kept to check later that no second dialog appears.
        Dialog ask = ShadowDialog.getLatestDialog();
        // Declines the dialog; the fragment then goes on with the network provider.
        find(ask.getWindow().getDecorView(), TextView.class, "نمیخواد").performClick();
        // no cached network fix: the first one that comes searches
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // Delivers the fix to the listener registered for the network provider.
        location.simulateLocation(fix);
        Host.runUntil(() -> markers().size() == 7);
        assertTrue(fragment() instanceof MapViewFragment);

        // GPS is now on; leaving and returning to the tab must pick it up.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tab(0);
        tab(1);
        // The same dialog object, so no new prompt was shown.
        assertSame(ask, ShadowDialog.getLatestDialog());
        // Exactly one GPS listener after the return.
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void closingTheAppStopsTheLocationUpdates() {
        openCentres(true);
        Host.runUntil(() -> markers().size() == 7);
        // One listener while the tab is open.
        assertEquals(1, location.getLocationUpdateListeners().size());
        // Walks the activity through pause, stop and destroy.
        controller.pause().stop().destroy();
        assertTrue(location.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aHitWithoutATitleParses() throws Exception {
        // A hit built in the BinaryArray form that ResultItem.parse reads.
        BinaryArray hit = new BinaryArray();
        hit.add((byte) 2);
        // A null where the title goes.
        hit.addNull();
        // The remaining fields in order; the second one is read back as the address.
        for (Object o : new Object[]{"داروخانه", "ونک", LAT, LNG, 0.5, "http://site.example/content/service-center/1"}) hit.add(o);
        MapResultItem item = (MapResultItem) ResultItem.parse(BinaryArray.parseBinaryArray(hit.toByteArray()));
        assertNull(item.getTitle());
        assertEquals("ونک", item.getAddress());
    }
}
