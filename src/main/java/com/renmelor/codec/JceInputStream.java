/*
 * Decodes the tagged binary format into a tree of JceValue objects read from a ByteBuffer.
 * readValue reads one header and dispatches on its type. Numbers and strings are read in place,
 * while lists, maps, structs and byte arrays call back into readValue for their counts and
 * elements. A null result means a struct end, an unknown type, or input that ran out. The buffer
 * position advances past whatever was consumed.
 */
package com.renmelor.codec;

import com.codec.protocol.jce.JceException;
import com.codec.protocol.jce.JceHead;
import com.codec.protocol.jce.JceHeaderReader;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 
 * jce数据的读取对象
 */
public final class JceInputStream
{
	/**
	 * readString uses this for both string types, and setEncoding replaces it for later reads.
	 */
	private String encoding = "GBK"; // 默认GBK编码

	/**
	 * 实际的解析数据。
	 */
	private ByteBuffer buffer;

	public int setEncoding(String encoding)
	{
		this.encoding = encoding;
		return 0;
	}

	/**
	 * complete constructor.
	 *
	 * @param ib
	 *            buffer that holds the data to be read
	 */
	public JceInputStream(ByteBuffer ib)
	{
		buffer = ib;
	}

	/**
	 * contruct from Byte array.
	 *
	 * @param bs
	 *            byte array that is the data to be wrapped
	 */
	public JceInputStream(byte[] bs)
	{
		buffer = ByteBuffer.wrap(bs);
	}

	/**
	 * 读取一个对象。
	 * 
	 * @return 解析得到JceValue
	 */
	public JceValue readValue()
	{
		JceValue jce = null;

		try
		{
			JceHead h = new JceHead();
			JceHeaderReader.read(h, buffer);

			switch (h.type)
			{
				case 0: // byte
					jce = JceValue.createByte(buffer.get(), h.tag);
					break;
				case 1: // short
					jce = JceValue.createShort(buffer.getShort(), h.tag);
					break;
				case 2: // int
					jce = JceValue.createInt(buffer.getInt(), h.tag);
					break;
				case 3: // long
					jce = JceValue.createLong(buffer.getLong(), h.tag);
					break;
				case 4: // float
					jce = JceValue.createFloat(buffer.getFloat(), h.tag);
					break;
				case 5: // double
					jce = JceValue.createDouble(buffer.getDouble(), h.tag);
					break;
				case 6: // 字符串, 长度占1字节
					// The length byte is unsigned: a stored 0xC8 reads as -56 and becomes 200.
					int size = buffer.get();
					if (size < 0)
						size += 256;
					jce = readString(h, size);
					break;
				case 7: // 字符串, 长度占4字节
					jce = readString(h, buffer.getInt());
					break;
				case 8: // map
					// The count is itself an encoded value. checkSize rejects any count above the
					// remaining byte count before the arrays are allocated.
					int n = checkSize(readCount());
					JceValue keys[] = new JceValue[n];
					JceValue values[] = new JceValue[n];
					for (int i = 0; i < n; i++)
					{
						keys[i] = readValue();
						values[i] = readValue();
					}
					jce = JceValue.createMap(keys, values, h.tag);
					break;
				case 9: // list
					n = checkSize(readCount());
					JceValue[] a = new JceValue[n];
					for (int i = 0; i < n; i++)
						a[i] = readValue();
					jce = JceValue.createList(a, h.tag);
					break;
				case 10: // struct开始, 读到struct结束为止
					ArrayList<JceValue> b = new ArrayList<JceValue>();
					// Elements are read until readValue returns null, which normally happens at
					// the type-11 end marker.
					while (true)
					{
						JceValue v = readValue();
						if (v == null)
							break;
						b.add(v);
					}
					jce = JceValue.createStruct(b.toArray(new JceValue[0]), h.tag);
					break;
				case 11: // struct结束
					jce = null;
					break;
				case 12: // 值为0
					// Returns a shared instance with no payload bytes. Tags above 255 throw
					// JceException, which is not caught here.
					jce = JceValue.getCached(h.tag);
					break;
				case 13: // simple list, 只支持byte
					// The tag is saved because the second header read overwrites h.
					int tag = h.tag;
					JceHeaderReader.read(h, buffer);
					if (h.type != 0)
						throw new JceException("type mismatch, simple_list only support byte, tag: " + tag + ", type: " + h.type);

					n = checkSize(readCount());
					byte[] bytes = new byte[n];
					buffer.get(bytes);
					jce = JceValue.createBytes(bytes, tag);
					break;
			}
		}
		catch (BufferUnderflowException e)
		{
			// 不抛出异常
		}

		// Types with no matching case leave jce null, so the caller sees the same result as a
		// struct end.
		return jce;
	}

	private int checkSize(int size)
	{
		// A negative size throws JceException out of readValue. An oversize one becomes an
		// underflow, which readValue catches, giving null.
		if (size < 0)
			throw new JceException("invalid size: " + size);
		if (size > buffer.remaining())
			throw new BufferUnderflowException();
		return size;
	}

	private int readCount()
	{
		JceValue v = readValue();
		if (v == null)
			throw new BufferUnderflowException();
		// A count that does not decode to a NumberField fails the cast with ClassCastException.
		return ((NumberField) v).getIntValue();
	}

	private JceValue readString(JceHead h, int size)
	{
		byte[] bytes = new byte[checkSize(size)];
		buffer.get(bytes);
		String s;
		try
		{
			s = new String(bytes, encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown encoding name falls back to the platform default charset.
			s = new String(bytes);
		}
		return JceValue.createString(s, h.tag);
	}
}
