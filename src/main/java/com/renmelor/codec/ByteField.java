/*
 * Holds one mutable byte value under a tag. getNumber returns it boxed, so code working with
 * NumberField can read it generically.
 */
package com.renmelor.codec;

/**
 * jce编码的byte类型字段
 * 
 */
public final class ByteField extends NumberField
{
    private byte value;
    
    ByteField(byte value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    @Override
    public Number getNumber()
    {
        return value;
    }
    
    public byte getValue()
    {
        return value;
    }
    
    public void setValue(byte value)
    {
        this.value = value;
    }
}
