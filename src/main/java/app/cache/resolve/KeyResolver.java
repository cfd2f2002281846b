/*
 * Turns a lookup key into a result by picking a record from a store and handing the key and that
 * record to a delegate, which builds the result.
 */
package app.cache.resolve;

import app.data.Record;
import app.auth.resolve.Resolver;
import app.lookup.Delegate;
import app.lookup.Lookup;
import app.lookup.Result;

class KeyResolver implements Resolver<Lookup.LookupKey, Result> {

    private final Store store;
    private final Delegate<Lookup.LookupKey, Result> delegate;

    /**
     * A null store or delegate is replaced with a default here, so resolve never has to check
     * either for null.
     */
    KeyResolver(Store store, Delegate<Lookup.LookupKey, Result> delegate) {
        this.store = (store == null) ? new Store() : store;
        this.delegate = (delegate == null) ? Defaults.DEFAULT_DELEGATE : delegate;
    }

    @Override
    public Result resolve(Lookup.LookupKey key) {
        // Try the primary key, then the fallback key, then the store's default record.
        Record record = null;
        // A null primary is skipped, but the fallback goes to the store unchecked.
        if (key.primary() != null) {
            record = store.find(key.primary());
        }
        if (record == null) {
            record = store.find(key.fallback());
        }
        if (record == null) {
            record = store.findDefault();
        }
        // If no record is found, Record.EMPTY is passed on, so the delegate never receives null.
        Record chosen = (record == null) ? Record.EMPTY : record;
        return delegate.apply(key, chosen);
    }
}
