package app.telemetry.wire;

class SendDataTask implements Runnable {
    private final ReportManager owner;
    private final ErrorCallback callback;

    SendDataTask(ReportManager owner, ErrorCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.delegate.sendData(callback);
    }
}
