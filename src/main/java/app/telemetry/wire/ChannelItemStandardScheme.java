/*
 * Converts a ChannelItem to and from a field-tagged protocol stream, with read and write casting
 * the generic Struct and handing off to readFields and writeFields. Reading loops over field
 * headers until a stop marker, fills name and the errors, events and spans lists, and marks each
 * one as set. Writing emits only non-null fields, and the list fields must also have their set
 * flag. Both directions call validate: on read after every field is in, and on write before
 * anything is emitted.
 */
package app.telemetry.wire;

import java.util.ArrayList;

class ChannelItemStandardScheme extends BinaryStruct {

	@Override
	public void read(Protocol iprot, Struct struct) throws ProtocolException2{
		// Passing a struct of another type makes this cast throw ClassCastException.
		readFields(iprot, (ChannelItem) struct);
		
	}

	@Override
	public void write(Protocol oprot, Struct struct) throws ProtocolException {
		writeFields(oprot, (ChannelItem)struct);
	}
	 
    public void readFields(Protocol iprot, ChannelItem struct) throws ProtocolException {
      FieldHeader schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // A stop header ends the field list, so the loop exits and readStructEnd follows.
        if (schemeField.type == TypeCodes.TYPE_STOP) { 
          break;
        }
        // Ids 1 to 4 map to name, errors, events and spans. An unknown id, or a known id with an
        // unexpected type, is skipped so the stream stays aligned on the next header.
        switch (schemeField.fieldId) {
          case 1:
            if (schemeField.type == TypeCodes.TYPE_STRING) {
              struct.name = iprot.readString();
              struct.setNameIsSet(true);
            } else { 
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2:
            if (schemeField.type == TypeCodes.TYPE_LIST) {
              ListHeader _list25 = iprot.readListBegin();
              // The list is sized from the header count, so a count of zero yields an empty list
              // that is still flagged as set rather than null.
              struct.errors = new ArrayList<ErrorRecord>(_list25.size);
              for (int _i26 = 0; _i26 < _list25.size; ++_i26) {
                  ErrorRecord _elem27 = new ErrorRecord(); 
                  // Each element parses its own nested struct from the same stream, so all
                  // elements must be consumed before readListEnd.
                  _elem27.read(iprot);
                struct.errors.add(_elem27);
              }
              iprot.readListEnd();
              struct.setErrorsIsSet(true);
            } else { 
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3:
            if (schemeField.type == TypeCodes.TYPE_LIST) {
              ListHeader _list29 = iprot.readListBegin();
              struct.events = new ArrayList<EventRecord2>(_list29.size);
              for (int _i30 = 0; _i30 < _list29.size; ++_i30) {
                  EventRecord2 _elem31 = new EventRecord2(); 
                  _elem31.read(iprot);
                struct.events.add(_elem31);
              }
              iprot.readListEnd();
              struct.setEventsIsSet(true);
            } else { 
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4:
            if (schemeField.type == TypeCodes.TYPE_LIST) {
              ListHeader _list33 = iprot.readListBegin();
              // Spans are decoded with the same element type as events.
              struct.spans = new ArrayList<EventRecord2>(_list33.size);
              for (int _i34 = 0; _i34 < _list33.size; ++_i34) {
                  EventRecord2 _elem35 = new EventRecord2(); 
                  _elem35.read(iprot);
                struct.spans.add(_elem35);
              }
              iprot.readListEnd();
              struct.setSpansIsSet(true);
            } else { 
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, schemeField.type);
        }
        // Every readFieldBegin that did not return stop is paired with this call, skipped fields
        // included.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    public void writeFields(Protocol oprot, ChannelItem struct) throws ProtocolException2 {
      // Validation runs first so an invalid struct throws before any of its bytes are written.
      struct.validate();

      oprot.writeStructBegin(ChannelItem.STRUCT_DESC);
      // The name has no set-flag check, and a null name is simply omitted.
      if (struct.name != null) {
        oprot.writeFieldBegin(ChannelItem.NAME_FIELD_DESC);
        oprot.writeString(struct.name);
        oprot.writeFieldEnd();
      }
      if (struct.errors != null) {
        if (struct.isSetErrors()) {
          oprot.writeFieldBegin(ChannelItem.ERRORS_FIELD_DESC);
          {
            // The header tags elements as structs and carries the current size, so it matches the
            // elements that follow; for example, two errors give a size-2 header followed by two
            // nested structs.
            oprot.writeListBegin(new ListHeader(TypeCodes.TYPE_STRUCT, struct.errors.size()));
            for (ErrorRecord _iter12 : struct.errors)
            {
              _iter12.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.events != null) {
        if (struct.isSetEvents()) {
          oprot.writeFieldBegin(ChannelItem.EVENTS_FIELD_DESC);
          {
            oprot.writeListBegin(new ListHeader(TypeCodes.TYPE_STRUCT, struct.events.size()));
            for (EventRecord2 _iter13 : struct.events)
            {
              _iter13.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.spans != null) {
        if (struct.isSetSpans()) {
          oprot.writeFieldBegin(ChannelItem.SPANS_FIELD_DESC);
          {
            oprot.writeListBegin(new ListHeader(TypeCodes.TYPE_STRUCT, struct.spans.size()));
            for (EventRecord2 _iter14 : struct.spans)
            {
              _iter14.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      // The stop marker is what tells a reader such as readFields where the field list ends.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }
