/*
 * Int field with its tag; getNumber returns it boxed as Integer, getValue as the primitive int.
 */
package com.renmelor.codec;

/**
 * jce编码的int类型字段
 * 
 */
public final class IntField extends NumberField
{
    private int value;
    
    IntField(int value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    @Override
    public Number getNumber()
    {
        return value;
    }
    
    public int getValue()
    {
        return value;
    }
}
