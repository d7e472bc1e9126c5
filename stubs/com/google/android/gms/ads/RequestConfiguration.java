package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the request settings; -1 leaves a setting unset. */
public class RequestConfiguration {
    public int a = -1;
    public int b = -1;
}
