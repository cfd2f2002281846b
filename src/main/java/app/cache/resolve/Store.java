package app.cache.resolve;

import app.data.Record;
import java.util.HashMap;
import java.util.Map;

class Store {

    final Map<Object, Record> records = new HashMap<>();
    Record defaultRecord;

    /**
     * Null when nothing is stored under the key.
     */
    Record find(Object key) {
        return records.get(key);
    }

    Record findDefault() {
        return defaultRecord;
    }
}
