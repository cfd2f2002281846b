package app.auth.request;

/**
 * Base of the beans that write into one request fixed at construction.
 */
public abstract class LockedRequest {

    protected final Request wrapped;

    public LockedRequest(final Request request) {
        super();
        this.wrapped = request;
    }

}
