/*
 * Unchecked; JceOutputBase.writeHead raises it for a tag outside 0..255.
 */
package com.codec.protocol.jce;

/**
 * jce编解码时的错误
 */
public class JceException extends RuntimeException
{
    public JceException(String message)
    {
        super(message);
    }
}
