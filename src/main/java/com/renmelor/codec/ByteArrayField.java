/*
 * Byte-array field value plus tag; getValue hands back the stored array, not a copy.
 */
package com.renmelor.codec;

/**
 * jce编码的byte数组类型字段
 * 
 */
public final class ByteArrayField extends JceValue
{
    private byte[] value;
    
    ByteArrayField(byte[] value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    public byte[] getValue()
    {
        return value;
    }
}
