/*
 * Declares the five calls the tuning service offers, each returning an int. GameTuningProxy sends
 * them across a binder, and GameTuningStub receives and dispatches them.
 */
package com.elrovan.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the game tuning service.
 *
 */
public interface GameTuningService extends IInterface {

    public int setLevel(int game) throws RemoteException;

    public int setProfile(int game) throws RemoteException;

    public int queryTuning(int game) throws RemoteException;

    public int getStatus() throws RemoteException;

    public int setEnabled(boolean enable) throws RemoteException;
}
