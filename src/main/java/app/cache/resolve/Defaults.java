package app.cache.resolve;

import app.lookup.Delegate;
import app.lookup.Lookup;
import app.lookup.Result;

final class Defaults {

    private Defaults() {
    }

    /**
     * Hands the chosen record back as the result.
     */
    static final Delegate<Lookup.LookupKey, Result> DEFAULT_DELEGATE = (key, record) -> new Result(record);
}
