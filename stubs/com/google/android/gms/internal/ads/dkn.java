package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the status of a session without initialization. */
public class dkn implements InitializationStatus {

    public dkn(dkj manager) {
    }
}
