package com.dx.nwt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): Robolectric hosts MainActivity with the account server stand-in up
 * and plays Android's part; prints the URL the web view loaded. Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost host = AppHost.started();
        try {
            System.out.println("web view loaded: " + host.loadedUrl());
        } finally {
            host.close();
        }
    }
}
