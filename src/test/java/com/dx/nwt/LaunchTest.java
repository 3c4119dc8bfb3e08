/*
 * Robolectric tests of start-up: the permission request, the login that follows a grant, the game
 * URL built from the account server's answer, and the splash that covers the screen until then.
 * They also check that a denial asks again only while Android still shows the request, and that an
 * unreachable account server leaves the game unloaded with the splash up.
 */
package com.dx.nwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * The splash fragment's tag; the lookup gives null once it has been dismissed.
     */
    private DialogFragment splash() {
        return (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("df");
    }

    @Test
    public void launchLogsInAndLoadsTheGameWithTheServersIds() throws Exception {
        host = new AppHost(true);
        // Before any grant, both permissions have already been asked for with request code 1 and
        // the splash is showing.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(AppHost.PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertTrue(splash().getDialog().isShowing());

        host.grant(PackageManager.PERMISSION_GRANTED);
        host.runUntil(() -> host.loadedUrl() != null);
        Uri url = Uri.parse(host.loadedUrl());
        // The page address is compared with its query dropped; the channel values are then read
        // from the query one by one.
        assertEquals("https://localhost/index.html", url.buildUpon().clearQuery().build().toString());
        assertEquals("dayanml", url.getQueryParameter("channel"));
        assertEquals("dayan_wd2_mailiang", url.getQueryParameter("td_channelid"));
        assertEquals("YOUR_CP_ID", url.getQueryParameter("CD"));
        assertEquals("YOUR_GAME_ID", url.getQueryParameter("GD"));
        // the ids are the account server's, not the channel's uin and token
        String printed = host.printed();
        // The printed loginback starts with the URL's account id, then status 0 and the login's
        // callBackData.
        assertTrue(printed, printed.contains("loginback ----> " + url.getQueryParameter("accountid") + " = 0 = myself"));
        // 36 hex digits and dashes, the shape of a UUID's text.
        assertTrue(url.getQueryParameter("sessionid").matches("[0-9a-f-]{36}"));
        // The first service run is the server-checked "gamelogin", not a plain "login".
        assertEquals("gamelogin", host.services.get(0).getStringExtra("flag"));
        assertTrue(printed.contains("initback ----> 0"));

        // The splash outlives the load and goes only after a further second of looper time.
        assertTrue(splash().getDialog().isShowing());
        host.later(1000);
        assertNull(splash());
    }

    @Test
    public void aDenialAsksForBothPermissionsAgainUntilDontAskAgain() throws Exception {
        host = new AppHost(true);
        ShadowActivity.PermissionsRequest first = shadowOf(host.activity).getLastRequestedPermission();
        ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
        // Rationale true means Android still shows the request, so a denial is asked again with
        // the same code and both permissions.
        packages.setShouldShowRequestPermissionRationale(AppHost.PERMISSIONS[0], true);
        host.grant(PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(host.activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(1, again.requestCode);
        assertEquals(Arrays.asList(AppHost.PERMISSIONS), Arrays.asList(again.requestedPermissions));
        // "don't ask again": Android answers at once, so asking again would never end
        packages.setShouldShowRequestPermissionRationale(AppHost.PERMISSIONS[0], false);
        host.grant(PackageManager.PERMISSION_DENIED);
        // With rationale false no new request is made, and no service ever starts.
        assertSame(again, shadowOf(host.activity).getLastRequestedPermission());
        host.later(1000);
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void anUnreachableAccountServerLoadsNothingAndTheSplashStays() throws Exception {
        // The server is not started, so the connection fails and validateLogin answers status 1
        // with ids 0.
        host = new AppHost(false);
        host.grant(PackageManager.PERMISSION_GRANTED);
        host.runUntil(() -> host.printed().contains("loginback ----> 0 = 1 = myself"));
        // Two more seconds of looper time load nothing and keep the splash.
        host.later(2000);
        assertNull(host.loadedUrl());
        assertTrue(splash().getDialog().isShowing());
    }
}
