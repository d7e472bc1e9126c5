package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Stand-in for the Mobile Ads SDK (not served by any registry): a native ad loader; every load fails with no fill. */
public class AdLoader {

    /** The error code for a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This fails immediately on the caller's thread, before returning, whereas the SDK fetches and
     * reports the result later.
     */
    public void loadAd(AdRequest request) {
        adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public static class Builder {
        private AdListener adListener = new AdListener();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
