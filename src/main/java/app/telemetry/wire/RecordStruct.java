/*
 * Holds the envelope header record: four required values and seven optional ones, always coded
 * through a new RecordStructTupleScheme. String and enum fields show presence by being non-null,
 * while the int fields priority and count keep separate flags because 0 is a valid value. The
 * tuple scheme builds its presence mask from the isSet methods.
 */
package app.telemetry.wire;

/**
 * The envelope's header record: id, kind, title and body, then optional details.
 */
public class RecordStruct implements Struct {
    public String recordId;
    public RecordKind kind;
    public String title;
    public String body;
    public String subtitle;
    public int priority;
    public String author;
    public String tag;
    public String link;
    public int count;
    public String note;
    /**
     * Only these two flags exist; every other isSet method tests for null.
     */
    private boolean prioritySet;
    private boolean countSet;

    public boolean isSetRecordId() {
        return recordId != null;
    }

    /**
     * As with each String setter here, true changes nothing and false nulls the field, so presence
     * follows assignment.
     */
    public void setRecordIdIsSet(boolean set) {
        if (!set) {
            recordId = null;
        }
    }

    public boolean isSetKind() {
        return kind != null;
    }

    public void setKindIsSet(boolean set) {
        if (!set) {
            kind = null;
        }
    }

    public boolean isSetTitle() {
        return title != null;
    }

    public void setTitleIsSet(boolean set) {
        if (!set) {
            title = null;
        }
    }

    public boolean isSetBody() {
        return body != null;
    }

    public void setBodyIsSet(boolean set) {
        if (!set) {
            body = null;
        }
    }

    public boolean isSetSubtitle() {
        return subtitle != null;
    }

    public void setSubtitleIsSet(boolean set) {
        if (!set) {
            subtitle = null;
        }
    }

    public boolean isSetPriority() {
        return prioritySet;
    }

    /**
     * Assigning priority does not set this flag; a caller must also pass true here, or the value
     * is left out when written.
     */
    public void setPriorityIsSet(boolean set) {
        prioritySet = set;
    }

    public boolean isSetAuthor() {
        return author != null;
    }

    public void setAuthorIsSet(boolean set) {
        if (!set) {
            author = null;
        }
    }

    public boolean isSetTag() {
        return tag != null;
    }

    public void setTagIsSet(boolean set) {
        if (!set) {
            tag = null;
        }
    }

    public boolean isSetLink() {
        return link != null;
    }

    public void setLinkIsSet(boolean set) {
        if (!set) {
            link = null;
        }
    }

    public boolean isSetCount() {
        return countSet;
    }

    /**
     * Same rule as priority: count is written only after this flag is set to true.
     */
    public void setCountIsSet(boolean set) {
        countSet = set;
    }

    public boolean isSetNote() {
        return note != null;
    }

    public void setNoteIsSet(boolean set) {
        if (!set) {
            note = null;
        }
    }

    @Override
    public void read(Protocol protocol) {
        new RecordStructTupleScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        new RecordStructTupleScheme().write(protocol, this);
    }
}
