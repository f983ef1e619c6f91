/*
 * An ad listener whose callbacks all do nothing; a load failure with any error code goes to the
 * default branch and simply returns.
 */
package apps.charge.battery;

import android.content.Context;

public class AdListenerAdapter extends com.google.android.gms.ads.AdListener {

    private Context context;

    public AdListenerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int iError) {
        switch (iError) {
            default:
                return;
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }
}
