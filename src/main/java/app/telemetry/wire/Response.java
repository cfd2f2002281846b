/*
 * Holds a reply: an int resp_code, an optional msg string and an optional nested Imprint. Because
 * respCode is a primitive, whether it was set is kept as bit 0 of issetBitfield, while msg and
 * imprint count as set exactly when non-null. read and write pick a scheme by the protocol's
 * scheme class, and Java serialization goes through a BinaryCodec on that same path.
 */
package app.telemetry.wire;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Response
  implements Struct, Serializable, Cloneable
{
  private static final int UNSET_RESP_CODE = 0;
  static final StructDescriptor STRUCT_DESC = new StructDescriptor("Response");
  static final FieldHeader RESP_CODE_FIELD_DESC = new FieldHeader("resp_code", (byte)8, (short)1);
  static final FieldHeader MSG_FIELD_DESC = new FieldHeader("msg", (byte)11, (short)2);
  static final FieldHeader IMPRINT_FIELD_DESC = new FieldHeader("imprint", (byte)12, (short)3);
  private static final Map<Class<? extends Scheme>, ImprintSourceFactory> SCHEME_FACTORIES = new HashMap();
  public static final Map<ResponseField, FieldMeta> META_DATA_MAP;
  
  public Response()
  {
    this.optionals = new ResponseField[] { ResponseField.MSG, ResponseField.IMPRINT };
  }
  
  @Override
  public FieldIdEnum fieldForId(int fieldId)
  {
    return findFieldById(fieldId);
  }
  
  @Override
  public Struct deepCopy()
  {
    return copy();
  }
  
  /**
   * Bit 0 records whether respCode was set; the value alone cannot show this, since an unset int
   * still reads as 0.
   */
  private byte issetBitfield = 0;
  private ResponseField[] optionals;
  public int respCode;
  public String msg;
  public Imprint imprint;
  
  /**
   * Copies the set-bits along with respCode, so an unset code stays unset in the copy; imprint is
   * deep-copied, while msg is shared as an immutable String.
   */
  public Response(Response other)
  {
    this.optionals = new ResponseField[] { ResponseField.MSG, ResponseField.IMPRINT };
    this.issetBitfield = other.issetBitfield;
    this.respCode = other.respCode;
    if (other.isSetMsg()) {
      this.msg = other.msg;
    }
    if (other.isSetImprint()) {
      this.imprint = new Imprint(other.imprint);
    }
  }
  
  /**
   * Marks resp_code as set, so isSetRespCode is true from the start without a further call.
   */
  public Response(int respCode)
  {
    this();
    this.respCode = respCode;
    setRespCodeIsSet(true);
  }
  
  public Response copy()
  {
    return new Response(this);
  }
  
  @Override
  public void clear()
  {
    // Clears the set-bit and zeroes the value, then drops both optional fields.
    setRespCodeIsSet(false);
    this.respCode = 0;
    this.msg = null;
    
    this.imprint = null;
  }
  
  public int getRespCode()
  {
    return this.respCode;
  }
  
  public Response setRespCode(int respCode)
  {
    this.respCode = respCode;
    setRespCodeIsSet(true);
    return this;
  }
  
  public void unsetRespCode()
  {
    this.issetBitfield = ByteUtils.clearBit(this.issetBitfield, 0);
  }
  
  public boolean isSetRespCode()
  {
    return ByteUtils.testBit(this.issetBitfield, 0);
  }
  
  /**
   * Sets or clears only bit 0; any other bits of issetBitfield stay as they were.
   */
  public void setRespCodeIsSet(boolean isSet)
  {
    this.issetBitfield = ByteUtils.setBit(this.issetBitfield, 0, isSet);
  }
  
  public String getMsg()
  {
    return this.msg;
  }
  
  public Response setMsg(String msg)
  {
    this.msg = msg;
    return this;
  }
  
  public void unsetMsg()
  {
    this.msg = null;
  }
  
  public boolean isSetMsg()
  {
    return this.msg != null;
  }
  
  public void setMsgIsSet(boolean isSet)
  {
    if (!isSet) {
      this.msg = null;
    }
  }
  
  public Imprint getImprint()
  {
    return this.imprint;
  }
  
  public Response setImprint(Imprint imprint)
  {
    this.imprint = imprint;
    return this;
  }
  
  public void unsetImprint()
  {
    this.imprint = null;
  }
  
  public boolean isSetImprint()
  {
    return this.imprint != null;
  }
  
  public void setImprintIsSet(boolean isSet)
  {
    if (!isSet) {
      this.imprint = null;
    }
  }
  
  public ResponseField findFieldById(int fieldId)
  {
    return ResponseField.findByThriftId(fieldId);
  }
  
  @Override
  public void read(Protocol protocol)
    throws ProtocolException
  {
    SCHEME_FACTORIES.get(protocol.getScheme()).getScheme().read(protocol, this);
  }
  
  @Override
  public void write(Protocol protocol)
    throws ProtocolException2
  {
    SCHEME_FACTORIES.get(protocol.getScheme()).getScheme().write(protocol, this);
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("Response(");
    sb.append("resp_code:");
    // resp_code is printed even when unset, as its current value, whereas msg and imprint appear
    // only when set.
    sb.append(this.respCode);
    if (isSetMsg())
    {
      sb.append(", ");
      sb.append("msg:");
      if (this.msg == null) {
        sb.append("null");
      } else {
        sb.append(this.msg);
      }
    }
    if (isSetImprint())
    {
      sb.append(", ");
      sb.append("imprint:");
      if (this.imprint == null) {
        sb.append("null");
      } else {
        sb.append(this.imprint);
      }
    }
    sb.append(")");
    return sb.toString();
  }
  
  public void validate()
    throws ProtocolException2
  {
    // Does not check resp_code; that required-field check runs in ResponseStandardScheme after
    // reading. A set imprint is validated in turn, so its errors surface here.
    if (this.imprint != null) {
      this.imprint.validate();
    }
  }
  
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    try
    {
      // Serializes through a BinaryCodec so the Java stream carries the same bytes as write; a
      // ProtocolException becomes an IOException with only its message.
      write(new BinaryCodec(new StreamTransport(out)));
    }
    catch (ProtocolException te)
    {
      throw new IOException(te.getMessage());
    }
  }
  
  private void readObject(ObjectInputStream in)
    throws IOException
  {
    try
    {
      // Clears the set-bits before reading, so only fields present in the stream end up marked as
      // set.
      this.issetBitfield = 0;
      read(new BinaryCodec(new StreamTransport(in)));
    }
    catch (ProtocolException te)
    {
      throw new IOException(te.getMessage());
    }
  }
  
  static
  {
    // Registers the standard and tuple factories by scheme class, then builds the field metadata
    // in ResponseField order and registers it with FieldMeta.
    SCHEME_FACTORIES.put(BinaryStruct.class, new ResponseStandardSchemeFactory());
    SCHEME_FACTORIES.put(AbstractCodec.class, new ResponseTupleSchemeFactory());
    Map<ResponseField, FieldMeta> tmpMap = new EnumMap(ResponseField.class);
    tmpMap.put(ResponseField.RESP_CODE, new FieldMeta("resp_code", (byte)1, new TaggedValue((byte)8)));
    tmpMap.put(ResponseField.MSG, new FieldMeta("msg", (byte)2, new TaggedValue((byte)11)));
    tmpMap.put(ResponseField.IMPRINT, new FieldMeta("imprint", (byte)2, new StructValueMeta((byte)12, Imprint.class)));
    META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
    FieldMeta.register(Response.class, META_DATA_MAP);
  }
}
