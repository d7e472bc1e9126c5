package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the callbacks of an ad load. */
public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
