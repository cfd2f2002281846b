package app.auth.credentials;

/**
 * The secrets a user authenticates with.
 */
public interface Credentials {
}
