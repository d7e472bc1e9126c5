package com.google.android.gms.dynamic;

/** Stand-in for the Mobile Ads SDK (not served by any registry): wraps an object for the SDK. */
public final class ObjectWrapper<T> implements IObjectWrapper {
    private final T wrapped;

    private ObjectWrapper(T wrapped) {
        this.wrapped = wrapped;
    }

    public static <T> IObjectWrapper wrap(T object) {
        return new ObjectWrapper<>(object);
    }
}
