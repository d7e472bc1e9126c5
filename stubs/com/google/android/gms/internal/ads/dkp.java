package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the completion listener, as handed to the client. */
public class dkp {

    public dkp(dkj manager, OnInitializationCompleteListener listener, byte unused) {
    }
}
