package com.melsatra.insta360.frameworks;

import com.melsatra.server.WebServer;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Base of the tests that talk to the web-server stand-in (one server for the whole run: the network client keeps the first address); await runs the main looper until a condition holds. */
public abstract class ServerTest {

    @BeforeClass
    public static void startServer() {
        WebServer.start();
    }

    /** Runs the main looper (replies come back through it) until done, for up to 2 min. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 12000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
