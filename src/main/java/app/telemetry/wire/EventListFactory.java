package app.telemetry.wire;

class EventListFactory implements ImprintSourceFactory {

	@Override
	public Scheme create() {
		 return newEventList();
	}

	/**
	 * Each call returns a new scheme instance, and nothing is shared between callers.
	 */
	public RecordTupleScheme2 newEventList() {
	    return new RecordTupleScheme2();
	  }

}
