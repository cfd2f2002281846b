/*
 * Zero-valued field carrying only its tag; getNumber always returns the Integer 0.
 */
package com.renmelor.codec;

/**
 * jce编码的值为0的字段(type 12), 每个tag共用一个
 * 
 */
public final class CachedIntField extends NumberField
{
    CachedIntField(int tag)
    {
        super(tag);
    }
    
    @Override
    public Number getNumber()
    {
        return 0;
    }
}
