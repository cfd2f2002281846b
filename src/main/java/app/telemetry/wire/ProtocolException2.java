package app.telemetry.wire;

/**
 * Carries an int error code beside the usual message and cause. Constructors that take no code
 * leave it at 0.
 */
public class ProtocolException2 extends ProtocolException {

  /**
   * 序列化版本号
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * TYPE_STOP is 0, the same type value that ends the field loop in the tagged readers.
   */
  public static final int TYPE_STOP = 0;
  public static final int TYPE_VOID = 1;
  public static final int TYPE_BOOL = 2;
  public static final int TYPE_BYTE = 3;
  public static final int TYPE_DOUBLE = 4;
  public static final int TYPE_I16 = 5;

  /**
   * 错误代码
   */
  protected int errorCode = 0;

  public ProtocolException2() {
    super();
  }

  public ProtocolException2(int errorCode) {
    super();
    this.errorCode = errorCode;
  }

  public ProtocolException2(int errorCode, String arg0) {
    super(arg0);
    this.errorCode = errorCode;
  }

  public ProtocolException2(int errorCode, String arg0, Throwable arg1) {
    super(arg0, arg1);
    this.errorCode = errorCode;
  }

  public ProtocolException2(int errorCode, Throwable arg0) {
    super(arg0);
    this.errorCode = errorCode;
  }

  public ProtocolException2(String arg0) {
    super(arg0);
  }

  public ProtocolException2(String arg0, Throwable arg1) {
    super(arg0, arg1);
  }

  public ProtocolException2(Throwable arg0) {
    super(arg0);
  }

  /**
   * @return the errorCode
   */
  public int getErrorCode() {
    // Returns 0 for exceptions built without a code.
    return errorCode;
  }

}
