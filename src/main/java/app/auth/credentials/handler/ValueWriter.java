/*
 * Checks that the request is non-null, then stores the value on it; the value itself may be null.
 */
package app.auth.credentials.handler;

import app.auth.request.Request;
import app.auth.util.Arguments;

public final class ValueWriter {

    private ValueWriter() {
    }

    public static void write(final Request request, final String value) {
        Arguments.checkNotNull(request, "Request");
        request.setValue(value);
    }

}
