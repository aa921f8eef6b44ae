// Stand-in for the Google Mobile Ads SDK's banner (an ad service, not rebuilt): a plain view that the
// layouts colour; loading it reaches no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The stub always reports a load and never calls onAdFailedToLoad, unlike the SDK, which can
     * fail.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.answer("banner", new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
