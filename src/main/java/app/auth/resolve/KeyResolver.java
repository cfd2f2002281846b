/*
 * Lookup subclass that answers every resolve call by passing its stored key and the input to its
 * Resolver; the delegate goes to the superclass.
 */
package app.auth.resolve;

class KeyResolver extends Lookup {

    final Resolver resolver;
    final Object key;

    KeyResolver(Resolver resolver, Object delegate, Object key) {
        super(delegate);
        this.resolver = resolver;
        this.key = key;
    }

    @Override
    protected Resolution resolve(final Object input) {
        return this.resolver.resolve(this.key, input);
    }
}
