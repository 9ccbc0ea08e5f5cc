package com.quamevo.khbd.g;

import android.app.Activity;

/**
 * Holds the game activity so the sign-in manager can reach it.
 */
public class EzwanSDK {
    /**
     * Created when the class loads; getActivity returns null until initGameActivity has run.
     */
    private static final EzwanSDK instance = new EzwanSDK();
    private Activity activity;

    public static EzwanSDK getInstance() {
        return instance;
    }

    public void initGameActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
