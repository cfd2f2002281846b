package app.auth.resolve;

/**
 * Resolves inputs on behalf of the delegate it was made for.
 */
public abstract class Lookup {

    protected final Object delegate;

    public Lookup(final Object delegate) {
        this.delegate = delegate;
    }

    protected abstract Resolution resolve(Object input);
}
