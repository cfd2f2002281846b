/*
 * Handle for one pending lookup on a LockedResolver: cancel() cancels its task while holding the
 * owner's lock, and get() passes the stored key, argument and task back to the owner's resolve
 * with a timeout.
 */
package app.util.lock;

import app.resolve.ResolveException;
import app.resolve.key.LookupKey;
import java.util.concurrent.TimeUnit;

class LockedRequest implements Request {

    final LockedResolver owner;
    final ResolveTask task;
    final LookupKey key;
    final Object arg;

    LockedRequest(LockedResolver owner, ResolveTask task, LookupKey key, Object arg) {
        this.owner = owner;
        this.task = task;
        this.key = key;
        this.arg = arg;
    }

    @Override
    public void cancel() {
        // Cancelling under the owner's lock keeps it from interleaving with other code holding
        // that lock.
        owner.lock.lock();
        try {
            task.cancel();
        } finally {
            owner.lock.unlock();
        }
    }

    @Override
    public LookupKey get(long timeout, TimeUnit timeUnit) throws ResolveException, InterruptedException {
        return owner.resolve(key, arg, timeout, timeUnit, task);
    }
}
