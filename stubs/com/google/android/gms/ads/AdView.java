// Stand-in for AdMob's banner AdView (shrunk members a(), b(), c(), a(AdRequest) included).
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

    private a_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener that hears how loads end. */
    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad (loadAd): reports on the main looper that none could be had. */
    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(a_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        a(request);
    }

    /** Resumes the banner (resume); there is nothing to resume. */
    public void a() {
    }

    /** Pauses the banner (pause); there is nothing to pause. */
    public void b() {
    }

    /** Destroys the banner (destroy): a load still pending reports to no one. */
    public void c() {
        listener = null;
    }
}
