/*
 * Serializes an Envelope in the compact tuple form and reads it back. Four required structs go
 * first with no markers, then an 8-bit presence mask, then only the optional fields whose bit is
 * set, in bit order. read must consume exactly what write produced, so both methods share the same
 * field order and bit numbering; changing one without the other misaligns every later field.
 */
package app.telemetry.wire;

import java.util.BitSet;

class EnvelopeTupleScheme extends AbstractCodec<Envelope> {

  @Override
  public void write(Protocol prot, Envelope struct) throws ProtocolException2 {
    // Tuple encoding relies on BitSetCodec's bit-set and bare-count calls, so the protocol must be
    // of that type.
    BitSetCodec oprot = (BitSetCodec) prot;
    // Required fields carry no field header or presence bit; their order here is the wire order.
    struct.appInfo.write(oprot);
    struct.record.write(oprot);
    struct.adapter.write(oprot);
    struct.extra.write(oprot);
    // Bit i marks optional field i: 0 location, 1 channels, 2 sessions, 3 imprint, 4 idTracking, 5
    // connection, 6 session, 7 counters.
    BitSet optionals = new BitSet();
    if (struct.isSetLocation()) {
      optionals.set(0);
    }
    if (struct.isSetChannels()) {
      optionals.set(1);
    }
    if (struct.isSetSessions()) {
      optionals.set(2);
    }
    if (struct.isSetImprint()) {
      optionals.set(3);
    }
    if (struct.isSetIdTracking()) {
      optionals.set(4);
    }
    if (struct.isSetConnection()) {
      optionals.set(5);
    }
    if (struct.isSetSession()) {
      optionals.set(6);
    }
    if (struct.isSetCounters()) {
      optionals.set(7);
    }
    oprot.writeBitSet(optionals, 8);
    // Payloads follow in mask order; for example, with only channels and counters set, mask bits 1
    // and 7 are written, then the channel count and channels, then the counter count and key/value
    // pairs.
    if (struct.isSetLocation()) {
      struct.location.write(oprot);
    }
    if (struct.isSetChannels()) {
      {
        // Lists go out as a bare count followed by each element, with no element type on the wire.
        oprot.writeI32(struct.channels.size());
        java.util.Iterator<app.telemetry.wire.ChannelItem> channelIter = struct.channels.iterator();
        while (channelIter.hasNext()) {
          app.telemetry.wire.ChannelItem channel = channelIter.next();
          channel.write(oprot);
        }
      }
    }
    if (struct.isSetSessions()) {
      {
        oprot.writeI32(struct.sessions.size());
        java.util.Iterator<app.telemetry.wire.SessionItem> sessionIter = struct.sessions.iterator();
        while (sessionIter.hasNext()) {
          app.telemetry.wire.SessionItem sessionItem = sessionIter.next();
          sessionItem.write(oprot);
        }
      }
    }
    if (struct.isSetImprint()) {
      struct.imprint.write(oprot);
    }
    if (struct.isSetIdTracking()) {
      struct.idTracking.write(oprot);
    }
    if (struct.isSetConnection()) {
      struct.connection.write(oprot);
    }
    if (struct.isSetSession()) {
      struct.session.write(oprot);
    }
    if (struct.isSetCounters()) {
      {
        // Each counter entry is a string key followed by a 32-bit value.
        oprot.writeI32(struct.counters.size());
        java.util.Iterator<java.util.Map.Entry<String, Integer>> counterIter = struct.counters.entrySet().iterator();
        while (counterIter.hasNext()) {
          java.util.Map.Entry<String, Integer> counter = counterIter.next();
          oprot.writeString(counter.getKey());
          oprot.writeI32(counter.getValue());
        }
      }
    }
  }

  @Override
  public void read(Protocol prot, Envelope struct) throws ProtocolException {
    BitSetCodec iprot = (BitSetCodec) prot;
    // Required structs are created fresh and marked set, in the same order write sent them.
    struct.appInfo = new AppInfoStruct();
    struct.appInfo.read(iprot);
    struct.setAppInfoIsSet(true);
    struct.record = new RecordStruct();
    struct.record.read(iprot);
    struct.setRecordIsSet(true);
    struct.adapter = new AdapterStruct();
    struct.adapter.read(iprot);
    struct.setAdapterIsSet(true);
    struct.extra = new ExtraStruct();
    struct.extra.read(iprot);
    struct.setExtraIsSet(true);
    BitSet incoming = iprot.readBitSet(8);
    if (incoming.get(0)) {
      struct.location = new LocationStruct();
      struct.location.read(iprot);
      struct.setLocationIsSet(true);
    }
    if (incoming.get(1)) {
      {
        // Only the count is read; the element type code 12 is fixed here because the tuple form
        // does not send it.
        ListHeader channelList = new ListHeader((byte) 12, iprot.readI32());
        struct.channels = new java.util.ArrayList<ChannelItem>(channelList.size);
        for (int i = 0; i < channelList.size; ++i) {
          ChannelItem channel;
          channel = new ChannelItem();
          channel.read(iprot);
          struct.channels.add(channel);
        }
      }
      struct.setChannelsIsSet(true);
    }
    if (incoming.get(2)) {
      {
        ListHeader sessionList = new ListHeader((byte) 12, iprot.readI32());
        struct.sessions = new java.util.ArrayList<SessionItem>(sessionList.size);
        for (int i = 0; i < sessionList.size; ++i) {
          SessionItem sessionItem;
          sessionItem = new SessionItem();
          sessionItem.read(iprot);
          struct.sessions.add(sessionItem);
        }
      }
      struct.setSessionsIsSet(true);
    }
    if (incoming.get(3)) {
      struct.imprint = new Imprint();
      struct.imprint.read(iprot);
      struct.setImprintIsSet(true);
    }
    if (incoming.get(4)) {
      struct.idTracking = new IdTracking();
      struct.idTracking.read(iprot);
      struct.setIdTrackingIsSet(true);
    }
    if (incoming.get(5)) {
      // Both connection and session are decoded as AdapterStruct.
      struct.connection = new AdapterStruct();
      struct.connection.read(iprot);
      struct.setConnectionIsSet(true);
    }
    if (incoming.get(6)) {
      struct.session = new AdapterStruct();
      struct.session.read(iprot);
      struct.setSessionIsSet(true);
    }
    if (incoming.get(7)) {
      {
        // Key and value type codes 11 and 8 are supplied locally; the wire holds just the entry
        // count.
        MapHeader counterMap = new MapHeader((byte) 11, (byte) 8, iprot.readI32());
        struct.counters = new java.util.HashMap<String, Integer>(2 * counterMap.size);
        for (int i = 0; i < counterMap.size; ++i)
        {
          String key;
          int value;
          key = iprot.readString();
          value = iprot.readI32();
          struct.counters.put(key, value);
        }
      }
      struct.setCountersIsSet(true);
    }
  }

}
