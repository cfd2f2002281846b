/*
 * Serializes resolves through one shared lock with a bounded wait. The holder returns the key
 * unchanged unless its task was cancelled, and the finally block releases the lock on every exit.
 */
package app.util.lock;

import app.resolve.ResolveException;
import app.resolve.key.LookupKey;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockedResolver {

    final Lock lock = new ReentrantLock();

    /**
     * Waits up to the timeout for the lock; a cancelled task fails instead of resolving.
     */
    LookupKey resolve(LookupKey key, Object arg, long timeout, TimeUnit timeUnit, ResolveTask task)
            throws ResolveException, InterruptedException {
        // On timeout this throws instead of waiting on. An interrupt during the wait propagates as
        // InterruptedException.
        if (!lock.tryLock(timeout, timeUnit)) {
            throw new ResolveException("Timeout waiting to resolve " + key);
        }
        try {
            if (task.isCancelled()) {
                throw new ResolveException("Request cancelled");
            }
            return key;
        } finally {
            lock.unlock();
        }
    }
}
