/*
 * Each write method first reserves its worst-case size, then writes a head and then the value,
 * with ByteBuffer's default big-endian order. Integer writers fall through long, int, short and
 * byte until the value fits. toByteArray can be called between writes, since it reads a copy of
 * the buffer's position.
 */
package com.codec.protocol.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * jce编码输出: 数值按大端写, 并压缩成能装下它的最短类型, 0只写字段头(type 12)
 */
public class JceOutputBase
{
    /**
     * The position marks the end of the written bytes; reserve may swap in a larger buffer.
     */
    private ByteBuffer buffer;

    public JceOutputBase(ByteBuffer buffer)
    {
        this.buffer = buffer;
    }

    public JceOutputBase(int initialCapacity)
    {
        this(ByteBuffer.allocate(initialCapacity));
    }

    public JceOutputBase()
    {
        this(128);
    }

    /**
     * 编码结果
     */
    public byte[] toByteArray()
    {
        // The duplicate shares the bytes but has its own position and limit, so flipping it leaves
        // the write position of the original as it is.
        ByteBuffer written = buffer.duplicate();
        written.flip();
        byte[] bytes = new byte[written.remaining()];
        written.get(bytes);
        return bytes;
    }

    /**
     * Makes room for len more bytes, growing the buffer when it is short.
     */
    public void reserve(int len)
    {
        if (buffer.remaining() < len)
        {
            // Example: capacity 128 with 2 bytes free and len 10 gives 276; at most capacity bytes
            // are written, so the new buffer always has at least len free.
            ByteBuffer bigger = ByteBuffer.allocate((buffer.capacity() + len) * 2);
            // Flip limits the copy to the written bytes, and after put the new buffer's position
            // sits right after them.
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }

    public void writeHead(byte type, int tag)
    {
        if (tag < 0 || tag > 255)
        {
            throw new JceException("invalid tag: " + tag);
        }
        // Tags 0..14 fit in the head byte, while 15 is the escape, e.g. tag 20 with type 6 gives
        // 0xF6 then 0x14. Type must fit in 4 bits, or it overwrites tag bits.
        if (tag < 15)
        {
            buffer.put((byte) (tag << 4 | type));
        }
        else
        {
            buffer.put((byte) (0xF0 | type));
            buffer.put((byte) tag);
        }
    }

    public void writeByte(byte b, int tag)
    {
        // Three bytes cover a two-byte head plus one value byte.
        reserve(3);
        // Zero writes only a type-12 head.
        if (b == 0)
        {
            writeHead((byte) 12, tag);
        }
        else
        {
            writeHead((byte) 0, tag);
            buffer.put(b);
        }
    }

    public void writeShort(short n, int tag)
    {
        reserve(4);
        // Example: 100 goes on to writeByte (type 0, one byte), while 300 is written as type 1
        // with two bytes.
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE)
        {
            writeByte((byte) n, tag);
        }
        else
        {
            writeHead((byte) 1, tag);
            buffer.putShort(n);
        }
    }

    public void writeInt(int n, int tag)
    {
        // Example: 70000 does not fit a short, so it is written as type 2 with four bytes.
        reserve(6);
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE)
        {
            writeShort((short) n, tag);
        }
        else
        {
            writeHead((byte) 2, tag);
            buffer.putInt(n);
        }
    }

    public void writeLong(long n, int tag)
    {
        reserve(10);
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE)
        {
            writeInt((int) n, tag);
        }
        else
        {
            writeHead((byte) 3, tag);
            buffer.putLong(n);
        }
    }

    public void writeFloat(float n, int tag)
    {
        reserve(6);
        writeHead((byte) 4, tag);
        buffer.putFloat(n);
    }

    public void writeDouble(double n, int tag)
    {
        reserve(10);
        writeHead((byte) 5, tag);
        buffer.putDouble(n);
    }

    /**
     * GBK, as JceInputStream reads by default. Up to 255 bytes the length takes 1 byte (type 6),
     * longer strings 4 bytes (type 7).
     */
    public void writeString(String s, int tag)
    {
        byte[] bytes;
        try
        {
            bytes = s.getBytes("GBK");
        }
        catch (UnsupportedEncodingException e)
        {
            // Without GBK, the platform's default charset is used instead.
            bytes = s.getBytes();
        }
        // Ten bytes cover a two-byte head and a four-byte length.
        reserve(10 + bytes.length);
        // Example: 300 bytes give type 7 with an int length; 200 bytes give type 6 with length
        // byte 0xC8.
        if (bytes.length > 255)
        {
            writeHead((byte) 7, tag);
            buffer.putInt(bytes.length);
        }
        else
        {
            writeHead((byte) 6, tag);
            buffer.put((byte) bytes.length);
        }
        buffer.put(bytes);
    }

    /**
     * A simple list (type 13): an inner byte head with tag 0, the length as an int field with tag
     * 0, then the raw bytes.
     */
    public void writeBytes(byte[] bytes, int tag)
    {
        // Eight bytes cover the outer head (up to 2), the inner head (1) and the length field (up
        // to 5).
        reserve(8 + bytes.length);
        writeHead((byte) 13, tag);
        writeHead((byte) 0, 0);
        writeInt(bytes.length, 0);
        buffer.put(bytes);
    }
}
