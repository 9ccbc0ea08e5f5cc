// Stand-in for the Adjust SDK (ad attribution, not rebuilt here): logs each tracked event under the tag Adjust.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        // Only logs the event, unlike Adjust, which sends it to its servers.
        Log.i("Adjust", "trackEvent " + event);
    }
}
