/*
 * Turns one category and action into an event hit and sends it through the default tracker held by
 * the App instance.
 */
package com.galderio.blackout;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends one event to the app's tracker.
 */
public class AnalyticsHelper {
    public static void sendAnalyticsEvent(Context context, String category, String action) {
        // The cast throws ClassCastException when the application object is not an App.
        App app = (App) context.getApplicationContext();
        app.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
