/*
 * Holds a cancel flag, volatile so that resolve sees a cancel made on another thread.
 */
package app.util.lock;

public class ResolveTask {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
