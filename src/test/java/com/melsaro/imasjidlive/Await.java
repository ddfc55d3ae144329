/*
 * Test helper that polls a condition. Each round advances the Robolectric main looper's clock by
 * 50 ms, running whatever falls due, then sleeps 20 ms of real time so other threads can post
 * their work.
 */
package com.melsaro.imasjidlive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, moving its clock on, until a condition holds: for work that crosses
 * threads (network, player).
 */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
