package app.auth.resolve;

/**
 * The value a key resolved to, with the input it was resolved for.
 */
public final class Resolution {

    public final Object value;
    public final Object input;

    public Resolution(final Object value, final Object input) {
        this.value = value;
        this.input = input;
    }
}
