/*
 * Robolectric test that a PermissionManager request reaches the activity, and that the activity's
 * result is passed to the registered listener once per permission.
 */
package com.drasatro.fucktor.perm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.tortezo.app.Host;
import ir.tortezo.app.tortezo.BaseActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PermissionManager: a request goes to the system, and its answer reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void aRequestsResultReachesItsListener() {
        Host.newProcess();
        final List<String> got = new ArrayList<>();
        PermissionManager pm = PermissionManager.getInstance();
        pm.addStateListener(new PermissionStateListener() {
            public void onGranted(String permission, int requestCode) {
                got.add("granted " + permission + " " + requestCode);
            }

            public void onDenied(String permission, int requestCode) {
                got.add("denied " + permission + " " + requestCode);
            }
        });
        // The request goes through a real BaseActivity, so Robolectric's shadow records it.
        BaseActivity activity = Host.start(BaseActivity.class, new Intent());
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        pm.request(activity, asked, 7);
        // The shadow's last request must carry the code and permissions that were passed to
        // request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);
        // The result is fed back as the system would deliver it, with one permission granted and
        // one denied. Each is told to the listener with code 7, in the order asked.
        activity.onRequestPermissionsResult(7, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("granted " + asked[0] + " 7", "denied " + asked[1] + " 7"), got);
    }
}
