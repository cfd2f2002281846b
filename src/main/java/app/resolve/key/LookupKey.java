package app.resolve.key;

/**
 * A key a LockedResolver hands back once resolved.
 */
public class LookupKey {
}
