/*
 * Test base that starts the local backend once on port 8765 and keeps it in a static field shared
 * by every test class. waitFor drives main-looper work that background threads post, and next
 * turns the last intent an activity fired into a running activity.
 */
package com.solnero.androidtxtocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in on loopback, waiting on the main looper, following started activities. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(8765);
        }
    }

    /** Runs the main looper until the condition holds: background answers are delivered on it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 rounds of 50 ms give about 30 seconds before the timeout.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the activity that {@code from} started, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the captured intent and
        // its extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
