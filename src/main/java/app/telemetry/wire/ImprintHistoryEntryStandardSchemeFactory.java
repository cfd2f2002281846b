package app.telemetry.wire;

class ImprintHistoryEntryStandardSchemeFactory implements ImprintSourceFactory {

	@Override
	public Scheme getScheme() {
		return newMetricBatch();
		
	}

	/**
	 * Each call returns a fresh ImprintHistoryEntryStandardScheme. The scheme keeps no fields of its own.
	 */
	public ImprintHistoryEntryStandardScheme newMetricBatch() {
	    return new ImprintHistoryEntryStandardScheme();
	  }

}
