package com.renmelor.codec;

/**
 * jce编码的map类型字段, keys与values按下标一一对应
 * 
 */
public final class MapField extends JceValue
{
    private JceValue[] keys;
    private JceValue[] values;
    
    MapField(JceValue[] keys, JceValue[] values, int tag)
    {
        super(tag);
        this.keys = keys;
        this.values = values;
    }
    
    public int size()
    {
        return keys.length;
    }
    
    public JceValue getKey(int i)
    {
        return keys[i];
    }
    
    public JceValue getValue(int i)
    {
        return values[i];
    }
}
