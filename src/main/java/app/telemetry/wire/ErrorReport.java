/*
 * Builds an error record stamped with the creation time and marked legitimate, whose context is
 * either given text or a throwable's stack traces. As an ErrorCallback it attaches itself to the
 * named channel of an Envelope, creating that channel if it is absent.
 */
package app.telemetry.wire;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 错误报告
 */
public class ErrorReport extends ErrorRecord implements ErrorCallback {

    public ErrorReport() {
        this.setTs(System.currentTimeMillis());
        this.setSource(EnumConverter.LEGIT); // 默认合法
    }

    /**
     * 构造错误报告，其中报告体为指定文本
     */
    public ErrorReport(String context) {
        this();
        this.setContext(context);
    }

    /**
     * 构造错误报告，其中报告体为指定异常堆栈追踪
     */
    public ErrorReport(Throwable e) {
        this();
        this.setContext(stackTraceOf(e));
    }

    /**
     * 设置错误报告是否真实、有效
     */
    public ErrorReport setLegit(boolean legit) {
        // true maps to LEGIT and false to ALIEN.
        this.setSource(legit ? EnumConverter.LEGIT : EnumConverter.ALIEN);
        return this;
    }

    /**
     * 将异常堆栈追踪转换成文本
     */
    private String stackTraceOf(Throwable e) {
        // Stays null for a null throwable or when writing the trace fails, so the context is then
        // null.
        String trace = null;
        if (e != null) {
            try {
                Writer wr = new StringWriter();
                PrintWriter printer = new PrintWriter(wr);
                e.printStackTrace(printer);

                Throwable causedBy = e.getCause();
                // Each cause in the chain is printed after the top-level trace, from the nearest
                // cause to the deepest.
                while (causedBy != null) {
                    causedBy.printStackTrace(printer);
                    causedBy = causedBy.getCause();
                }

                trace = wr.toString();
                printer.close();
                wr.close();
            } catch (Exception out) {
                out.printStackTrace();
            }
        }
        return trace;
    }

    @Override
    public void onError(Envelope trace, String channelName) {
        ChannelItem channel = null;
        // The first channel whose name equals channelName is reused; otherwise a new one is
        // created and added to the envelope.
        if (trace.getChannelsSize() > 0) {
            // 查找对应channel
            for (ChannelItem chan : trace.getChannels()) {
                if (channelName.equals(chan.getName())) {
                    channel = chan;
                    break;
                }
            }
        }

        if (channel == null) {
            // 草创
            channel = new ChannelItem();
            channel.setName(channelName);
            trace.addToChannels(channel);
        }
        channel.addToErrors(this);
    }
}
