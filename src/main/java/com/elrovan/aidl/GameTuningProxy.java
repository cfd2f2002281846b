/*
 * Client side of the tuning binder interface. Each call packs its arguments into a parcel and
 * sends it to the remote binder under a transaction code defined in GameTuningStub, then unpacks
 * the int the stub writes back. The writes here must follow the stub's read order exactly, and the
 * token must equal the stub's DESCRIPTOR. GameTuningStub.asInterface creates instances when the
 * binder is not local.
 */
package com.elrovan.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Forwards calls to a remote tuning service through its binder.
 */
/* package */class GameTuningProxy implements GameTuningService {

    /**
     * Binder of the service side. Every call goes through it, and asBinder hands it back
     * unchanged.
     */
    private IBinder remote;

    GameTuningProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return remote;
    }

    public String getInterfaceDescriptor() {
        return "com.enhance.gameservice.IGameTuningService";
    }

    public int setLevel(int game) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // GameTuningStub.onTransact checks this token with enforceInterface before it reads
            // any argument.
            data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
            data.writeInt(game);
            // Flags 0 make this a blocking call, so reply holds the stub's answer once transact
            // returns.
            remote.transact(GameTuningStub.TRANSACTION_setLevel, data, reply, 0);
            // Rethrows an exception that the service reported. The int result is read only if no
            // exception was written.
            reply.readException();
            return reply.readInt();
        } finally {
            // Both parcels come from a pool and are returned in finally, even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public int setProfile(int game) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
            data.writeInt(game);
            remote.transact(GameTuningStub.TRANSACTION_setProfile, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int queryTuning(int game) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
            data.writeInt(game);
            remote.transact(GameTuningStub.TRANSACTION_queryTuning, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
            remote.transact(GameTuningStub.TRANSACTION_getStatus, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int setEnabled(boolean enable) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
            // The boolean travels as an int, and the stub turns any nonzero value back into true.
            data.writeInt(enable ? 1 : 0);
            remote.transact(GameTuningStub.TRANSACTION_setEnabled, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
