/*
 * Checks that starting the app requests runtime permissions from PackageManagerModule only for
 * those the package info does not mark as granted. Each request appears as a log line under the
 * "MagicShell" tag, which grants collects. The test narrows the requested permissions, runs
 * onCreate again and idles the main looper so that any work posted there runs.
 */
package com.dorsazo.showtoptools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowTopToolsAPPTest {

    /** Each listed permission not yet granted goes to PackageManagerModule; granted ones are skipped. */
    @Test
    public void startGrantsOnlyMissingPermissions() {
        ShowTopToolsAPP app = (ShowTopToolsAPP) TvBox.context();
        String pkg = app.getPackageName();
        // Robolectric grants the app every permission its manifest requests: nothing to ask for.
        assertEquals(new ArrayList<String>(), grants());

        // Only INTERNET and ACCESS_WIFI_STATE stay requested (and granted); the others are not.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        // The flags array runs parallel to the permissions array, index for index, and marks both
        // entries as granted.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED,
                PackageInfo.REQUESTED_PERMISSION_GRANTED};
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        for (String p : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            // The assertion compares Lists, so the requests must come in this order; these five
            // are no longer among the requested permissions and are therefore treated as not
            // granted.
            expected.add("grantRuntimePermission " + p + " to " + pkg + " user 0");
        }
        assertEquals(expected, grants());
    }

    private static List<String> grants() {
        List<String> out = new ArrayList<>();
        // ShadowLog accumulates over the whole test; the first call being empty means the second
        // call holds only the requests from the repeated onCreate.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MagicShell")) {
            out.add(item.msg);
        }
        return out;
    }
}
