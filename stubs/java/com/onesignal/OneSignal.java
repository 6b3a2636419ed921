// Stand-in for the OneSignal push SDK, which cannot be had here. notificationOpened is what the SDK
// does when the user taps one of its notifications: it calls the app's handler, then broadcasts
// the opened action that the app's receiver listens for.
package com.onesignal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class OneSignal {
    public static final String ACTION_OPENED = "com.onesignal.NotificationOpened.RECEIVE";

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    private static Context appContext;
    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void enableNotificationsWhenActive(boolean enable) {
    }

    public static void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (openedHandler != null)
            openedHandler.notificationOpened(message, additionalData, isActive);
        Intent opened = new Intent(ACTION_OPENED);
        opened.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(opened);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler handler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            openedHandler = handler;
        }
    }
}
