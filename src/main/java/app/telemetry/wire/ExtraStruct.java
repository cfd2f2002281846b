/*
 * Carries optional player and upload-source details, and each field can report whether it is
 * present. A reference field counts as present when it is non-null: its setXSet(false) clears the
 * value and setXSet(true) does nothing. The four primitive fields keep separate boolean flags,
 * because 0 is a valid value for them. read and write hand off to ExtraStructTupleScheme, which
 * uses these isSet methods to choose presence bits and values.
 */
package app.telemetry.wire;

/**
 * Optional details of the player and the source of an upload; all fields are optional.
 */
public class ExtraStruct implements Struct {
    public int providerId;
    public String provider;
    public String puid;
    public short flagA;
    public short flagB;
    public String nameA;
    public int intB;
    public String textB;
    public EventSource eventSource;
    public String sessionId;
    /**
     * Clearing one of these flags leaves the primitive value in place. Only the flag decides
     * whether the value is written.
     */
    private boolean providerIdSet;
    private boolean flagASet;
    private boolean flagBSet;
    private boolean intBSet;

    public boolean isSetProviderId() {
        return providerIdSet;
    }

    public void setProviderIdSet(boolean set) {
        providerIdSet = set;
    }

    public boolean isSetProvider() {
        return provider != null;
    }

    public void setProviderSet(boolean set) {
        if (!set) {
            provider = null;
        }
    }

    public boolean isSetPuid() {
        return puid != null;
    }

    public void setPuidSet(boolean set) {
        if (!set) {
            puid = null;
        }
    }

    public boolean isSetFlagA() {
        return flagASet;
    }

    public void setFlagASet(boolean set) {
        flagASet = set;
    }

    public boolean isSetFlagB() {
        return flagBSet;
    }

    public void setFlagBSet(boolean set) {
        flagBSet = set;
    }

    public boolean isSetNameA() {
        return nameA != null;
    }

    public void setNameASet(boolean set) {
        if (!set) {
            nameA = null;
        }
    }

    public boolean isSetIntB() {
        return intBSet;
    }

    public void setIntBSet(boolean set) {
        intBSet = set;
    }

    public boolean isSetTextB() {
        return textB != null;
    }

    public void setTextBSet(boolean set) {
        if (!set) {
            textB = null;
        }
    }

    public boolean isSetEventSource() {
        return eventSource != null;
    }

    public void setEventSourceSet(boolean set) {
        if (!set) {
            eventSource = null;
        }
    }

    public boolean isSetSessionId() {
        return sessionId != null;
    }

    public void setSessionIdSet(boolean set) {
        if (!set) {
            sessionId = null;
        }
    }

    @Override
    public void read(Protocol protocol) {
        // Fields whose presence bit is clear in the input are left unchanged, so a reused instance
        // keeps its earlier values for them.
        new ExtraStructTupleScheme().read(protocol, this);
    }

    @Override
    public void write(Protocol protocol) {
        new ExtraStructTupleScheme().write(protocol, this);
    }
}
