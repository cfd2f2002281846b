/*
 * Base of all decoded values, carrying only the field tag. Static factories build each concrete
 * field type, so JceInputStream never constructs them directly. getCached serves shared instances
 * for the zero-value type.
 */
package com.renmelor.codec;

import com.codec.protocol.jce.JceException;

/**
 * jce编码对象的最基本父类
 * 
 */
public class JceValue
{
    private int tag;
    
    /**
     * The constructor is package-private, so new value kinds can come only from this package.
     */
    JceValue(int tag)
    {
        this.tag = tag;
    }
    
    public int getTag()
    {
        return tag;
    }
    
    /**
     * Filled once at class load with 256 instances, entry i built from i. getCached hands these
     * out without allocating.
     */
    private static CachedIntField[] CACHE = new CachedIntField[256];
    static
    {
        for (int i = 0;i < CACHE.length;++i)
        {
            CACHE[i] = new CachedIntField(i);
        }
    }
    
    public static JceValue createByte(byte value, int tag)
    {
        return new ByteField(value, tag);
    }

    public static JceValue createShort(short value, int tag)
    {
        return new ShortField(value, tag);
    }

    public static JceValue createInt(int value, int tag)
    {
        return new IntField(value, tag);
    }

    public static JceValue createLong(long value, int tag)
    {
        return new LongField(value, tag);
    }
    
    public static JceValue createFloat(float value, int tag)
    {
        return new FloatField(value, tag);
    }

    public static JceValue createDouble(double value, int tag)
    {
        return new DoubleField(value, tag);
    }
    
    public static JceValue createString(String value, int tag)
    {
        return new StringField(value, tag);
    }

    public static JceValue createBytes(byte[] value, int tag)
    {
        return new ByteArrayField(value, tag);
    }

    public static JceValue createList(JceValue[] value, int tag)
    {
        return new ListField(value, tag);
    }
    
    public static JceValue createMap(JceValue[] keys, JceValue[] values, int tag)
    {
        return new MapField(keys, values, tag);
    }
    
    public static JceValue createStruct(JceValue[] value, int tag)
    {
        return new StructField(value, tag);
    }
    
    /**
     * Returns the same shared instance for a given tag. Tags outside 0..255 throw.
     */
    public static JceValue getCached(int tag)
    {
        // JceInputStream does not catch JceException, so a bad tag here aborts the whole chain of
        // readValue calls.
        if (tag < 0 || tag >= CACHE.length)
        {
            throw new JceException("invalid tag: " + tag);
        }

        return CACHE[tag];
    }

}
