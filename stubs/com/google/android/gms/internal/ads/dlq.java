package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the SDK's flag store; every flag has its default value. */
public class dlq {
    public <T> T a(dlp<T> flag) {
        return flag.defaultValue;
    }
}
