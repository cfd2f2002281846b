package app.auth.util;

public final class Arguments {

    private Arguments() {
    }

    /**
     * Throws IllegalArgumentException naming the argument when it is null.
     */
    public static void checkNotNull(final Object argument, final String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
    }

}
