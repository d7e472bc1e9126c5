package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the ad client; it talks to no ad service. */
public class djl {

    public void a(dkp listener) throws RemoteException {
    }

    public void a(iv adapterStatus) throws RemoteException {
    }

    public void a() throws RemoteException {
    }

    public void a(String appId, IObjectWrapper task) throws RemoteException {
    }

    public void a(dle configuration) throws RemoteException {
    }
}
