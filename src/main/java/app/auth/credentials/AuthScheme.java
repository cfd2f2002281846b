package app.auth.credentials;

/**
 * An authentication scheme; its toString names it.
 */
public interface AuthScheme {
}
