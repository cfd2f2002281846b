/*
 * Checks that KeyResolver looks up the fixed key "k" for both inputs, and that each Resolution
 * keeps its own input next to the shared value.
 */
package app.auth.resolve;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyResolverTest {

    @Test
    public void everyInputIsResolvedAgainstTheFixedKey() {
        Resolver<String, String> byKey = key -> "value of " + key;
        KeyResolver resolver = new KeyResolver(byKey, "owner", "k");

        Resolution first = resolver.resolve("a");
        Resolution second = resolver.resolve("b");

        assertEquals("value of k", first.value);
        assertEquals("a", first.input);
        assertEquals("value of k", second.value);
        assertEquals("b", second.input);
    }
}
