/*
 * Walks KeyResolver's fallback chain for one LookupKey by emptying the Store step by step: the
 * primary name's record first, then the fallback name's record, then the store's default, and
 * finally Record.EMPTY once nothing is left.
 */
package app.cache.resolve;

import static org.junit.Assert.assertSame;

import app.data.Record;
import app.lookup.Lookup.LookupKey;
import org.junit.Test;

public class KeyResolverTest {

    @Test
    public void triesPrimaryThenFallbackThenDefaultThenEmpty() {
        Store store = new Store();
        KeyResolver resolver = new KeyResolver(store, null);
        LookupKey key = new LookupKey("p", "f");
        Record primary = new Record(), fallback = new Record(), fallbackDefault = new Record();
        store.records.put("p", primary);
        store.records.put("f", fallback);
        store.defaultRecord = fallbackDefault;

        // assertSame compares identity, so each step proves which of three equal-looking records
        // was picked.
        assertSame(primary, resolver.resolve(key).record);
        store.records.remove("p");
        assertSame(fallback, resolver.resolve(key).record);
        store.records.remove("f");
        assertSame(fallbackDefault, resolver.resolve(key).record);
        store.defaultRecord = null;
        assertSame(Record.EMPTY, resolver.resolve(key).record);
    }
}
