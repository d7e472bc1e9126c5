package com.google.android.gms.ads.initialization;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the status handed to an initialization listener. */
public interface InitializationStatus {
}
