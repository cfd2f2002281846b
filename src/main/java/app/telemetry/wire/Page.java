/*
 * Holds one page visit and picks its codec on each call: PageTupleScheme when the protocol reports
 * AbstractCodec as its scheme family, otherwise PageStandardScheme.
 */
package app.telemetry.wire;

/**
 * Time spent on one page: page_name (optional) and duration in ms (required).
 */
public class Page implements Struct {
    static final StructDescriptor PAGE_STRUCT_DESC = new StructDescriptor("Page");
    static final FieldHeader PAGE_NAME_FIELD_DESC = new FieldHeader("page_name", TypeCodes.TYPE_STRING, (short) 1);
    static final FieldHeader DURATION_FIELD_DESC = new FieldHeader("duration", TypeCodes.TYPE_I64, (short) 2);

    public String pageName;
    public long duration;
    /**
     * pageName shows presence by being non-null; duration needs this flag because 0 is a valid
     * long.
     */
    private boolean durationSet;

    public Page() {
    }

    /**
     * Going through setDuration marks duration set, while the no-argument constructor leaves it
     * unset.
     */
    public Page(String pageName, long duration) {
        this.pageName = pageName;
        setDuration(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.durationSet = true;
    }

    /**
     * Passing true leaves pageName as it is; only false clears it.
     */
    public void setPageNameIsSet(boolean set) {
        if (!set) {
            pageName = null;
        }
    }

    public void setDurationSet(boolean set) {
        durationSet = set;
    }

    public boolean isSetDuration() {
        return durationSet;
    }

    public void validate() {
    }

    /**
     * Protocol.getScheme returns BinaryStruct.class unless a subclass overrides it, so the
     * standard scheme is the default.
     */
    @Override
    public void read(Protocol protocol) {
        ((Scheme) (protocol.getScheme() == AbstractCodec.class ? new PageTupleScheme() : new PageStandardScheme())).read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        ((Scheme) (protocol.getScheme() == AbstractCodec.class ? new PageTupleScheme() : new PageStandardScheme())).write(protocol, this);
    }

    @Override
    public String toString() {
        return "Page(" + pageName + ", " + duration + ")";
    }
}
