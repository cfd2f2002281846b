/*
 * Each time it runs, it flushes the delegate of the ReportManager it was built with.
 */
package app.telemetry.wire;

class FlushTask implements Runnable {
    private final ReportManager owner;

    FlushTask(ReportManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.delegate.flush();
    }
}
