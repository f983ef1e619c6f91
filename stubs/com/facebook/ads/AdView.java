// Stand-in for Facebook Audience Network's banner AdView (the real name beside the shrunk g).
package com.facebook.ads;

import android.content.Context;

/**
 * A banner view that stays empty, since no ad ever loads.
 */
public class AdView extends g {

    public AdView(Context context, String placementId, f size) {
        super(context, placementId, size);
    }
}
