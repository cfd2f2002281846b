/*
 * Supplies a new ReportSink2 as the Scheme on every getScheme call.
 */
package app.telemetry.wire;

class DefaultStatsFactory implements ImprintSourceFactory {

    @Override
    public Scheme getScheme() {
        return newReportSink();
    }

    public ReportSink2 newReportSink() {
        return new ReportSink2();
    }

}
