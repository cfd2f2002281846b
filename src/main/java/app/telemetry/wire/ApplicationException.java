/*
 * Models a remote application error that can be written to and read back from a Protocol as a
 * struct with an optional string message (field 1) and an i32 error type (field 2). write emits
 * the message only when present, then the type, then a stop field; read consumes fields until that
 * stop marker, skipping unknown or mistyped fields, and builds a new instance. The kind constants
 * are plain int codes stored in errorType, which defaults to 0 (UNKNOWN_KIND) when no type is
 * given.
 */
package app.telemetry.wire;

/*
 * 功能描述：应用异常类
 */
public class ApplicationException extends ProtocolException {

  private static final long serialVersionUID = 1L;
  
  /**
   * 异常类型：未知异常
   */
  public static final int UNKNOWN_KIND = 0;
  
  /**
   * 异常类型
   */
  public static final int MESSAGE_KIND = 1;

  /**
   * 异常类型
   */
  public static final int TYPE_KIND = 2;
  
  /**
   * 异常类型
   */
  public static final int KIND_TRAILER_3 = 3;
  
  /**
   * 异常类型
   */
  public static final int KIND_TRAILER_4 = 4;

  /**
   * 异常类型
   */
  public static final int KIND_TRAILER_5 = 5;
  
  /**
   * 异常类型
   */
  public static final int KIND_TRAILER_6 = 6;
  
  /**
   * 异常类型
   */
  public static final int KIND_TRAILER_7 = 7;
  
  /**
   * 结构描述
   */
  private static final StructDescriptor STRUCT_DESC = new StructDescriptor(
      "TApplicationException");
  
  /**
   * 消息字段定义
   */
  private static final FieldHeader MESSAGE_FIELD = new FieldHeader(
      "message", (byte) 11, (short) 1);
  
  /**
   * 异常类型字段定义
   */
  private static final FieldHeader TYPE_FIELD = new FieldHeader(
      "type", (byte) 8, (short) 2);
  
  /**
   * 错误类型
   */
  protected int errorType = 0;

  /**
   * 构造函数
   */
  public ApplicationException() {
    super();
  }

  /**
   * 构造函数
   * @param errorType 错误类型
   */
  public ApplicationException(int errorType) {
    super();
    this.errorType = errorType;
  }

  /**
   * 构造函数
   * 
   * @param errorType 错误类型
   * @param message 消息
   */
  public ApplicationException(int errorType, String message) {
    super(message);
    this.errorType = errorType;
  }

  /**
   * 构造函数
   * 
   * @param message 消息
   */
  public ApplicationException(String message) {
    super(message);
  }
  
  /**
   * 获取错误类型
   * 
   * @return 错误类型
   */
  public int getErrorType() {
    return errorType;
  }

  /**
   * 从给定输入解析并构造异常
   * @param iprot 输入
   * @throws ProtocolException 协议异常
   * @return 异常MODEL
   */
  public static ApplicationException read(Protocol iprot)
      throws ProtocolException {
    // Both locals keep their defaults if the matching field never arrives, so a struct without
    // field 2 yields UNKNOWN_KIND and one without field 1 yields a null message.
    String message = null;
    int type = ApplicationException.UNKNOWN_KIND;

    iprot.readStructBegin();
    while (true) {
      FieldHeader field = iprot.readFieldBegin();
      // A field of type 0 is the stop marker that write places last, so this ends the loop before
      // any readFieldEnd.
      if (field.type == 0) { // stop
        break;
      }
      // A known id arriving with an unexpected wire type is skipped rather than parsed, as are all
      // other ids, so the stream stays aligned for the next field.
      switch (field.fieldId) {
        case 1: // MESSAGE
          if (field.type == 11) { // string
            message = iprot.readString();
          } else {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // TYPE
          if (field.type == 8) { // i32
            type = iprot.readI32();
          } else {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Goes through the (int, String) constructor, so a null message is passed to the superclass
    // as-is.
    return new ApplicationException(type, message);
  }

  /**
   * 写入输出
   * @param oprot 输出
   */
  public void write(Protocol oprot){
    oprot.writeStructBegin(STRUCT_DESC);
    // The message field is optional on the wire while the type field is always written, which
    // matches read's defaults.
    if (getMessage() != null) {
      oprot.writeFieldBegin(MESSAGE_FIELD);
      oprot.writeString(getMessage());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(TYPE_FIELD);
    oprot.writeI32(errorType);
    oprot.writeFieldEnd();
    // The stop field is what lets read's loop terminate.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
