/*
 * Protocol exception that adds an integer error code, defaulting to 0 when a constructor takes
 * none; each constructor forwards its message and cause to ProtocolException. It also declares
 * type-code constants 0 to 5, which this class itself never reads.
 */
package app.telemetry.wire;

public class ProtocolException2 extends ProtocolException {

  /**
   * 序列化版本号
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * The stop code 0 matches the end-of-fields marker that IdTrackingStandardScheme checks for.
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

  public ProtocolException2(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public ProtocolException2(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public ProtocolException2(int errorCode, Throwable cause) {
    super(cause);
    this.errorCode = errorCode;
  }

  public ProtocolException2(String message) {
    super(message);
  }

  public ProtocolException2(String message, Throwable cause) {
    super(message, cause);
  }

  public ProtocolException2(Throwable cause) {
    super(cause);
  }

  /**
   * @return the errorCode
   */
  public int getErrorCode() {
    return errorCode;
  }

}
