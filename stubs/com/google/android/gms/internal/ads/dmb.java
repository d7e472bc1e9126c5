package com.google.android.gms.internal.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the flags that MainActivity reads: initialization disabled (cV) and enabled (cW), both off. */
public class dmb {
    public static final dlp<Boolean> cV = new dlp<>(false);
    public static final dlp<Boolean> cW = new dlp<>(false);

    public static void a(Context context) {
    }
}
