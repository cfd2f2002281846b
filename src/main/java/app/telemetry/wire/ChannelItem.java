/*
 * Groups a channel name with three record lists that are created lazily, and hands encoding to a
 * new ChannelItemStandardScheme on each read or write. A list counts as present exactly when it is
 * non-null, so an empty list created by an add is still present. The name has no isSet query; it
 * is present when it is non-null.
 */
package app.telemetry.wire;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of one channel: errors, events and spans (events with a duration).
 */
public class ChannelItem implements Struct {
    static final StructDescriptor STRUCT_DESC = new StructDescriptor("Channel");
    static final FieldHeader NAME_FIELD_DESC = new FieldHeader("name", TypeCodes.TYPE_STRING, (short) 1);
    static final FieldHeader ERRORS_FIELD_DESC = new FieldHeader("errors", TypeCodes.TYPE_LIST, (short) 2);
    static final FieldHeader EVENTS_FIELD_DESC = new FieldHeader("events", TypeCodes.TYPE_LIST, (short) 3);
    static final FieldHeader SPANS_FIELD_DESC = new FieldHeader("spans", TypeCodes.TYPE_LIST, (short) 4);

    public String name;
    public List<ErrorRecord> errors;
    public List<EventRecord2> events;
    public List<EventRecord2> spans;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list is created on the first add, so isSetErrors becomes true only after an add or a
     * direct assignment.
     */
    public void addToErrors(ErrorRecord error) {
        if (errors == null) {
            errors = new ArrayList<ErrorRecord>();
        }
        errors.add(error);
    }

    public void addToEvents(EventRecord2 event) {
        if (events == null) {
            events = new ArrayList<EventRecord2>();
        }
        events.add(event);
    }

    public void addToSpans(EventRecord2 span) {
        if (spans == null) {
            spans = new ArrayList<EventRecord2>();
        }
        spans.add(span);
    }

    /**
     * Passing true does nothing; only false changes state, by dropping the value. The other
     * setXIsSet methods here follow the same rule.
     */
    public void setNameIsSet(boolean set) {
        if (!set) {
            name = null;
        }
    }

    public boolean isSetErrors() {
        return errors != null;
    }

    public void setErrorsIsSet(boolean set) {
        if (!set) {
            errors = null;
        }
    }

    public boolean isSetEvents() {
        return events != null;
    }

    public void setEventsIsSet(boolean set) {
        if (!set) {
            events = null;
        }
    }

    public boolean isSetSpans() {
        return spans != null;
    }

    public void setSpansIsSet(boolean set) {
        if (!set) {
            spans = null;
        }
    }

    public void validate() {
    }

    @Override
    public void read(Protocol protocol) {
        // Creating a new scheme for each call means no state is kept between reads.
        new ChannelItemStandardScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        new ChannelItemStandardScheme().write(protocol, this);
    }
}
