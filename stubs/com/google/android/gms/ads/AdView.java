/*
 * AdView is a plain View here, whereas the SDK's AdView is a ViewGroup that holds the ad's views.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the Mobile Ads SDK (not served by any registry): a banner view that stays empty, since no ad ever loads. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
