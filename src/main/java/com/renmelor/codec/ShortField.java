package com.renmelor.codec;

/**
 * jce编码的short类型字段
 * 
 */
public final class ShortField extends NumberField
{
    private short value;
    
    ShortField(short value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    @Override
    public Number getNumber()
    {
        return value;
    }
    
    public short getValue()
    {
        return value;
    }
}
