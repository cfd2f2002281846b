package com.codec.protocol.jce;

import java.nio.ByteBuffer;

/**
 * 读取jce字段头
 */
public final class JceHeaderReader
{
    /**
     * The low 4 bits hold the type, the high 4 bits the tag. Tag 15 means the tag (0..255) is in
     * the next byte.
     */
    public static void read(JceHead head, ByteBuffer buffer)
    {
        byte b = buffer.get();
        head.type = (byte) (b & 0x0F);
        head.tag = (b & 0xF0) >> 4;
        if (head.tag == 15)
        {
            head.tag = buffer.get() & 0xFF;
        }
    }
}
