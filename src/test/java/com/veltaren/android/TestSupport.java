/*
 * Shared helpers for the Robolectric tests: they start or reset the local API server on port 8089,
 * and poll a condition while draining the main looper.
 */
package com.veltaren.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.ApiServer;

public class TestSupport {

    /**
     * Serves stubs/api-data.json (or the given data file) at the app's API address setting.
     */
    public static void startServer(String dataFile) throws Exception {
        // A second call reloads the data file into the running server and clears its request log;
        // it does not open a new server.
        ApiServer.start(8089, new File(dataFile));
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of looping forever when the condition never turns true.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks posted to the main thread, where background work delivers results; the
            // short sleep lets those threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
