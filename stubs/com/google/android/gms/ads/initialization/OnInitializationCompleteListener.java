package com.google.android.gms.ads.initialization;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the listener told when set-up is complete. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
