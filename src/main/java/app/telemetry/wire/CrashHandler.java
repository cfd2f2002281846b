/*
 * Replaces the process-wide default uncaught-exception handler with itself when constructed,
 * keeping the previous one. An uncaught throwable goes first to the listener given to setReporter,
 * then to the kept handler.
 */
package app.telemetry.wire;

import com.umeng.analytics.AnalyticsConfig;

/**
 * 拦截未捕获的异常，并交给监听器记录。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /*
     * 原先的默认异常处理器
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private ExceptionListener reporter;

    public CrashHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setReporter(ExceptionListener reporter) {
        this.reporter = reporter;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        report(e);
        // Delegation is skipped when no handler was kept or when the kept one is the current
        // default.
        if (defaultHandler != null && defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * 报告错误
     */
    private void report(Throwable exception) {
        // With CATCH_EXCEPTION off, the listener is still called, but with null instead of the
        // throwable.
        if (AnalyticsConfig.CATCH_EXCEPTION) {
            reporter.onError(exception);
        } else {
            reporter.onError(null);
        }
    }
}
