package com.renmelor.codec;

/**
 * jce编码的数值类型字段的父类
 * 
 */
public abstract class NumberField extends JceValue
{
    NumberField(int tag)
    {
        super(tag);
    }
    
    public abstract Number getNumber();
    
    public int getIntValue()
    {
        return getNumber().intValue();
    }
}
