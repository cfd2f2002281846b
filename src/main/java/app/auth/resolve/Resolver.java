package app.auth.resolve;

public interface Resolver<K, V> {

    V resolve(K key);

    /**
     * Resolves the key and pairs its value with the input.
     */
    @SuppressWarnings("unchecked")
    default Resolution resolve(final Object key, final Object input) {
        return new Resolution(resolve((K) key), input);
    }
}
