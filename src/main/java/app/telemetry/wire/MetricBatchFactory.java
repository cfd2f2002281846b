package app.telemetry.wire;

class MetricBatchFactory implements ImprintSourceFactory {

	@Override
	public Scheme getScheme() {
		return newMetricBatch();
		
	}

	/**
	 * Each call returns a fresh MetricBatch. The scheme keeps no fields of its own.
	 */
	public MetricBatch newMetricBatch() {
	    return new MetricBatch();
	  }

}
