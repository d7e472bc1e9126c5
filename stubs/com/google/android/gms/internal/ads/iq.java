package com.google.android.gms.internal.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the SDK's loader. */
public class iq {
    private static final iq instance = new iq();

    public static iq a() {
        return instance;
    }

    public void a(Context context, String appId) {
    }
}
