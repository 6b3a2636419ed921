package com.obdavel.perktv.tab;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the push and single-video tests share: a fresh server, waiting for background work, the screens started. */
public final class Push {
    /** Where the replacement server's catalogue keeps its videos. */
    public static final String MEDIA = "http://api-v2-dev.appserver.example/media/";

    private Push() {
    }

    public static void server() {
        ReplacementServer.start();
        ReplacementServer.reset();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the background tasks started so far have finished and posted their results: the
     * app's tasks run one after another, so a last empty task ends after them.
     */
    public static void drain() {
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        waitUntil(() -> done[0]);
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Takes the device off the network. */
    public static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
