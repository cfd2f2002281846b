/*
 * A single-line text view that steps through its adapter's lines on a main-thread timer:
 * setAdapter shows the first line, start posts the stepping task every INTERVAL milliseconds until
 * stop, and a tap on a clickable line passes its position and URL to the callback.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows its adapter's lines one after the other, a few seconds each; tapping a line that can be
 * tapped hands over its page.
 */
public class MarqueeTextView extends TextView {

    public interface OnClickTextCallback {
        void onClickText(int pos, String url);
    }

    private static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MarqueeAdapter adapter;
    private OnClickTextCallback callback;
    private int pos;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Stopping or an empty adapter ends the chain without reposting; only start begins it
            // again.
            if (!running || adapter == null || adapter.getSize() == 0) {
                return;
            }
            // Wraps back to the first line, e.g. with 3 lines pos goes 0, 1, 2, 0.
            pos = (pos + 1) % adapter.getSize();
            showLine();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position at or beyond the adapter's current size is ignored.
                if (adapter != null && callback != null && pos < adapter.getSize() && adapter.canClick(pos)) {
                    callback.onClickText(pos, adapter.getUrl(pos));
                }
            }
        });
    }

    public void setAdapter(MarqueeAdapter adapter) {
        this.adapter = adapter;
        pos = 0;
        showLine();
    }

    public void setOnClickTextCallback(OnClickTextCallback callback) {
        this.callback = callback;
    }

    private void showLine() {
        if (adapter != null && adapter.getSize() > 0) {
            setText(adapter.getContent(pos));
        }
    }

    public void start() {
        // Removing any pending step first keeps a single chain running, however often start is
        // called.
        stop();
        running = true;
        handler.postDelayed(next, INTERVAL);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(next);
    }
}
