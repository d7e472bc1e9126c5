package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the settings manager that MainActivity's SDK set-up fills in. */
public class dkj {
    public static final Object a_4 = new Object();
    private static dkj instance;

    /** The ad client, null until the set-up has run once. */
    public djl b;
    public RequestConfiguration c = new RequestConfiguration();
    /** The status that the completion listener is handed. */
    public InitializationStatus d;

    public static synchronized dkj a() {
        if (instance == null) {
            instance = new dkj();
        }
        return instance;
    }

    public void a(Context context) {
    }

    /** Whether initialization is unavailable: the stand-in has none. */
    public boolean b() {
        return true;
    }
}
