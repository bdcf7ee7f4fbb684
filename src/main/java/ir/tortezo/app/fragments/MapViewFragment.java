package ir.tortezo.app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryBase;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.OnMenuItemClickListener;
import ir.tortezo.app.fm.SearchActionBar;
import ir.tortezo.app.models.search.MapResultItem;
import ir.tortezo.app.models.search.MapSearchQuery;
import ir.tortezo.app.models.search.ResultBundle;
import ir.tortezo.app.models.search.ResultItem;
import ir.tortezo.app.models.search.ResultSet;
import ir.tortezo.app.models.search.SearchFlag;
import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.utils.AnimationUtils;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.AttachmentDialogShower;
import ir.tortezo.app.views.CRecyclerView;
import ir.tortezo.app.views.PopupAlert;
import ir.tortezo.app.views.SearchFlagView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MapViewFragment extends ir.tortezo.app.fm.Fragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener{

    /**
     * Minimum time between location updates, in milliseconds.
     */
    private static final long LOC_MIN_TIME = 15000;
    private static final float LOC_MIN_DISTANCE = 10;
    public  static final String GOOGLE_MAP_PACKAGE = "com.google.android.apps.maps";
    /**
     * Sort modes for the result list. filterType holds one of these values.
     */
    public static final int FILTER_BY_NEARNESS = 0x01;
    public static final int FILTER_BY_RELEVANCE = 0x02;

    private int filterType = FILTER_BY_NEARNESS;
    private MapView mapView = null;
    private GoogleMap map = null;
    private SearchActionBar sActionBar = null;
    private ArrayList<SearchFlag> flags = null;
    private CRecyclerView list = null;
    private View listOpener = null;
    private PopupAlert errorAlert = null;
    private FrameLayout frame = null;
    private View hint = null;
    private boolean firstLaunched = false;
    private Location currentLocation = null;
    private long lastUpdated = 0;
    private Adapter adapter = null;
    private View filterHolder = null;
    private MapSearchQuery query = null;
    private LinearLayout flagsHolder = null;
    private View filterDialog = null;
    private String provider = null;
    private LocationManager locationManager = null;
    private View fuck = null;
    private View filterBtn = null;

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        sActionBar = new SearchActionBar(getActivity(), true);
        sActionBar.setInputGravity(Gravity.RIGHT);
        sActionBar.setHint("جستجو");

        sActionBar.addMenuItem(new MenuItem(R.mipmap.ic_close));
        sActionBar.setIconResource(R.mipmap.ic_arrow_right);
        sActionBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String body = sActionBar.getText();
                    sActionBar.hideKeyboard();
                    get(body);
                    return true;
                }
                return false;
            }
        });
        sActionBar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem item, int position) {
                sActionBar.setText("");
            }
        });

        sActionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(sActionBar);

        View root = inflater.inflate(R.layout.fragment_map_view, container, false);
        this.frame = (FrameLayout) root.findViewById(R.id.frame);
        fuck = root.findViewById(R.id.fuck);
        list = (CRecyclerView) root.findViewById(R.id.list);
        flagsHolder = (LinearLayout) root.findViewById(R.id.flags_holder);
        mapView = (MapView) root.findViewById(R.id.map_view);

        toggleFuckBackground(false);
        initMap(savedInstanceState);
        list.setClickable(true);
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MapViewFragment", "list clicked");
                hideList();
            }
        });
        listOpener = root.findViewById(R.id.list_opener);
        listOpener.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                openList();
                return true;
            }
        });
        listOpener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openList();
            }
        });
        filterHolder = root.findViewById(R.id.filter_holder);
        filterDialog = root.findViewById(R.id.filter_dialog);
        filterDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterDialog(null);
            }
        });
        filterBtn = root.findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterDialog(null);
            }
        });

        hint = root.findViewById(R.id.hint);
        // swallows clicks so they don't reach the map beneath the hint
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return root;
    }

    /**
     * Fades the fuck view over 100 ms. It is shown while the list is open and hidden on close.
     */
    public void toggleFuckBackground(boolean vis) {
        if (vis) {
            AnimationUtils.fadeIn(this.fuck, 100);
        } else {
            AnimationUtils.fadeOut(this.fuck, 100);
        }
    }

    public void getStarted() {

    }

    /**
     * Any failure, such as a missing activity, reports false.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return gps_enabled;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isNetworkLocationEnabled() {
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return network_enabled;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    public boolean isLocationEnabled() {
        return isGpsEnabled() || isNetworkLocationEnabled();
    }

    public void initMap(Bundle savedInstanceState){
        // canSetupMap only checks that the Google Maps package is installed. When it is missing,
        // mapView is nulled so the lifecycle callbacks below skip it.
        if(!canSetupMap()){
            mapView = null;
            openInstallPlayServiceDialog();
            return;
        }

        // The MapView has to get onCreate before getMapAsync. It is resumed right away because the
        // host fragment may already be active.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        mapView.onResume();

        // A value of -1 is PackageManager.PERMISSION_DENIED. Both fine and coarse location must be
        // granted to skip the request.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == -1
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == -1){
            requestPermission(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else{
            mapPermissionGranted();
        }
    }

    public boolean canSetupMap(){
        try {
            getActivity().getPackageManager().getApplicationInfo(GOOGLE_MAP_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLocationEnabled(Context context) {
        // From API 19 the LOCATION_MODE setting decides. Before that, the answer is whether any
        // provider is listed as allowed. A missing setting counts as disabled.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    public void mapPermissionGranted(){
        if(!isLocationEnabled()){
            mapView = null;
            openEnableGspDialog(true);
            return;
        }

        if (locationManager == null) {
            this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }

        Criteria hdCriteria = new Criteria();
        // GPS is preferred.
        if (isGpsEnabled()) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (isNetworkLocationEnabled()) {
            provider = LocationManager.NETWORK_PROVIDER;
            // On the network fallback the GPS prompt opens with req false, so declining it keeps
            // this screen open.
            openEnableGspDialog(false);
        } else {
            openEnableGspDialog(true);
            return;
        }

        if(provider != null){
            try {
                // Removing first keeps this listener from being registered twice when this method
                // runs again from onActive or a permission result.
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Updates arrive at most every 15 s and only after a move of 10 m or more.
            locationManager.requestLocationUpdates(provider, LOC_MIN_TIME, LOC_MIN_DISTANCE, MapViewFragment.this);

        }

        Location location = null;
        try {
            // A cached fix is fed through onLocationChanged so the first search can start before a
            // fresh fix arrives.
            location = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("MapViewFragment", "provider = " + provider + ", location = " + location);

        // Without a cached fix, the first search waits for the first update from the provider.
        if(location != null){
            onLocationChanged(location);
        }
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("MapViewFragment", requestCode + ", " +  permissions + ", " + grantResults);

        int denyCount = 0;
        for(int i=0; i< permissions.length; i++){
            String key = permissions[i];
            int result = grantResults[i];

            Log.d("MapViewFragment", key + ", " +  result );
            // Only location permissions are counted. A single denied fine or coarse permission,
            // or an empty (cancelled) result, takes the denied path.
            if((Manifest.permission.ACCESS_FINE_LOCATION.equals(key) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(key)) && result == PackageManager.PERMISSION_DENIED){
                denyCount++;
            }
        }

        if(denyCount > 0 || grantResults.length == 0){
            Log.d("MapViewFragment", "denied");
            mapPermissionDenied();
        } else{
            Log.d("MapViewFragment", "granted");
            mapPermissionGranted();
        }

        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void mapPermissionDenied(){

    }

    @Override
    protected void onDeactive() {
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDeactive();
    }

    @Override
    protected void onActive() {
        // Setup runs again when GPS has become available while the fragment was using the network
        // provider or had none, for example after returning from the location settings.
        if ((("network".equals(provider) && isGpsEnabled()) || (provider == null && isGpsEnabled()))) {
            initMap(null);
        }
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActive();
    }

    @Override
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the open list before the fragment gets the key.
        if(keyCode == KeyEvent.KEYCODE_BACK && list.getVisibility() == View.VISIBLE){
            hideList();
            return true;
        }
        return super.onKeyUp(keyCode, event);

    }

    public void openList(){
        toggleFuckBackground(true);
        // In the reversed layout the last position is the top row, so the list opens showing the
        // pad with the entries below it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 1,
                TranslateAnimation .RELATIVE_TO_PARENT, 0.0f);
        // The fills keep the final position and alpha after the animation ends. The view becomes
        // GONE only in onAnimationEnd.
        translate.setFillEnabled(true);
        translate.setFillBefore(true);
        translate.setFillAfter(true);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setFillEnabled(true);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(translate);
        animation.addAnimation(alpha);

        animation.setDuration(240);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                list.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clearing first cancels a running open or close animation, so fast toggles do not stack.
        list.clearAnimation();
        list.startAnimation(animation);
    }

    public void hideList(){
        toggleFuckBackground(false);
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 1f);
        translate.setFillEnabled(true);
        translate.setFillBefore(true);
        translate.setFillAfter(true);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setFillEnabled(true);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(translate);
        animation.addAnimation(alpha);

        animation.setDuration(259);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                list.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        list.clearAnimation();
        list.startAnimation(animation);
    }

    public void animateFilterHolderOut(){
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 0.97f,
                TranslateAnimation .RELATIVE_TO_PARENT, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 0.5f);
        translate.setFillEnabled(true);
        translate.setFillAfter(true);
        translate.setFillBefore(true);

        // Width shrinks to 0 and height to 40%. The pivot is at 97% across and 50% down the
        // parent.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1.0f, 0.4f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.97f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setFillAfter(true);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setFillEnabled(true);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(scaleAnimation);
        animation.addAnimation(alpha);

        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterHolder.clearAnimation();
        filterHolder.startAnimation(animation);
    }

    public void showHint(){
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 1,
                TranslateAnimation .RELATIVE_TO_PARENT, 0.0f);
        translate.setFillEnabled(true);
        translate.setFillBefore(true);
        translate.setFillAfter(true);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setFillEnabled(true);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(translate);
        animation.addAnimation(alpha);

        animation.setDuration(240);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hint.clearAnimation();
        hint.startAnimation(animation);
    }

    public void hideHint(){
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_SELF, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 1f);
        translate.setFillEnabled(true);
        translate.setFillBefore(true);
        translate.setFillAfter(true);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setFillEnabled(true);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(translate);
        animation.addAnimation(alpha);

        animation.setDuration(259);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        hint.clearAnimation();
        hint.startAnimation(animation);
    }

    public void animateFilterHolderIn(){
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.97f,
                TranslateAnimation .RELATIVE_TO_PARENT, 0,
                TranslateAnimation .RELATIVE_TO_PARENT, 1.5f,
                TranslateAnimation .RELATIVE_TO_PARENT, 0f);
        translate.setFillEnabled(true);
        translate.setFillBefore(true);
        translate.setFillAfter(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0.4f, 1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setFillAfter(true);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setFillEnabled(true);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        // The scale and fade both run for 200 ms under the set's bounce interpolator.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(scaleAnimation);
        animation.addAnimation(alpha);

        animation.setDuration(200);

        animation.setInterpolator(new BounceInterpolator());

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterHolder.clearAnimation();
        filterHolder.startAnimation(animation);
    }

    public void showListOpener(){
        listOpener.setVisibility(View.VISIBLE);
    }

    public void hideListOpener(){
        listOpener.setVisibility(View.GONE);
    }

    public void showFilterHolder(){
        filterHolder.setVisibility(View.VISIBLE);
    }

    public void hideFilterHolder(){
        filterHolder.setVisibility(View.GONE);
    }

    /**
     * Visibility decides the direction. The holder is VISIBLE from the start of the in-animation
     * until the end of the out-animation.
     */
    public void toggleFilterHolder(){
        if(filterHolder.getVisibility() == View.VISIBLE){
            animateFilterHolderOut();
        } else{
            animateFilterHolderIn();
        }
    }

    @Override
    protected void onResume() {
        try {
            mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onLowMemory() {
        try {
            if (mapView != null) {
                mapView.onLowMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The my-location dot is shown but its button is hidden. Enabling it throws without
        // location permission, and that is caught.
        this.map = googleMap;
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        try {
            this.map.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return "Map View";
    }

    /**
     * x is latitude and y is longitude. The camera animates there at zoom 15.
     */
    public void gotoCoordinates(double x, double y) {
        LatLng coordinates = new LatLng(x, y);
        if (this.map != null) {
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 15));
        }
    }

    public void initFlags(){
        initFlags(flags);
    }

    public void initFlags(ArrayList<SearchFlag> f) {
        if (f == null) {
            return;
        }


        // A null list returns early above, so the current chips stay. An empty list clears them
        // and hides the filter holder.
        flagsHolder.removeAllViews();
        if (f != null && f.size() > 0) {
            int margin = (int) Utils.dp(4);
            for (final SearchFlag flag : f) {
                final SearchFlagView view = new SearchFlagView(getActivity());
                view.init(flag);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                view.setLayoutParams(lp);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFilterDialog(flag);
                    }
                });
                // Each chip is inserted at index 0, so the holder shows the flags in reverse
                // order.
                flagsHolder.addView(view, 0);
            }
        }
        flags = f;

        if(flags != null && flags.size() > 0){
            // Animation only runs when the visibility actually changes, so a repeated call does
            // not restart it.
            if(filterHolder.getVisibility() != View.VISIBLE) {
                animateFilterHolderIn();
            }
            if(filterBtn.getVisibility() != View.VISIBLE) {
                filterBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if(filterHolder.getVisibility() != View.GONE) {
                animateFilterHolderOut();
            }
            if(filterBtn.getVisibility() != View.GONE) {
                filterBtn.setVisibility(View.GONE);
            }
        }
    }

    public void setResultBundle(ResultBundle bundle){
        // Old markers are cleared before the new flags and points are applied. The list is then
        // rebuilt from this bundle only.
        clearMapMarkers();
        initFlags(bundle.getFlags());

        ArrayList<MapResultItem> centers = new ArrayList<>();
        for (ResultSet rs : bundle.results) {
            for (ResultItem item1 : rs.items) {
                if (item1 instanceof MapResultItem) {
                    MapResultItem center = (MapResultItem) item1;
                    centers.add(center);
                    // Markers are added in server order. Only the list is re-sorted afterwards.
                    addMapPoint(center);
                }
            }
        }

        // The sort choice made in the filter bar carries over to each new result set.
        if(filterType == FILTER_BY_NEARNESS){
            MapResultItem.filterByNearness(currentLocation, centers);
        } else {
            MapResultItem.filterByRelevance(centers);
        }
        initList(centers);

        if(centers.size() == 0){
            hideListOpener();
            showHint();
        } else {
            showListOpener();
            hideHint();
        }

        // A single hit from a text search moves the camera to it and opens its info window. An
        // automatic location search does not, because its query has no text.
        if(centers.size() == 1){
            if(this.query != null){
                if(this.query.query != null && this.query.query.length() > 0){
                    MapResultItem center = centers.get(0);
                    gotoCoordinates(center.getLat(), center.getLong());
                    openInfoWindow((Marker) center.getTag());
                }
            }
        }
    }

    public void clearMapMarkers() {
        if (this.map != null) {
            this.map.clear();
        }
    }

    /**
     * This needs map to be non-null. addMarker is called without a check.
     */
    public void addMapPoint(MapResultItem center){
        LatLng pp = new LatLng(center.getLat(), center.getLong());
        this.map.setOnMarkerClickListener(this);
        this.map.setOnInfoWindowClickListener(this);

        Marker marker = this.map.addMarker(new MarkerOptions()
                .position(pp)
                .title(center.getTitle())
                .icon(
                        BitmapDescriptorFactory
                                .defaultMarker(180))
                .draggable(false)
                .visible(true));
        // Marker and item point to each other. The info-window click reads the item from the
        // marker, and the navigate button reads the marker from the item.
        marker.setTag(center);
        center.setTag(marker);
    }

    public void openFilterDialog(final SearchFlag selectedFlag){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        TextView layoutTextTitle = new TextView(getActivity());
        layoutTextTitle.setText("فیلترها");
        layoutTextTitle.setTextColor(Color.parseColor("#0087F5"));
        layoutTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        layoutTextTitle.setTypeface(null, Typeface.BOLD);
        layoutTextTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        int padd = (int) Utils.dp(20);
        layoutTextTitle.setPadding(0, padd, 0, 0);
        container.addView(layoutTextTitle);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        padd = (int) Utils.dp(8);
        layout.setPadding(padd, padd, padd, padd);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padd, padd * 2, padd, padd * 2);
        FlexboxLayout.LayoutParams flexbord = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int mar = (int) Utils.dp(4);
        flexbord.setMargins(mar, mar, mar, mar);

        FlexboxLayout currentFlex = null;

        // flags has to be set before this runs. The filter button is shown only after initFlags
        // has stored a non-empty list.
        for(final SearchFlag flag : flags){
            // Opening from a chip shows only that flag, matched by identity.
            if(selectedFlag != null && selectedFlag != flag) continue;

            if(flag instanceof SearchFlag.BooleanSearchFlag){
                final SearchFlag.BooleanSearchFlag f = (SearchFlag.BooleanSearchFlag) flag;
                SearchFlagView fv = new SearchFlagView(getActivity()){
                    @Override
                    protected void onClicked(){
                        // Chips change the flag objects directly as they are tapped. Cancel only
                        // closes the dialog.
                        f.setSelected(!f.isSelected());
                        init(f);
                    }
                };
                fv.setLayoutParams(flexbord);
                fv.init(flag);

                // Consecutive boolean flags share one wrapping row. The row is placed above the
                // next array flag's title, or at the end when no array flag follows.
                if(currentFlex == null){
                    currentFlex = new FlexboxLayout(getActivity());
                    // ROW_REVERSE lays the chips out from right to left.
                    currentFlex.setFlexDirection(FlexDirection.ROW_REVERSE);
                    currentFlex.setFlexWrap(FlexWrap.WRAP);
                    currentFlex.setLayoutParams(params);
                }
                currentFlex.addView(fv);
            } else if(flag instanceof SearchFlag.ArraySearchFlag){
                LinearLayout col = new LinearLayout(getActivity());
                col.setOrientation(LinearLayout.VERTICAL);
                col.setLayoutParams(params);
                if(currentFlex != null){
                    col.addView(currentFlex);
                    currentFlex = null;
                }
                final FlexboxLayout currentFlexF = new FlexboxLayout(getActivity());
                currentFlexF.setFlexDirection(FlexDirection.ROW_REVERSE);
                currentFlexF.setFlexWrap(FlexWrap.WRAP);

                final FlexboxLayout flex = currentFlexF;
                final SearchFlag.ArraySearchFlag f = (SearchFlag.ArraySearchFlag) flag;

                TextView title = new TextView(getActivity());
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(f.getName());
                title.setGravity(Gravity.RIGHT);

                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.bottomMargin = mar * 2;
                titleParams.leftMargin = mar;
                titleParams.rightMargin = mar;
                title.setLayoutParams(titleParams);

                Log.d("MapViewFragment", "item() = " + f.getItems().size());
                for(final SearchFlag.ArraySearchFlag.Item sItem : f.getItems()){
                    SearchFlagView fv = new SearchFlagView(getActivity()){
                        @Override
                        protected void onClicked(){
                            // single-select: clear every other item in this group first
                            if(!f.isMultiSelect()){
                                int childCount = flex.getChildCount();
                                for(int i=0; i<childCount; i++) {
                                    SearchFlagView child = (SearchFlagView) flex.getChildAt(i);
                                    SearchFlag.ArraySearchFlag.Item tag = (SearchFlag.ArraySearchFlag.Item) child.getTag();
                                    // Items are compared with equals. The tapped item is skipped
                                    // here and toggled below, so tapping the selected item leaves
                                    // nothing selected.
                                    if(!sItem.equals(tag)){
                                        tag.setSelected(false);
                                        child.init(tag);
                                    }
                                }
                            }

                            sItem.setSelected(!sItem.isSelected());
                            init(sItem);
                        }
                    };
                    fv.setLayoutParams(flexbord);
                    fv.init(sItem);
                    fv.setTag(sItem);
                    currentFlexF.addView(fv);
                }

                col.addView(title);
                col.addView(currentFlexF);
                layout.addView(col);
            }
        }

        if(currentFlex != null){
            layout.addView(currentFlex);
        }

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button cancel = new Button(getActivity());
        cancel.setText("لغو");
        cancel.setSelected(false);
        cancel.setBackgroundResource(R.drawable.dialog_map_filter_btn);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button confirm = new Button(getActivity());
        confirm.setText("اعمال");
        confirm.setSelected(true);
        confirm.setTextColor(0xFFFFFFFF);
        confirm.setBackgroundResource(R.drawable.dialog_map_filter_btn);
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ScrollView container1 = new ScrollView(getActivity());
        layout.addView(container1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        container.addView(layout);
        container.addView(buttons);
        builder.setView(container);

        final Dialog popupDialog = builder.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                // Confirm redraws the chip bar from the changed flags and runs the stored query
                // again with them.
                initFlags();
                get();
            }
        });
    }

    public void initList(ArrayList<MapResultItem> centers){
        // reversed vertical layout: the list grows upward from the bottom of the screen
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true) {

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int consumed = super.scrollVerticallyBy(dy, recycler, state);

                // overscroll past the end closes the list
                int offset = dy - consumed;
                // The offset is the part of the drag the list could not scroll. For example, dy =
                // -80 with consumed = -20 gives -60, which is past the 50 px threshold.
                if(offset <= 0){
                    if (offset < -50) {
                        hideList();
                    }
                }
                return consumed;
            }
        });
        this.adapter = new Adapter(centers);
        list.setAdapter(this.adapter);
        if (centers.size() > 0) {
            openList();
        }
    }

    public void get(String query){
        // The current position is sent along when it is known. Otherwise the query carries only
        // the text.
        if(currentLocation == null){
            get(new MapSearchQuery(query));
        } else{
            get(new MapSearchQuery(query, currentLocation.getLatitude(), currentLocation.getLongitude()));
        }


    }

    /**
     * Repeats the last query with the current flags. It does nothing before any query has been
     * made.
     */
    public void get(){
        get(query);
    }

    public void get(MapSearchQuery query) {

        if (query == null) {
            return;
        }

        // The query is kept for retries and filter changes. The flags are attached before
        // onPostData serializes it.
        this.query = query;
        this.query.setFlags(this.flags);

        new Getter(Config.contentGlobalMap(), new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                conn.setRequestMethod("POST");

                // The session token is added to the POST request. The body is the binary form of
                // the query.
                SessionUtils.get(getActivity().getApplicationContext()).addToken(conn);

                conn.setDoInput(true);
                conn.setDoOutput(true);
            }

            @Override
            public byte[] onPostData() {
                return query.toBinary().toByteArray();
            }

            @Override
            public void onComplete(byte[] bytes){
                Log.d("MapMainFramgnet", "size = " + bytes.length);
                Log.d("MapMainFragment", "str = " + new String(bytes));
                super.onComplete(bytes);
            }

            @Override
            public void onComplete(BinaryBase base) {
                hideProgress();
                // A null or unparsable response leaves the markers and list as they were.
                if (base == null) {
                    Log.e("MapMainFragment", "BinaryBase = null");
                    return;
                }

                try {
                    ResultBundle main = new ResultBundle();
                    main.parseBinary(base);

                    setResultBundle(main);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int respCode, InputStream errorStream) {
                Log.d("ContentMainFragment", "onError(" + respCode + ")");
                hideProgress();
                // The error alert's retry calls get(), which repeats the stored query.
                showError();
                super.onError(respCode, errorStream);
            }
        }).get();
    }

    public void showError(){
        // One alert is built and reused. Every later error shows that same instance.
        if(this.errorAlert == null){
            this.errorAlert = PopupAlert.makeNetErrorAlert(getActivity())
                    .onClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideError();
                            get();
                        }
                    });
        }
        this.errorAlert.show(this.frame);
    }

    public void hideError(){
        if(this.errorAlert == null)
            return;

        errorAlert.dismiss();
    }

    public void showProgress() {

    }

    public void hideProgress(){

    }

    @Override
    public boolean onMarkerClick(Marker marker){
        // Returning false keeps the map's default marker handling.
        return false;
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // Opening is posted to the App looper, so it runs after the map's click callback returns.
        App.get().looper().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment fragment = AttachmentDialogShower.getFragment(((MapResultItem) marker.getTag()).getUri());
                    if(fragment != null){
                        getFragmentManager().add(fragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final class CenterHolder extends RecyclerView.ViewHolder {
        View view = null;
        View topDivider = null;
        private TextView title;
        private TextView description;
        private View navigate;
        private TextView distance;

        public CenterHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.topDivider = this.view.findViewById(R.id.top_divider);
            this.title = (TextView) this.view.findViewById(R.id.title);
            this.description = (TextView) this.view.findViewById(R.id.description);
            this.navigate = this.view.findViewById(R.id.navigate);
            this.distance = (TextView) this.view.findViewById(R.id.distance);
        }

        public void init(boolean last, final MapResultItem item) {
            // This is true only at position count - 2, which is the single center when there is
            // one.
            if(last){
                topDivider.setVisibility(View.GONE);
            } else{
                topDivider.setVisibility(View.VISIBLE);
            }
            title.setText(item.getTitle());
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Fragment fragment = AttachmentDialogShower.getFragment(item.getUri());
                        if(fragment != null){
                            getFragmentManager().add(fragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            String distanceStr = null;
            // Without a location fix the distance label is hidden.
            if(currentLocation != null){
                Location destinationLocation = new Location("");
                destinationLocation.setLatitude(item.getLat());
                destinationLocation.setLongitude(item.getLong());
                float distanceInMeters = destinationLocation.distanceTo(currentLocation);
                distanceStr = TextUtils.convertToPersianDigits((int) distanceInMeters + " متر");
                // For example, 850.7 m shows as 850 m in Persian digits. 12345 m shows as 12.35 km
                // using the default locale's separators. Exactly 1000 m stays in metres.
                if (distanceInMeters > 1000) {
                    distanceStr = TextUtils.convertToPersianDigits(String.format("%,.2f", (distanceInMeters / 1000))) + " کیلومتر";
                }
            }

            if(item.getDescription() == null){
                description.setVisibility(View.GONE);
            } else{
                description.setVisibility(View.VISIBLE);
                description.setText(item.getDescription().trim());
            }

            if(!TextUtils.isEmpty(distanceStr)){
                distance.setVisibility(View.VISIBLE);
                distance.setText(distanceStr);
            } else{
                distance.setVisibility(View.GONE);
            }

            // Navigate moves the camera, opens the linked marker's info window and closes the
            // list.
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoCoordinates(item.getLat(), item.getLong());
                    openInfoWindow((Marker) item.getTag());
                    hideList();
                }
            });
        }
    }

    public void openInfoWindow(Marker marker){
        marker.showInfoWindow();
    }

    public static final class PadHolder extends RecyclerView.ViewHolder {

        public PadHolder(View itemView) {
            super(itemView);
        }
    }

    public final static class FilterHolder extends RecyclerView.ViewHolder {

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int VIEW_TYPE_PAD = 1;
        public static final int VIEW_TYPE_FILTER = 2;
        public static final int VIEW_TYPE_CENTER = 3;
        private ArrayList<MapResultItem> centers = null;

        public Adapter(ArrayList<MapResultItem> centers){
            this.centers = centers;
        }

        public ArrayList<MapResultItem> getCenters(){
            return this.centers;
        }

        // last row is a pad; with more than one center the row before it is the filter bar
        @Override
        public int getItemViewType(int position) {
            int size = this.getItemCount();
            int viewType = VIEW_TYPE_CENTER;
            Log.d("MapViewFragment", "getItemViewType(" + position + ", " + size + ")");

            // With one center the size is 2, so position 0 is the center and position 1 is the
            // pad. No filter row exists at this size.
            if(size <= 2){
                return position >= size - 1 ? VIEW_TYPE_PAD : viewType;
            }

            // With 3 centers the size is 5. Positions 0 to 2 are centers, position 3 is the filter
            // bar and position 4 is the pad.
            if(position < size - 1){
                if(position == size - 2){
                    viewType = VIEW_TYPE_FILTER;
                }
            } else{
                viewType = VIEW_TYPE_PAD;
            }

            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_PAD){
                View view = new View(parent.getContext());
                // The pad is 45% of the window height, for example 864 px on a 1920 px window. The
                // layout is reversed, so this last row sits at the top and the map stays visible
                // above it.
                int height = (int) (Utils.getWindowHeight() * 0.45f);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                // Tapping the empty pad area above the entries closes the list.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideList();
                    }
                });
                return new PadHolder(view);
            } else if(viewType == VIEW_TYPE_FILTER){
                return new FilterHolder(createFilterView());
            } else{
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.map_center_item, null, false);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                return new CenterHolder(view);
            }
        }

        public View createFilterView(){
            FragmentActivity context = getActivity();
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padd = (int) Utils.dp(15);
            view.setPadding(padd, padd, padd, padd);
            view.setBackgroundColor(0xFFFFFFFF);

            TextView textView = new TextView(context);
            textView.setText("نمایش بر اساس");
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setPadding(padd, padd, padd, padd);
            view.addView(textView);

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            containerParams.setMargins(padd, padd, padd, padd);

            final TextView nearness = new TextView(context);
            nearness.setGravity(Gravity.CENTER_HORIZONTAL);
            nearness.setText("نزدیکی");
            nearness.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            nearness.setLayoutParams(containerParams);
            TextView nearness1 = nearness;

            final TextView relevance = new TextView(context);
            relevance.setGravity(Gravity.CENTER_HORIZONTAL);
            relevance.setText("ارتباط");
            relevance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            relevance.setLayoutParams(containerParams);
            final TextView relevance1 = relevance;

            nearness1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is re-sorted in place and the choice is kept in filterType. It
                    // applies to later results and location updates.
                    MapResultItem.filterByNearness(currentLocation, centers);
                    filterType = FILTER_BY_NEARNESS;

                    nearness.setBackgroundResource(R.drawable.map_filter_btn_selected);
                    relevance.setBackgroundResource(R.drawable.map_filter_btn_default);
                    nearness.setTextColor(Color.parseColor("#0087F5"));
                    relevance.setTextColor(Color.GRAY);
                    notifyDataSetChanged();
                }
            });

            relevance1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapResultItem.filterByRelevance(centers);
                    filterType = FILTER_BY_RELEVANCE;

                    relevance.setBackgroundResource(R.drawable.map_filter_btn_selected);
                    nearness.setBackgroundResource(R.drawable.map_filter_btn_default);
                    relevance.setTextColor(Color.parseColor("#0087F5"));
                    nearness.setTextColor(Color.GRAY);
                    notifyDataSetChanged();
                }
            });

            if(filterType == FILTER_BY_NEARNESS){
                nearness.setBackgroundResource(R.drawable.map_filter_btn_selected);
                relevance.setBackgroundResource(R.drawable.map_filter_btn_default);
                nearness.setTextColor(Color.parseColor("#0087F5"));
                relevance.setTextColor(Color.GRAY);

            } else{
                relevance.setBackgroundResource(R.drawable.map_filter_btn_selected);
                nearness.setBackgroundResource(R.drawable.map_filter_btn_default);
                relevance.setTextColor(Color.parseColor("#0087F5"));
                nearness.setTextColor(Color.GRAY);
            }

            container.addView(nearness1);
            container.addView(relevance1);
            view.addView(container);
            return view;
        }

        @Override
        public int getItemCount() {
            if(centers.size() == 0){
                return 0;
            }
            // Row count is the centers plus one pad row, plus a filter row once there are two or
            // more centers. For example, 0 centers give 0 rows, 1 center gives 2 rows and 3
            // centers give 5 rows.
            return centers.size() > 1 ? centers.size() + 2 : centers.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof CenterHolder){
                // Center rows come before the filter and pad rows, so a center's adapter position
                // is also its index in centers.
                MapResultItem center = this.centers.get(position);
                ((CenterHolder) holder).init(position == getItemCount() - 2, center);
            }
        }
    }

    public void openEnableGspDialog(final boolean req){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        TextView layoutTextTitle = new TextView(getActivity());
        layoutTextTitle.setText("فعال سازی جی‌پی‌اس");
        layoutTextTitle.setTextColor(Color.BLACK);
        layoutTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        layoutTextTitle.setTypeface(null, Typeface.BOLD);
        layoutTextTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        int padd = (int) Utils.dp(20);
        layoutTextTitle.setPadding(0, padd, 0, 0);
        container.addView(layoutTextTitle);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        padd = (int) Utils.dp(8);
        layout.setPadding(padd, padd, padd, padd);

        TextView textView = new TextView(getActivity());
        textView.setText("برای دقت بیشتر سرویس نقشه نیازمند فعال سازی جی‌پی‌اس می‌باشد");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(Color.BLACK);

        layout.addView(textView);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button cancel = new Button(getActivity());
        cancel.setText("نمیخواد");
        cancel.setSelected(false);
        cancel.setBackgroundResource(R.drawable.dialog_map_filter_btn);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button confirm = new Button(getActivity());
        confirm.setText("فعال سازی");
        confirm.setSelected(true);
        confirm.setBackgroundResource(R.drawable.dialog_map_filter_btn);
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ScrollView container1 = new ScrollView(getActivity());
        container.addView(container1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container1.setPadding(padd, padd * 2, padd, padd * 3);
        container1.addView(layout);
        container.addView(buttons);
        builder.setView(container);

        final Dialog popupDialog = builder.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                // With req true, declining closes this fragment, since no usable provider exists.
                if(req){
                    removeSelf();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                // Enabling closes this fragment and opens the system location settings.
                removeSelf();
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    public void openInstallPlayServiceDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        TextView layoutTextTitle = new TextView(getActivity());
        layoutTextTitle.setText("گوگل مپ");
        layoutTextTitle.setTextColor(Color.BLACK);
        layoutTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        layoutTextTitle.setTypeface(null, Typeface.BOLD);
        layoutTextTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        int padd = (int) Utils.dp(20);
        layoutTextTitle.setPadding(0, padd, 0, 0);
        container.addView(layoutTextTitle);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        padd = (int) Utils.dp(8);
        layout.setPadding(padd, padd, padd, padd);

        TextView textView = new TextView(getActivity());
        textView.setText("به منظور استفاده از خدمات نقشه باید Google play services روی گوشی شما نصب باشد. در غیر این صورت این قسمت کار نخواهد کرد.");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(Color.BLACK);

        layout.addView(textView);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button cancel = new Button(getActivity());
        cancel.setText("نصب");
        cancel.setSelected(false);
        cancel.setBackgroundResource(R.drawable.dialog_map_filter_btn);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button confirm = new Button(getActivity());
        confirm.setText("باشه");
        confirm.setSelected(true);
        confirm.setBackgroundResource(R.drawable.dialog_map_filter_btn);
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ScrollView container1 = new ScrollView(getActivity());
        container.addView(container1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container1.setPadding(padd, padd * 2, padd, padd * 3);
        container1.addView(layout);
        container.addView(buttons);
        builder.setView(container);

        final Dialog popupDialog = builder.show();
        // This button opens the store page for the Maps app. Both buttons close this fragment.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                removeSelf();
                openPlayStore();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                removeSelf();
            }
        });
    }

    public void openPlayStore(){
        try {
            // The market: scheme needs a store app. Without one the exception is caught and
            // nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_MAP_PACKAGE));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        this.currentLocation = location;
        // List refreshes are throttled to one per 1500 ms. When sorting by nearness, the rows are
        // re-sorted around the new position.
        if(location != null && adapter != null && System.currentTimeMillis() - lastUpdated > 1500){
            if(filterType == FILTER_BY_NEARNESS){
                MapResultItem.filterByNearness(currentLocation, this.adapter.getCenters());
            }
            this.adapter.notifyDataSetChanged();
            lastUpdated = System.currentTimeMillis();
        }
        // the first fix triggers the initial search around the user
        if(!firstLaunched){
            get(new MapSearchQuery(location.getLatitude(), location.getLongitude()));
            // This is set right after the first search, so later fixes never trigger another
            // automatic search.
            firstLaunched = true;
            // The camera move runs 400 ms later. gotoCoordinates skips it if the map is still null
            // by then.
            App.app.looper().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoCoordinates(location.getLatitude(), location.getLongitude());
                }
            }, 400);

        }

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
