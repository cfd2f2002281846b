/*
 * Encodes a JceValue tree back into bytes, choosing the encoding by the value's runtime class and
 * recursing into list, map and struct children. Container layouts mirror what JceInputStream
 * reads: a head, then a count written as an ordinary int under tag 0, then the elements. Structs
 * get a begin head, their children and an end head. The writing itself goes through the inherited
 * JceOutputBase methods.
 */
package com.renmelor.codec;

import com.codec.protocol.jce.JceException;
import com.codec.protocol.jce.JceOutputBase;
import java.nio.ByteBuffer;

/**
 * jce的输出对象.
 */
public final class JceWriter extends JceOutputBase
{
    public JceWriter(ByteBuffer buffer)
    {
        super(buffer);
    }

    public JceWriter(int initialCapacity)
    {
        super(initialCapacity);
    }

    public JceWriter()
    {
    }
    
    /**
     * 将一个JceField对象编码成bytes。
     * 
     * @param field
     *            要编码的jce对象
     */
    public void write(JceValue field)
    {
        int tag = field.getTag();
        // Tested first, so a shared zero instance is written as the value 0 under its own tag.
        if (field instanceof CachedIntField)
        {
            this.writeInt(0, tag);
        }
        else if (field instanceof IntField)
        {
            writeInt(((IntField)field).getValue(), tag);
        }
        else if (field instanceof ShortField)
        {
            writeShort(((ShortField)field).getValue(), tag);
        }
        else if (field instanceof ByteField)
        {
            writeByte(((ByteField)field).getValue(), tag);
        }
        else if (field instanceof StringField)
        {
            writeString(((StringField)field).getValue(), tag);
        }
        else if (field instanceof ByteArrayField)
        {
            writeBytes(((ByteArrayField)field).getValue(), tag);
        }
        else if (field instanceof ListField)
        {
            final ListField lst = (ListField)field;
            reserve(8);
            writeHead((byte) 9, tag); // list
            // The reader's readCount decodes the count as a full value, so it is written with a
            // head of its own.
            writeInt(lst.size(), 0);
            for (JceValue one : lst.getValue())
            {
                write(one);
            }
        }
        else if (field instanceof MapField)
        {
            MapField map = ((MapField)field);
            reserve(8);
            this.writeHead((byte) 8, tag); // map
            int size = map.size();
            writeInt(size, 0);
            for (int i = 0;i < size;++i)
            {
                // Writes key then value for each entry, the order in which JceInputStream fills
                // its keys and values arrays.
                this.write(map.getKey(i));
                this.write(map.getValue(i));
            }
        }
        else if (field instanceof StructField)
        {
            StructField struct = (StructField)field;
            reserve(2);
            this.writeHead((byte) 10, tag); // struct begin
            for (JceValue one : struct.getValue())
            {
                this.write(one);
            }
            reserve(2);
            // The end head uses tag 0. On reading, type 11 returns null and stops the struct loop.
            writeHead((byte) 11, 0); // struct end = 11
        }
        else if (field instanceof LongField)
        {
            writeLong(((LongField)field).getValue(), tag);
        }
        else if (field instanceof FloatField)
        {
            writeFloat(((FloatField)field).getValue(), tag);
        }
        else if (field instanceof DoubleField)
        {
            writeDouble(((DoubleField)field).getValue(), tag);
        }
        else
        {
            // Any other subclass is rejected. A null field fails earlier, at getTag.
            throw new JceException("unknow JceField type: " + field.getClass().getName());
        }
    }
}
