/*
 * JceHeaderReader.read fills it in place: type 0..15, tag 0..255.
 */
package com.codec.protocol.jce;

/**
 * jce字段头: tag与类型
 */
public class JceHead
{
    public byte type;
    public int tag;
}
