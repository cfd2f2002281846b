/*
 * Long field with its tag; getNumber returns it boxed as Long, getValue as the primitive long.
 */
package com.renmelor.codec;

/**
 * jce编码的long类型字段
 * 
 */
public final class LongField extends NumberField
{
    private long value;
    
    LongField(long value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    @Override
    public Number getNumber()
    {
        return value;
    }
    
    public long getValue()
    {
        return value;
    }
}
