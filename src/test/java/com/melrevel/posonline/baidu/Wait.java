package com.melrevel.posonline.baidu;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds: the app's AsyncTasks work on real threads and
 * post their results to the main looper.
 */
public final class Wait {
    private Wait() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        // Gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs what worker threads have posted so far, so their results reach the views
                // before the check.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // An exception from the condition fails with the description as its message.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }
}
