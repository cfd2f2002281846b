/*
 * Reads and writes IdTracking in the field-tagged standard form: each field carries an id and a
 * type code, and a stop marker ends the struct. The Struct-typed overrides cast and forward to the
 * IdTracking overloads. Reading tolerates unknown or mistyped fields by skipping them, and
 * validate is called after decoding and before encoding.
 */
package app.telemetry.wire;

class IdTrackingStandardScheme extends BinaryStruct {

  @Override
  public void write(Protocol oprot, Struct struct) throws ProtocolException2 {
    write(oprot, (IdTracking) struct);
  }

  @Override
  public void read(Protocol iprot, Struct struct) throws ProtocolException {
    read(iprot, (IdTracking) struct);
  }

  public void read(Protocol iprot, IdTracking struct) throws ProtocolException {
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldHeader schemeField;
        schemeField = iprot.readFieldBegin();
        // Type code 0 is the stop marker that ends the field loop.
        if (schemeField.type == 0) {
          break;
        }
        // 字段类型码不符时跳过该字段
        switch (schemeField.fieldId) {
          case 1:
            // Field 1 must be a map (13) of string keys to IdSnapshot structs.
            if (schemeField.type == 13) {
              {
                MapHeader snapshotMap = iprot.readMapBegin();
                // A capacity of twice the entry count keeps filling within the default load
                // factor.
                struct.snapshots = new java.util.HashMap<String, IdSnapshot>(2 * snapshotMap.size);
                for (int i = 0; i < snapshotMap.size; ++i)
                {
                  String key;
                  IdSnapshot snapshot;
                  key = iprot.readString();
                  snapshot = new IdSnapshot();
                  snapshot.read(iprot);
                  struct.snapshots.put(key, snapshot);
                }
                iprot.readMapEnd();
              }
              struct.setSnapshotsIsSet(true);
            } else {
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2:
            // Field 2 must be a list (15) of ImprintHistoryEntry structs.
            if (schemeField.type == 15) {
              {
                ListHeader journalList = iprot.readListBegin();
                struct.journals = new java.util.ArrayList<ImprintHistoryEntry>(journalList.size);
                for (int i = 0; i < journalList.size; ++i)
                {
                  ImprintHistoryEntry journal;
                  journal = new ImprintHistoryEntry();
                  journal.read(iprot);
                  struct.journals.add(journal);
                }
                iprot.readListEnd();
              }
              struct.setJournalsIsSet(true);
            } else {
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3:
            // Field 3 must be a string (11).
            if (schemeField.type == 11) {
              struct.checksum = iprot.readString();
              struct.setChecksumIsSet(true);
            } else {
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown field ids are skipped by their type code, so input carrying extra fields
            // still decodes.
            ProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // validate runs once the whole struct, up to the stop marker, has been read.
      struct.validate();
    }
  }

  public void write(Protocol oprot, IdTracking struct) throws ProtocolException2 {
    struct.validate();
    oprot.writeStructBegin(IdTracking.STRUCT_DESC);
    if (struct.snapshots != null) {
      oprot.writeFieldBegin(IdTracking.SNAPSHOTS_FIELD_DESC);
      {
        // The map header declares string keys (11) and struct values (12), matching what read
        // expects for field 1.
        oprot.writeMapBegin(new MapHeader((byte) 11, (byte) 12, struct.snapshots.size()));
        for (java.util.Map.Entry<String, IdSnapshot> entry : struct.snapshots.entrySet())
        {
          oprot.writeString(entry.getKey());
          entry.getValue().write(oprot);
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    // Journals and checksum need both a non-null value and their set flag to be written; snapshots
    // need only to be non-null.
    if (struct.journals != null) {
      if (struct.isSetJournals()) {
        oprot.writeFieldBegin(IdTracking.JOURNALS_FIELD_DESC);
        {
          oprot.writeListBegin(new ListHeader((byte) 12, struct.journals.size()));
          for (ImprintHistoryEntry journal : struct.journals)
          {
            journal.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (struct.checksum != null) {
      if (struct.isSetChecksum()) {
        oprot.writeFieldBegin(IdTracking.CHECKSUM_FIELD_DESC);
        oprot.writeString(struct.checksum);
        oprot.writeFieldEnd();
      }
    }
    // The stop marker is what lets read leave its field loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
