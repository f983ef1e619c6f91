package apps.charge.battery;

import android.content.Context;

/**
 * Every callback does nothing.
 */
public class AdListenerAdapter extends com.google.android.gms.ads.a_2 {

    private Context context;

    public AdListenerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void a() {
        onAdLoaded();
    }

    @Override
    public void a(int iError) {
        onAdFailedToLoad(iError);
        // This returns for any error code.
        switch (iError) {
            default:
                return;
        }
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    /** The real name of a(), which calls it: an ad was loaded. */
    public void onAdLoaded() {
    }

    /** The real name of a(int), which calls it: loading failed with this error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
