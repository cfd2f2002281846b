package app.telemetry.wire;

class GeoLocationTupleSchemeFactory implements ImprintSourceFactory {

	@Override
	public Scheme getScheme() {
		 return newEventList();
	}

	/**
	 * Each call returns a new scheme instance, and nothing is shared between callers.
	 */
	public GeoLocationTupleScheme newEventList() {
	    return new GeoLocationTupleScheme();
	  }

}
