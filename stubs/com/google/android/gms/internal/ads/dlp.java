package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads SDK (not served by any registry): a flag with its default value. */
public class dlp<T> {
    final T defaultValue;

    dlp(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
