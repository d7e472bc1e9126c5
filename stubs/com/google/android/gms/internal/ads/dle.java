package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.RequestConfiguration;

/** Stand-in for the Mobile Ads SDK (not served by any registry): a request configuration parcel. */
public class dle {

    public dle(RequestConfiguration configuration) {
    }
}
