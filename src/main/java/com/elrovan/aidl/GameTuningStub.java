/*
 * Service side of the tuning binder interface. A concrete subclass supplies the five calls.
 * onTransact reads each incoming parcel in the order GameTuningProxy wrote it, calls the subclass,
 * and writes an empty exception marker followed by the int result. asInterface chooses between the
 * local stub object and a GameTuningProxy around a foreign binder, so callers use one type either
 * way.
 */
package com.elrovan.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub of the game tuning service.
 *
 */
public abstract class GameTuningStub extends Binder implements GameTuningService {

    private static final String DESCRIPTOR = "com.enhance.gameservice.IGameTuningService";

    /**
     * Construct the stub and attach it to the interface.
     */
    public GameTuningStub() {
        // Registering under DESCRIPTOR makes queryLocalInterface on this binder return the stub
        // itself, which asInterface relies on.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an GameTuningService interface,
     * generating a proxy if needed.
     */
    public static GameTuningService asInterface(IBinder obj) {
        // A null binder gives a null service, so callers must check the result before using it.
        if (obj == null) {
            return null;
        }
        // Returns the attached stub only when obj lives in this process. For a remote binder it
        // returns null, and the proxy path is taken.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof GameTuningService) {
            return (GameTuningService) iin;
        }
        return new GameTuningProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION: {
                // Answers the framework's descriptor query without touching data.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_setLevel: {
                // Throws SecurityException if the caller's token differs from DESCRIPTOR, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _result = this.setLevel(_arg0);
                // The empty exception marker must come before the result, because the proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setProfile: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _result = this.setProfile(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_queryTuning: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _result = this.queryTuning(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getStatus();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setEnabled: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0;
                // Any nonzero int counts as true, matching the 1 or 0 that the proxy writes.
                _arg0 = data.readInt() != 0;
                int _result = this.setEnabled(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
        }
        // Codes not listed here go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * The codes are consecutive from FIRST_CALL_TRANSACTION and shared with the proxy. Reordering
     * them changes which call an already-built peer reaches.
     */
    static final int TRANSACTION_setLevel = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setProfile = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_queryTuning = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 4);
}
