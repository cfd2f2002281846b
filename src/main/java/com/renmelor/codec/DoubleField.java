/*
 * Double field with its tag; getNumber returns it boxed as Double, getValue as the primitive
 * double.
 */
package com.renmelor.codec;

/**
 * jce编码的double类型字段
 * 
 */
public final class DoubleField extends NumberField
{
    private double value;
    
    DoubleField(double value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    @Override
    public Number getNumber()
    {
        return value;
    }
    
    public double getValue()
    {
        return value;
    }
}
