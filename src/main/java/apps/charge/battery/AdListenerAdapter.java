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
    }

    @Override
    public void a(int iError) {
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
}
