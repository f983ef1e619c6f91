// Stand-in for Facebook Audience Network's banner AdView, under the shrunk name g.
// No ad network is reachable here: each load reports a failure to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner view that stays empty, since no ad ever loads.
 */
public class g extends View implements Ad {

    private d shrunkListener;
    private AdListener listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    /** Sets the listener that hears how loads end. */
    public void setAdListener(d listener) {
        this.shrunkListener = listener;
    }

    /** Sets the listener that hears how loads end. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad (loadAd): reports on the main looper that none could be had. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shrunkListener != null) {
                    shrunkListener.a(g.this, new AdError());
                }
                if (listener != null) {
                    listener.onError(g.this, new AdError());
                }
            }
        });
    }

    /** Destroys the banner (destroy): a load still pending reports to no one. */
    public void b() {
        shrunkListener = null;
        listener = null;
    }
}
