/*
 * List field of JceValue elements in stored order; size reads the array length, getValue returns
 * that array.
 */
package com.renmelor.codec;

/**
 * jce编码的list类型字段
 * 
 */
public final class ListField extends JceValue
{
    private JceValue[] value;
    
    ListField(JceValue[] value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    public int size()
    {
        return value.length;
    }
    
    public JceValue[] getValue()
    {
        return value;
    }
}
