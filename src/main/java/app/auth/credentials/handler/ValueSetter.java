/*
 * Deprecated request wrapper that writes a given value into the inherited wrapped request through
 * ValueWriter.
 */
package app.auth.credentials.handler;

import app.auth.request.LockedRequest;
import app.auth.request.Request;

@Deprecated
public class ValueSetter extends LockedRequest {
    
    public ValueSetter(final Request request) {
        super(request);
    }

    public void setValue(final String value) {
        ValueWriter.write(wrapped, value);
    }

}
