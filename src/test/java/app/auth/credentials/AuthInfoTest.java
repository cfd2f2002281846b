/*
 * Checks that AuthInfo's text is taken from its scheme alone and that null credentials are refused
 * with a fixed message. It also checks that ValueSetter passes the value it is given to the
 * function it was built with.
 */
package app.auth.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.auth.credentials.handler.ValueSetter;
import org.junit.Test;

public class AuthInfoTest {

    @Test
    public void bothPartsAreRequiredAndOnlyTheSchemeIsShown() {
        // The scheme only overrides toString, so the first assertion shows that AuthInfo prints
        // nothing of the credentials.
        AuthScheme basic = new AuthScheme() {
            @Override
            public String toString() {
                return "basic";
            }
        };
        assertEquals("basic", new AuthInfo(basic, new Credentials() {}).toString());
        try {
            new AuthInfo(basic, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("User credentials may not be null", e.getMessage());
        }
    }

    @Test
    public void valueSetterWritesIntoItsRequest() {
        // A one-slot array lets the lambda store a result that the test reads afterwards, because
        // a lambda can't assign a local variable.
        final String[] seen = new String[1];
        new ValueSetter(value -> seen[0] = value).setValue("v");
        assertEquals("v", seen[0]);
    }
}
