package app.telemetry.wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class WireCodecTest {

    private static <T extends Struct> T roundTrip(T in, T out, boolean tuple) {
        MemoryBuffer buffer = new MemoryBuffer();
        in.write(tuple ? new BitSetCodec(buffer) : new BinaryCodec(buffer));
        buffer.reset(buffer.toByteArray());
        out.read(tuple ? new BitSetCodec(buffer) : new BinaryCodec(buffer));
        return out;
    }

    /** Every struct comes back equal through the field-tagged and the tuple codec. */
    @Test
    public void structsComeBackThroughBothCodecs() {
        for (boolean tuple : new boolean[] {false, true}) {
            Imprint imprint = new Imprint();
            imprint.getEntries().put("policy_mode", new ImprintValue(5L, "0a0b0c0d").setValue("2"));
            imprint.setDigest("d");
            Response response = new Response(1).setMsg("ok").setImprint(imprint);
            assertEquals(response.toString(), roundTrip(response, new Response(), tuple).toString());

            Map<String, EventProperty> props = new HashMap<String, EventProperty>();
            props.put("level", EventProperty.of("1-1"));
            props.put("price", EventProperty.of(2.5));
            EventRecord2 event = new EventRecord2("level_finish", props, 7L).setDuration(30L);
            assertEquals(event.toString(), roundTrip(event, new EventRecord2(), tuple).toString());

            ErrorReport error = new ErrorReport("trace");
            assertEquals(error.toString(), roundTrip(error, new ErrorRecord(), tuple).toString());

            assertEquals("Page(home, 42)", roundTrip(new Page("home", 42), new Page(), tuple).toString());

            IdSnapshot snapshot = new IdSnapshot();
            snapshot.setIdentity("abc");
            snapshot.setTs(3L);
            snapshot.setVersion(2);
            ImprintHistoryEntry journal = new ImprintHistoryEntry();
            journal.setKey("uuid");
            journal.setNewValue("abc");
            journal.setTs(3L);
            IdTracking tracking = new IdTracking(Collections.singletonMap("uuid", snapshot));
            tracking.addToJournals(journal);
            IdTracking back = roundTrip(tracking, new IdTracking(), tuple);
            assertEquals(snapshot.toString(), back.getSnapshots().get("uuid").toString());
            assertEquals("uuid", back.getJournals().get(0).name);
            assertEquals("abc", back.getJournals().get(0).value);
            assertEquals(3L, back.getJournals().get(0).ts);
        }
    }

    @Test(timeout = 5000)
    public void compressionGoesBothWaysAndStopsAtTheStreamEnd() throws Exception {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        byte[] packed = Compression.compress(data);
        assertArrayEquals(data, Compression.decompress(packed));
        byte[] trailing = java.util.Arrays.copyOf(packed, packed.length + 3);
        assertArrayEquals(data, Compression.decompress(trailing));
    }

    @Test(expected = ProtocolException2.class)
    public void aMissingRequiredFieldIsRefused() {
        MemoryBuffer buffer = new MemoryBuffer();
        new BinaryCodec(buffer).writeFieldStop();
        buffer.reset(buffer.toByteArray());
        new Response().read(new BinaryCodec(buffer));
    }
}
