/*
 * Deprecated contract whose implementers report, through one boolean method, whether they are
 * valid.
 */
package app.auth.check;

@Deprecated
public interface Verifiable {

    boolean isValid();

}
