package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the SDK's registry of its client factory and flags. */
public class die {
    private static final dhs clientFactory = new dhs();
    private static final dlq flags = new dlq();

    public static dhs b() {
        return clientFactory;
    }

    public static dlq e() {
        return flags;
    }
}
