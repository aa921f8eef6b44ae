// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a request carries nothing.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    // Answers a load on the main thread after the caller returns, as the SDK does: the listener set
    // by then is told the ad has loaded.
    static void answer(final String what, final Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("Ads", what + " loaded");
                loaded.run();
            }
        });
    }
}
