/*
 * Holds a scheme and its credentials, checked by Arguments in the constructor and afterwards only
 * read through getters.
 */
package app.auth.credentials;

import app.auth.annotation.Immutable;
import app.auth.util.Arguments;

/**
 * Pairs an authentication scheme with the user credentials it uses.
 */
@Immutable
public final class AuthInfo {

    private final AuthScheme scheme;
    private final Credentials credentials;

    public AuthInfo(final AuthScheme scheme, final Credentials credentials) {
        super();
        Arguments.checkNotNull(scheme, "Auth scheme");
        Arguments.checkNotNull(credentials, "User credentials");
        this.scheme = scheme;
        this.credentials = credentials;
    }

    public AuthScheme getScheme() {
        return this.scheme;
    }

    public Credentials getCredentials() {
        return this.credentials;
    }

    @Override
    public String toString() {
        // Only the scheme is rendered, so the credentials are left out of this text.
        return this.scheme.toString();
    }

}
