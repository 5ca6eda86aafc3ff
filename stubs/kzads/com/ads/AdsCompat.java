/*
 * Keeps one lazily created shared instance; loadData does nothing, and showFullScreen calls
 * onAdClosed at once whatever the show flag.
 */
package kzads.com.ads;

import android.content.Context;

/**
 * Stand-in for the ad library, which is an ad service and is not rebuilt here. It has no ad to
 * load or show, so a full-screen ad closes at once.
 */
public class AdsCompat {
    private static AdsCompat instance;

    public static AdsCompat getInstance(Context context) {
        if (instance == null) {
            instance = new AdsCompat();
        }
        return instance;
    }

    public void loadData() {
    }

    public void showFullScreen(AdCloseListener listener, boolean show) {
        listener.onAdClosed();
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
