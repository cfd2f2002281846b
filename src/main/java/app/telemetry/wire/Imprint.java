/*
 * Holds the collector's settings as string-keyed ImprintValue entries, a required digest and an
 * optional salt, and reads or writes them as id-tagged fields 1, 2 and 3. read clears the entries,
 * fills fields in whatever order they arrive and ends with validate, so an imprint lacking a
 * digest is rejected only after the stream is consumed. write validates first, so a missing digest
 * throws before any byte goes out.
 */
package app.telemetry.wire;

import java.util.HashMap;
import java.util.Map;

/**
 * Online settings sent by the collector: entries by key, the digest over them and the salt that
 * went into it.
 */
public class Imprint implements Struct {
    /**
     * Starts empty rather than null, so write can always take its size and read can always clear
     * it.
     */
    public Map<String, ImprintValue> entries = new HashMap<String, ImprintValue>();
    public String digest;
    public String salt;

    public Imprint() {
    }

    /**
     * Entries are copied one by one through the ImprintValue copy constructor, so changing a
     * copied value leaves the source untouched. The digest and salt strings are shared.
     */
    public Imprint(Imprint other) {
        for (Map.Entry<String, ImprintValue> e : other.entries.entrySet()) {
            entries.put(e.getKey(), new ImprintValue(e.getValue()));
        }
        digest = other.digest;
        salt = other.salt;
    }

    public Map<String, ImprintValue> getEntries() {
        return entries;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void validate() {
        if (digest == null) {
            throw new ProtocolException2("Required field 'digest' was not present! Struct: " + this);
        }
    }

    /**
     * Field 1 map of entries, 2 digest, 3 salt.
     */
    @Override
    public void write(Protocol oprot) {
        validate();
        oprot.writeFieldBegin(new FieldHeader("entries", TypeCodes.TYPE_MAP, (short) 1));
        oprot.writeMapBegin(new MapHeader(TypeCodes.TYPE_STRING, TypeCodes.TYPE_STRUCT, entries.size()));
        for (Map.Entry<String, ImprintValue> e : entries.entrySet()) {
            oprot.writeString(e.getKey());
            e.getValue().write(oprot);
        }
        oprot.writeFieldBegin(new FieldHeader("digest", TypeCodes.TYPE_STRING, (short) 2));
        oprot.writeString(digest);
        // salt is optional and is left out when null. A later read then leaves salt as it was,
        // because read only assigns it when field 3 arrives.
        if (salt != null) {
            oprot.writeFieldBegin(new FieldHeader("salt", TypeCodes.TYPE_STRING, (short) 3));
            oprot.writeString(salt);
        }
        oprot.writeFieldStop();
    }

    @Override
    public void read(Protocol iprot) {
        entries.clear();
        // The loop stops at the first STOP-typed header. A known id with the wrong type falls
        // through to skip, which keeps the stream aligned.
        for (FieldHeader f = iprot.readFieldBegin(); f.type != TypeCodes.TYPE_STOP; f = iprot.readFieldBegin()) {
            if (f.fieldId == 1 && f.type == TypeCodes.TYPE_MAP) {
                MapHeader map = iprot.readMapBegin();
                for (int i = 0; i < map.size; i++) {
                    String key = iprot.readString();
                    ImprintValue value = new ImprintValue();
                    value.read(iprot);
                    entries.put(key, value);
                }
            } else if (f.fieldId == 2 && f.type == TypeCodes.TYPE_STRING) {
                digest = iprot.readString();
            } else if (f.fieldId == 3 && f.type == TypeCodes.TYPE_STRING) {
                salt = iprot.readString();
            } else {
                ProtocolUtil.skip(iprot, f.type);
            }
        }
        validate();
    }

    @Override
    public String toString() {
        // salt does not appear in this text.
        return "Imprint(" + entries + ", digest:" + digest + ")";
    }
}
