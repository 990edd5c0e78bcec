package com.selneria.jetaudio.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Waiting for work that a worker thread hands to the paused main looper. */
public final class Loopers {

    private Loopers() {
    }

    /** Runs the main looper's due messages until the condition holds; fails after 5 seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
