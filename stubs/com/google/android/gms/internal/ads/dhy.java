package com.google.android.gms.internal.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK (not served by any registry): makes the ad client. */
public class dhy {

    public dhy(dhs clientFactory, Context context) {
    }

    public djl a(Context context, boolean remote) {
        return new djl();
    }
}
