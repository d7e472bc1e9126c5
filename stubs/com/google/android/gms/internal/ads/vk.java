package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the SDK's main-thread handler. */
public class vk {
    public static final Handler a = new Handler(Looper.getMainLooper());
}
