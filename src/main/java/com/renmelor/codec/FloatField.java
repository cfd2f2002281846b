/*
 * Float field with its tag; getNumber returns it boxed as Float, getValue as the primitive float.
 */
package com.renmelor.codec;

/**
 * jce编码的float类型字段
 * 
 */
public final class FloatField extends NumberField
{
    private float value;
    
    FloatField(float value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    @Override
    public Number getNumber()
    {
        return value;
    }
    
    public float getValue()
    {
        return value;
    }
}
