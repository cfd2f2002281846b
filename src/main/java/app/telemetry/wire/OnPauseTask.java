/*
 * Runnable that calls owner.delegate.onPause() on whatever thread runs it.
 */
package app.telemetry.wire;

class OnPauseTask implements Runnable {
    private final ReportManager owner;

    OnPauseTask(ReportManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.delegate.onPause();
    }
}
