/*
 * Tests a JCE tag codec. A tree of JceValue fields is built with the factory methods, written by
 * JceWriter, read back by JceInputStream.readValue, and compared recursively by assertJceEquals.
 * Other tests pin the exact bytes of a few heads. They also check that truncated or unreadable
 * input yields null rather than an exception, and that malformed list types or unknown field
 * classes throw JceException.
 */
package com.renmelor.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.codec.protocol.jce.JceException;
import java.util.Arrays;
import org.junit.Test;

public class JceCodecTest {

    /**
     * Writes a single value with a fresh writer and returns only the bytes it produced.
     */
    static byte[] encode(JceValue v) {
        JceWriter w = new JceWriter(4);
        w.write(v);
        return w.toByteArray();
    }

    /** Numbers compare by value: the writer stores each in the shortest type that holds it. */
    static void assertJceEquals(JceValue e, JceValue a) {
        assertEquals(e.getTag(), a.getTag());
        if (e instanceof NumberField) {
            // The text of the number is compared, so a short 300 read back as another integer type
            // still matches.
            assertEquals(String.valueOf(((NumberField) e).getNumber()), String.valueOf(((NumberField) a).getNumber()));
        } else if (e instanceof StringField) {
            assertEquals(((StringField) e).getValue(), ((StringField) a).getValue());
        } else if (e instanceof ByteArrayField) {
            assertArrayEquals(((ByteArrayField) e).getValue(), ((ByteArrayField) a).getValue());
        } else if (e instanceof MapField) {
            // Entries are compared by position, so the reader must keep the written key order.
            MapField m = (MapField) e, n = (MapField) a;
            assertEquals(m.size(), n.size());
            for (int i = 0; i < m.size(); i++) {
                assertJceEquals(m.getKey(i), n.getKey(i));
                assertJceEquals(m.getValue(i), n.getValue(i));
            }
        } else {
            // Any other field is taken to be a list or a struct; both expose their elements as an
            // array that is compared element by element.
            JceValue[] x = e instanceof ListField ? ((ListField) e).getValue() : ((StructField) e).getValue();
            JceValue[] y = a instanceof ListField ? ((ListField) a).getValue() : ((StructField) a).getValue();
            assertEquals(x.length, y.length);
            for (int i = 0; i < x.length; i++) assertJceEquals(x[i], y[i]);
        }
    }

    @Test
    public void everyTypeReadsBackEqual() {
        // 300 characters is past what one length byte holds, so this string uses the longer string
        // form.
        char[] longText = new char[300];
        Arrays.fill(longText, 'a');
        // 1L << 40 does not fit an int, so it must stay a long; the same inner struct is placed in
        // both a list and a map.
        JceValue inner = JceValue.createStruct(new JceValue[] { JceValue.createLong(1L << 40, 1) }, 1);
        JceValue root = JceValue.createStruct(new JceValue[] {
            JceValue.createByte((byte) -5, 0), JceValue.createShort((short) 300, 1),
            JceValue.createInt(-100000, 2), JceValue.createLong(Long.MIN_VALUE, 3),
            JceValue.createFloat(1.5f, 4), JceValue.createDouble(-2.25, 5),
            JceValue.createString("短文", 6), JceValue.createString(new String(longText), 14),
            JceValue.createBytes(new byte[] { 1, 2, 3 }, 15),
            JceValue.createList(new JceValue[] { JceValue.createInt(70000, 0), inner }, 7),
            JceValue.createMap(new JceValue[] { JceValue.createString("k", 0) }, new JceValue[] { inner }, 8),
            JceValue.createList(new JceValue[0], 16), JceValue.createInt(0, 255),
        }, 0);

        JceValue back = new JceInputStream(encode(root)).readValue();

        assertJceEquals(root, back);
        // The zero int under tag 255 is element 12, and the reader returns the shared cached
        // instance for it rather than a new object.
        assertSame(JceValue.getCached(255), ((StructField) back).getValue()[12]);
    }

    @Test
    public void headsAreCompactAndNumbersBigEndian() {
        // Head 0x12 carries tag 1 in the high nibble and the int type in the low one, followed by
        // the four value bytes, most significant first.
        assertArrayEquals(new byte[] { 0x12, 0x12, 0x34, 0x56, 0x78 }, encode(JceValue.createInt(0x12345678, 1)));
        // A zero long is written as a head alone, with no value bytes.
        assertArrayEquals(new byte[] { 0x3C }, encode(JceValue.createLong(0, 3)));
        // Tag 20 does not fit a nibble, so head 0xF0 is followed by a tag byte; the value 5 fits a
        // byte and is written as one.
        assertArrayEquals(new byte[] { (byte) 0xF0, 20, 5 }, encode(JceValue.createShort((short) 5, 20)));
    }

    @Test
    public void truncatedOrUnknownInputGivesNull() {
        byte[] text = encode(JceValue.createString("abcdef", 1));
        // Dropping the last two bytes of the string's payload makes the read return null.
        assertNull(new JceInputStream(Arrays.copyOf(text, text.length - 2)).readValue());
        // An int head followed by only two of its four value bytes.
        assertNull(new JceInputStream(new byte[] { 0x12, 0x12, 0x34 }).readValue());
        assertNull(new JceInputStream(new byte[] { 0x0E }).readValue());
        assertNull(new JceInputStream(new byte[] { 0x19 }).readValue());
    }

    @Test
    public void badTypesThrow() {
        try {
            // The simple-list head requires its element head to be a byte type; an int type here
            // throws instead of returning null.
            new JceInputStream(new byte[] { 0x0D, 0x02, 0, 0, 0, 1 }).readValue();
            fail("simple list of ints");
        } catch (JceException expected) {
        }
        try {
            // An anonymous field class is none the writer handles, so writing it throws.
            encode(new JceValue(1) {});
            fail("unknown field class");
        } catch (JceException expected) {
        }
    }
}
