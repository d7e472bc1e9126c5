package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK (not served by any registry): an interstitial that never loads, so it never shows. */
public final class InterstitialAd {

    /** The ad's loader, as the SDK exposes it: a() tells whether an ad is loaded, c() shows it. */
    public final Loader a = new Loader();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return a.a();
    }

    public void show() {
        a.c();
    }

    public static final class Loader {
        public boolean a() {
            return false;
        }

        public void c() {
        }
    }
}
