/*
 * Builds a value of type V from a key and the record chosen for it.
 */
package app.lookup;

import app.data.Record;

public interface Delegate<K, V> {

    V apply(K key, Record record);

}
