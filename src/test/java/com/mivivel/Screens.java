package com.mivivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as Android would: runs the main looper while work happens on other threads,
 * and opens the screens the app starts.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (at most
     * 15 s). Frames are drawn only as the clock goes on, so an endless animation can't hold the
     * looper.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // With the choreographer paused, idleFor below moves the clock and draws only the frames
        // that fall due, rather than running frame callbacks without end.
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The limit is 15 s of real time, however far the looper clock has moved.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass gives the looper 20 ms of clock, then sleeps 10 ms of real time so
            // background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The intent of the next screen the app started, once it starts one.
     */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so each started screen is handed out
        // once. The array carries it out of the lambda.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Opens the next screen the app started, which must be of the given class.
     */
    public static <T extends Activity> T open(Class<T> screen) {
        Intent intent = nextStarted();
        ShadowChoreographer.setPaused(true);
        assertNotNull(intent.getComponent());
        // This fails unless the intent names its class outright, because an implicit intent has no
        // component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
