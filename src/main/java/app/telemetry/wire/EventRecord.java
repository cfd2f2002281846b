package app.telemetry.wire;

import java.io.Serializable;

/**
 * A begun event waiting for its end: its name and when it began.
 */
public class EventRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String name;
    public final long ts;

    public EventRecord(String name, long ts) {
        this.name = name;
        this.ts = ts;
    }
}
