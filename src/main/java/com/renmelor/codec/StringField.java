package com.renmelor.codec;

/**
 * jce编码的string类型字段
 * 
 */
public final class StringField extends JceValue
{
    private String value;
    
    StringField(String value, int tag)
    {
        super(tag);
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
}
