/*
 * A single-method sink for a string value, as ValueWriter uses it.
 */
package app.auth.request;

public interface Request {

    void setValue(String value);

}
