package app.data;

public class Record {

    /**
     * Stands for "no record", so callers are never handed null.
     */
    public static final Record EMPTY = new Record();

}
