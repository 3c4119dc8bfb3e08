/*
 * Robolectric tests of what ends a session and how the app logs in again: a logout from the page
 * or from the channel, a failed login shown as a popup, and leaving by the back key. Back leaves
 * through either the channel's exit box or a local dialog. A new login must keep the account id
 * and get a new session id. Exits end in System.exit, so those tests install a security manager
 * that turns the exit into an exception, removed after each test.
 */
package com.dx.nwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.flamingo.sdk.access.GPApiFactory;
import com.nwt.ml2.an.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private AppHost host;

    @After
    public void close() {
        // checkPermission allows everything, so the trap can be removed here before the next test.
        System.setSecurityManager(null);
        host.close();
    }

    /**
     * Waits for the game page to load again after a new login, checks it is the same account in a new
     * session, and that the services were started with these flags.
     */
    private void assertLoggedInAgain(String before, String... flags) throws Exception {
        // before is the URL loaded before the new login; the wait ends once a different one is
        // loaded.
        host.runUntil(() -> !before.equals(host.loadedUrl()));
        Uri first = Uri.parse(before), again = Uri.parse(host.loadedUrl());
        assertEquals(first.getQueryParameter("accountid"), again.getQueryParameter("accountid"));
        assertNotEquals(first.getQueryParameter("sessionid"), again.getQueryParameter("sessionid"));
        // flags lists every service started since launch, the first login's gamelogin included.
        assertEquals(Arrays.asList(flags), host.services.stream().map(i -> i.getStringExtra("flag")).collect(Collectors.toList()));
    }

    /** Turns System.exit into a SecurityException, which surefire's JVM survives. */
    private static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exiting changes.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    @Test
    public void logoutFromTheGameLogsInAgain() throws Exception {
        host = AppHost.started();
        // Logging out starts a "login" service with status "2" before the new gamelogin.
        host.page("Logout", null, new ArrayList<>());
        assertLoggedInAgain(host.loadedUrl(), "gamelogin", "login", "gamelogin");
        assertEquals("2", host.services.get(1).getStringExtra("status"));
    }

    @Test
    public void aChannelSideLogoutLogsInAgain() throws Exception {
        host = AppHost.started();
        // The channel's own logout, raised on its observer directly, gives the same service
        // sequence as the page's logout.
        GPApiFactory.API.innerEventObserver.onSdkLogout();
        assertLoggedInAgain(host.loadedUrl(), "gamelogin", "login", "gamelogin");
        assertEquals("2", host.services.get(1).getStringExtra("status"));
    }

    @Test
    public void loginFailShowsThePopupWhoseButtonLogsInAgain() throws Exception {
        host = AppHost.started();
        String before = host.loadedUrl();
        host.page("loginFail", null, new ArrayList<>());
        // The popup is checked after 200 ms of looper time.
        host.later(200);
        assertTrue(host.activity.popupWindow.isShowing());
        host.activity.popupWindow.getContentView().findViewById(R.id.btn_login).performClick();
        assertFalse(host.activity.popupWindow.isShowing());
        // The popup's button logs in without a logout, so only a second "gamelogin" is added.
        assertLoggedInAgain(before, "gamelogin", "gamelogin");
    }

    @Test
    public void backKeyExitsThroughTheChannelsExitBox() throws Exception {
        host = AppHost.started();
        trapExit();
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The exit comes from queued main-looper work that step runs, so it surfaces as the
        // trapped SecurityException.
        assertThrows(SecurityException.class, host::step);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backKeyBeforeTheChannelsInitAnswersShowsTheLocalExitDialog() throws Exception {
        host = new AppHost(true);
        host.grant(PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the channel API is handed over; its init answer is still queued
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Before the channel's init answers, back shows the app's own AlertDialog, checked by its
        // title text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        trapExit();
        // The trap is set only now; the positive button leads to System.exit once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(SecurityException.class, host::step);
        assertTrue(host.activity.isFinishing());
    }
}
