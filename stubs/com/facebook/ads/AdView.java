// Stand-in for Facebook Audience Network's banner AdView.
// No ad network is reachable here: each load reports a failure to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner view that stays empty, since no ad ever loads.
 */
public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        // The placement id and size are ignored in this stub; Audience Network's AdView uses them
        // to request a banner.
        super(context);
    }

    /** Sets the listener that hears how loads end. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: reports on the main looper that none could be had. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, new AdError());
                }
            }
        });
    }

    /** Destroys the banner: a load still pending reports to no one. */
    public void destroy() {
        listener = null;
    }
}
