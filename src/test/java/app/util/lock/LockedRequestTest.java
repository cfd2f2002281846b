/*
 * Checks LockedRequest against a LockedResolver owner. get returns the key within the wait, and
 * cancel reaches the task while the current thread holds the owner's lock. Once cancelled, get
 * throws ResolveException.
 */
package app.util.lock;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.resolve.ResolveException;
import app.resolve.key.LookupKey;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import org.junit.Test;

public class LockedRequestTest {

    @Test
    public void cancelRunsUnderTheOwnersLockAndStopsTheRequest() throws Exception {
        final LockedResolver owner = new LockedResolver();
        final boolean[] heldWhileCancelling = new boolean[1];
        ResolveTask task = new ResolveTask() {
            @Override
            public void cancel() {
                // The cast fails unless owner.lock is a ReentrantLock. The flag records whether
                // the cancelling thread held the lock at that moment.
                heldWhileCancelling[0] = ((ReentrantLock) owner.lock).isHeldByCurrentThread();
                super.cancel();
            }
        };
        LookupKey key = new LookupKey();
        LockedRequest request = new LockedRequest(owner, task, key, "arg");

        // assertSame requires the LookupKey passed in itself, not an equal one.
        assertSame(key, request.get(1, TimeUnit.SECONDS));
        request.cancel();
        assertTrue(heldWhileCancelling[0]);
        try {
            request.get(1, TimeUnit.SECONDS);
            fail();
        } catch (ResolveException expected) {
        }
    }
}
