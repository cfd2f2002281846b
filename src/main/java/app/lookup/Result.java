/*
 * Wraps one record as the result of a lookup, in a public final field.
 */
package app.lookup;

import app.data.Record;

public final class Result {

    public final Record record;

    public Result(final Record record) {
        this.record = record;
    }
}
