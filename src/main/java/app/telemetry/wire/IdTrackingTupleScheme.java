/*
 * Encodes and decodes an IdTracking in a compact layout. The snapshots map is always written as a
 * count followed by key and snapshot pairs. A two-bit presence mask then flags journals (bit 0)
 * and checksum (bit 1), and only the flagged parts follow. read consumes the fields in exactly
 * this order, so any change to write must be mirrored there.
 */
package app.telemetry.wire;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

class IdTrackingTupleScheme extends AbstractCodec<IdTracking> {
    @Override
    public void write(Protocol oprot, IdTracking struct) throws ProtocolException2 {
        // The protocol must be a BitSetCodec; any other Protocol fails here with a
        // ClassCastException.
        BitSetCodec bit = (BitSetCodec) oprot;
        bit.writeI32(struct.snapshots.size());
        for (Map.Entry<String, IdSnapshot> entry : struct.snapshots.entrySet()) {
            bit.writeString(entry.getKey());
            entry.getValue().write(bit);
        }

        BitSet optionals = new BitSet();
        if (struct.isSetJournals()) optionals.set(0);
        if (struct.isSetChecksum()) optionals.set(1);
        bit.writeBitSet(optionals, 2);
        if (struct.isSetJournals()) {
            bit.writeI32(struct.journals.size());
            for (ImprintHistoryEntry journal : struct.journals) {
                journal.write(bit);
            }
        }
        if (struct.isSetChecksum()) {
            bit.writeString(struct.checksum);
        }
    }

    @Override
    public void read(Protocol proto, IdTracking struct) throws ProtocolException {
        BitSetCodec iproto = (BitSetCodec) proto;
        {
            // key type 11, value type 12
            MapHeader readed = new MapHeader((byte) 11, (byte) 12, iproto.readI32());
            // A capacity of twice the count keeps the map under HashMap's default 0.75 load
            // factor. For example, 3 entries give capacity 6, a table of 8 and a threshold of 6,
            // so the map never resizes while filling.
            struct.snapshots = new HashMap<String, IdSnapshot>(2*readed.size);
            for (int i = 0; i < readed.size; ++i) {
                String k = iproto.readString();
                IdSnapshot v = new IdSnapshot();
                v.read(iproto);
                struct.snapshots.put(k, v);
            }
        }
        // Snapshots are always marked set because the layout always carries them, even when the
        // count is zero.
        struct.setSnapshotsIsSet(true);
        BitSet optional = iproto.readBitSet(2);
        if (optional.get(0)) {
            {
                ListHeader readed = new ListHeader((byte) 12, iproto.readI32());
                struct.journals = new ArrayList<ImprintHistoryEntry>(readed.size);
                for (int i = 0; i < readed.size; ++i) {
                    ImprintHistoryEntry newer = new ImprintHistoryEntry();
                    newer.read(iproto);
                    struct.journals.add(newer);
                }
            }
            struct.setJournalsIsSet(true);
        }
        if (optional.get(1)) {
            struct.checksum = iproto.readString();
            struct.setChecksumIsSet(true);
        }
    }
}
