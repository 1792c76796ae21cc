/*
 * Binder interface through which connection state and per-id traffic figures are pushed to a
 * listener; Stub supplies asBinder by returning itself and leaves the three callbacks to
 * subclasses.
 */
package com.sydeto;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IShadowSocksServiceCallback extends IInterface {

    void stateChanged(int state, String msg) throws RemoteException;

    void trafficUpdated(int id, long uploadSpeed, long downloadSpeed, long uploadTotal, long downloadTotal) throws RemoteException;

    void trafficPersisted(int id) throws RemoteException;

    abstract class Stub extends Binder implements IShadowSocksServiceCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
