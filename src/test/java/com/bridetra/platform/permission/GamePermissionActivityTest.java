/*
 * Checks the permission screen flow end to end. applyPermission, given missing permissions, starts
 * GamePermissionActivity and returns true. The screen, built from that same intent, requests four
 * permissions, and the callback handed to applyPermission runs only once all of them are granted.
 * openScreen captures the request so that each test can answer it. The denial path goes through a
 * dialog to the app's settings page, and each return from settings checks the grants again.
 */
package com.bridetra.platform.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bridetra.platform.util.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GamePermissionActivityTest {

    private Activity host;
    /**
     * Counts runs of the callback given to applyPermission; the tests expect 0 while anything is
     * missing and exactly 1 after a full grant.
     */
    private int calls;
    private GamePermissionActivity screen;
    private PermissionsRequest request;

    /** applyPermission finds the four permissions missing and opens the screen, which asks for them. */
    @Before
    public void openScreen() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PermissionUtil.applyPermission(host, () -> calls++));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GamePermissionActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the host actually started, so whatever applyPermission put on that
        // intent reaches the screen.
        screen = Robolectric.buildActivity(GamePermissionActivity.class, started).setup().get();
        request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
    }

    /**
     * Answers all four permissions with the same result, reusing the request code and names the
     * screen sent, as the system callback would.
     */
    private void answer(int result) {
        int[] results = new int[4];
        java.util.Arrays.fill(results, result);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantingAllReportsOnce() {
        // The shadow app must really hold the permissions; otherwise the later applyPermission
        // check at the end of the test would still find them missing.
        shadowOf(host.getApplication()).grantPermissions(request.requestedPermissions);
        answer(PackageManager.PERMISSION_GRANTED);

        assertEquals(1, calls);
        assertTrue(screen.isFinishing());
        // With nothing missing, applyPermission starts no screen and returns false.
        assertFalse(PermissionUtil.applyPermission(host, () -> calls++));
    }

    @Test
    public void denyingLeadsToSettingsAndBack() {
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(0, calls);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so it must be idled before the settings
        // intent can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The same call gives 0 here and 1 below, so the outcome follows the actual grant state,
        // not the request code or result code passed in.
        screen.onActivityResult(99, Activity.RESULT_CANCELED, null);
        assertEquals(0, calls);
        shadowOf(host.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onActivityResult(99, Activity.RESULT_CANCELED, null);
        assertEquals(1, calls);
    }
}
