// Stand-in for AdMob's banner AdView.
// No ad network is reachable here: each load reports a failure to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner view, as layouts declare it; it stays empty, since no ad ever loads.
 */
public class AdView extends View {

    private AdListener listener;

    /**
     * Here this is a plain View with no children, while AdMob's AdView is a ViewGroup.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener that hears how loads end. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: reports on the main looper that none could be had. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Resumes the banner; there is nothing to resume. */
    public void resume() {
    }

    /** Pauses the banner; there is nothing to pause. */
    public void pause() {
    }

    /** Destroys the banner: a load still pending reports to no one. */
    public void destroy() {
        listener = null;
    }
}
