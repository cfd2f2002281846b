package app.lookup;

public final class Lookup {

    private Lookup() {
    }

    /**
     * A key with a fallback to try when the primary key finds nothing.
     */
    public static final class LookupKey {

        private final Object primary;
        private final Object fallback;

        public LookupKey(final Object primary, final Object fallback) {
            this.primary = primary;
            this.fallback = fallback;
        }

        public Object primary() {
            return primary;
        }

        public Object fallback() {
            return fallback;
        }
    }
}
