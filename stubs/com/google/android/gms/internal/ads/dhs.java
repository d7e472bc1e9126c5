package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the client factory. */
public class dhs {
}
