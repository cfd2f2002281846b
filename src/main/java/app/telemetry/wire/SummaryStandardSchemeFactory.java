/*
 * Supplies a new SummaryStandardScheme, built by createScheme, on every getScheme call.
 */
package app.telemetry.wire;

class SummaryStandardSchemeFactory implements ImprintSourceFactory {
	@Override
	public Scheme getScheme() {
		return createScheme();
	}

	public SummaryStandardScheme createScheme() {
		return new SummaryStandardScheme();
	}
}
