package com.dx.nwt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belrania.agent.aidl.MyRemoteService;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric: starts MainActivity with the account server
 * stand-in up at the app's own "accountserver" setting, grants permissions, runs the main looper and
 * each service the app starts, and finishes each page the web view loads.
 */
class AppHost {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> services = new ArrayList<>();
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private HttpServer server;
    MainActivity activity;

    /** Starts the app (with the account server up or not); the permissions are not granted yet. */
    AppHost(boolean serverUp) throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true, "UTF-8"));
        if (serverUp) {
            String setting = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("accountserver");
            server = AccountServer.start(new URI(setting).getPort());
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The app started, permissions granted, and the game page loaded after login. */
    static AppHost started() throws Exception {
        AppHost host = new AppHost(true);
        host.grant(PackageManager.PERMISSION_GRANTED);
        host.runUntil(() -> host.loadedUrl() != null);
        return host;
    }

    void grant(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // answered the way Android does, so that the activity takes the request as done
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result, result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
    }

    /** Runs what is due on the main thread and each service started meanwhile. */
    void step() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(intent);
            Robolectric.buildService(MyRemoteService.class, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (loadedUrl() != null) {
            shadowOf(webView()).performSuccessfulPageLoadClientCallbacks(); // stops Cordova's load timer
        }
    }

    /** Steps until done holds; answers from other threads (the account server) are waited for. */
    void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (step(); !done.getAsBoolean(); step()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the main thread's clock run on by millis, then steps. */
    void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        step();
    }

    /** Cordova gives its web view the id 100. */
    SystemWebView webView() {
        return (SystemWebView) activity.findViewById(100);
    }

    String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** What the app printed since it started. */
    String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Calls the plugin as the game page does; its replies are added to replies. */
    void page(String action, Object arg, final List<PluginResult> replies) throws Exception {
        CallbackContext context = new CallbackContext("page", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                replies.add(result);
            }
        };
        webView().getCordovaWebView().getPluginManager().getPlugin("GamePlugin")
                .execute(action, new JSONArray().put(arg), context);
    }

    void close() {
        if (server != null) {
            server.stop(0);
        }
        System.setOut(out);
    }
}
