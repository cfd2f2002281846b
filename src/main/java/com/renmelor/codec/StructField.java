package com.renmelor.codec;

/**
 * jce编码的struct类型字段
 * 
 */
public final class StructField extends JceValue
{
    private JceValue[] value;
    
    StructField(JceValue[] value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    public JceValue[] getValue()
    {
        return value;
    }
}
