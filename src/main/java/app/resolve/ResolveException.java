/*
 * Checked exception that carries only a message, with no cause or code.
 */
package app.resolve;

public class ResolveException extends Exception {

    public ResolveException(String message) {
        super(message);
    }
}
