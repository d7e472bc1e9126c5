package com.google.android.gms.ads.formats;

/** Stand-in for the Mobile Ads SDK (not served by any registry): a loaded native ad; none is ever made. */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
