package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for the Mobile Ads SDK (not served by any registry): posted to report that the set-up is complete. */
public class dkl implements Runnable {
    private final dkj manager;
    private final OnInitializationCompleteListener listener;

    public dkl(dkj manager, OnInitializationCompleteListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onInitializationComplete(manager.d);
    }
}
