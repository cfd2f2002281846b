/*
 * Lets a caller cancel a pending resolve, or wait a bounded time for its key.
 */
package app.util.lock;

import app.resolve.ResolveException;
import app.resolve.key.LookupKey;
import java.util.concurrent.TimeUnit;

public interface Request {

    void cancel();

    LookupKey get(long timeout, TimeUnit timeUnit) throws ResolveException, InterruptedException;
}
