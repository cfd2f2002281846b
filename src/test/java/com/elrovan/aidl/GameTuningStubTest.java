/*
 * Checks the binder plumbing of GameTuningStub. asInterface hands back a local implementation
 * unchanged but wraps a foreign binder in GameTuningProxy. Every proxy call is marshalled into a
 * transaction, run by the stub and unmarshalled again. Service stores its arguments and returns
 * values derived from them, so each assertion proves both directions crossed the parcels.
 */
package com.elrovan.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTuningStubTest {

    /**
     * Each method returns a different function of its input (3 becomes 4, 5 becomes 10), so a
     * swapped transaction code would show up as a wrong number.
     */
    static class Service extends GameTuningStub {
        int level, profile;
        boolean enabled;
        public int setLevel(int game) { level = game; return game + 1; }
        public int setProfile(int game) { profile = game; return game * 2; }
        public int queryTuning(int game) { return level * 100 + game; }
        public int getStatus() { return enabled ? 1 : 0; }
        public int setEnabled(boolean enable) { enabled = enable; return 7; }
    }

    /** A binder of another process: it keeps no local interface and hands each transaction on. */
    static IBinder remote(final Binder target) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the same data and reply parcels on, so whatever the stub writes is
                // exactly what the proxy reads back.
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void callsThroughTheProxyReachTheStub() throws Exception {
        Service service = new Service();
        // A binder that is itself the service is not wrapped.
        assertSame(service, GameTuningStub.asInterface(service));

        GameTuningService proxy = GameTuningStub.asInterface(remote(service));
        assertTrue(proxy instanceof GameTuningProxy);
        assertEquals(4, proxy.setLevel(3));
        assertEquals(10, proxy.setProfile(5));
        assertEquals(5, service.profile);
        // 309 = level 3, stored by the earlier setLevel call, times 100, plus the argument 9; this
        // shows state set through one call is seen by another.
        assertEquals(309, proxy.queryTuning(9));
        assertEquals(7, proxy.setEnabled(true));
        assertEquals(1, proxy.getStatus());
        // setEnabled always returns 7, so getStatus is what shows the flag actually flipped.
        assertEquals(7, proxy.setEnabled(false));
        assertEquals(0, proxy.getStatus());
    }
}
