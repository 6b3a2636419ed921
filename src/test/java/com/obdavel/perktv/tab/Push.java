package com.obdavel.perktv.tab;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What the push and single-video tests share: where the videos are, the screens the app started. */
public final class Push {
    /** Where the replacement server's catalogue keeps its videos. */
    public static final String MEDIA = "http://api-v2-dev.appserver.example/media/";

    private Push() {
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app has started this screen, passing over the others it started meanwhile. */
    public static Intent waitForStarted(Class<?> screen) {
        final Intent[] found = {null};
        Session.waitUntil(screen.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName()))
                found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }
}
