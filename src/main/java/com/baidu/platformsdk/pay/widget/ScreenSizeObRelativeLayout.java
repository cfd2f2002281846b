package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells when the soft keyboard opens or closes in portrait, seen as the layout's height shrinking
 * or growing back by more than a quarter of the screen.
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {

    public interface OnPortraitInputSoftModeListener {
        void onInputModeOpen(boolean isOpen);
    }

    private OnPortraitInputSoftModeListener listener;

    public ScreenSizeObRelativeLayout(Context context) {
        super(context);
    }

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputSoftModeListener(OnPortraitInputSoftModeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int limit = getResources().getDisplayMetrics().heightPixels / 4;
        if (listener != null && oldh != 0 && w == oldw && Math.abs(h - oldh) > limit) {
            listener.onInputModeOpen(h < oldh);
        }
    }
}
