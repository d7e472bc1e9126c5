package com.google.android.gms.dynamic;

/** Stand-in for the Mobile Ads SDK (not served by any registry): an object handed across the SDK's boundary. */
public interface IObjectWrapper {
}
