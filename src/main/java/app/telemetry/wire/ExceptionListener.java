package app.telemetry.wire;

/**
 * The handler interface for exceptions.
 */
public interface ExceptionListener {

    /**
     * Called with an error.
     *
     * @param error The error object.
     */
    void onError( Throwable error);

}
