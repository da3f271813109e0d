package com.dorsanex.coloring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorsanex.coloring.library.BookLibrary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of starting screens: launching the manifest's launcher activity, following the
 * activities a screen starts, and running the main looper and the clock.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Runs the main looper and the clock for the given time, in 50 ms steps. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Runs the main looper and the clock, and lets background threads (the library's loader,
     * Picasso, the savers) work, until the condition holds; fails after 20 s of real time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            run(50);
        }
    }

    /** Waits until the library's loader thread has loaded the books and the saved works. */
    public static BookLibrary library() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(BookLibrary.class.getName())) {
                thread.join();
            }
        }
        return BookLibrary.getInstance();
    }

    /** Starts the activity for an intent, as Android would, and brings it to the resumed state. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the last screen asked for; null when none was asked for. */
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Launches the app from its launcher entry and returns the screen it ends on. */
    public static Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher);
        // The splash opens the home screen from a background task after at least 1.5 s.
        await(splash::isFinishing);
        return startNext();
    }
}
