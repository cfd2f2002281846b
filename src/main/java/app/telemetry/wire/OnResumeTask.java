/*
 * Runnable that calls owner.delegate.onResume() on whatever thread runs it.
 */
package app.telemetry.wire;

class OnResumeTask implements Runnable {
    private final ReportManager owner;

    OnResumeTask(ReportManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.delegate.onResume();
    }
}
