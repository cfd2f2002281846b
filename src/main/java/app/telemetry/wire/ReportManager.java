/*
 * Process-wide entry point for sending reports: it holds the application context and a ReportSink
 * delegate, initially a ReportConfig built from that context. sendImmediately calls the delegate
 * directly, while the other calls wrap this manager in a task object and pass it on.
 */
package app.telemetry.wire;

import android.content.Context;

import com.umeng.analytics.f;

public final class ReportManager
  implements ReportSink
{
  private static ReportManager instance = null;
  private Context appContext;
  ReportSink delegate;
  
  private ReportManager(Context context)
  {
    this.appContext = context.getApplicationContext();
    this.delegate = new ReportConfig(this.appContext);
  }
  
  /**
   * Only the first call with a non-null context creates the instance; before that, a null context
   * returns null, and contexts given on later calls are ignored.
   */
  public static synchronized ReportManager getInstance(Context context)
  {
    if ((instance == null) && (context != null)) {
      instance = new ReportManager(context);
    }
    return instance;
  }
  
  public void setDelegate(ReportSink delegate)
  {
    this.delegate = delegate;
  }
  
  @Override
  public void sendData(ErrorCallback callback)
  {
    f.b(new SendDataTask(this, callback));
  }
  
  @Override
  public void sendImmediately(ErrorCallback callback)
  {
    this.delegate.sendImmediately(callback);
  }
  
  @Override
  public void onResume()
  {
    f.b(new OnResumeTask(this));
  }
  
  @Override
  public void onPause()
  {
    f.b(new OnPauseTask(this));
  }
  
  @Override
  public void flush()
  {
    f.c(new FlushTask(this));
  }
}
