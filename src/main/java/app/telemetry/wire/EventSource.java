package app.telemetry.wire;

/**
 * Who produced an upload: the app itself or a wrapping game engine.
 */
public enum EventSource {
    APP(1),
    GAME(2);

    private final int id;

    EventSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static EventSource findById(int id) {
        for (EventSource s : values()) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }
}
