/*
 * Factory whose getScheme returns a newly created GeoLocationTupleScheme on each call.
 */
package app.telemetry.wire;

class GeoLocationTupleSchemeFactory implements ImprintSourceFactory {

	@Override
	public Scheme getScheme() {
		 return newScheme();
	}

	public GeoLocationTupleScheme newScheme() {
	    return new GeoLocationTupleScheme();
	  }

}
