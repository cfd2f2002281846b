/*
 * Provides a base pay-center dialog that builds its content through subclass hooks and resizes its
 * window on every show. The first show() runs onCreate, which gets the view from createView, lets
 * onInitView adjust it, and installs it with a rounded background and vertical centering. It also
 * blocks cancelling. After each show, applyWidth picks a width from the current orientation, or a
 * fixed 278dp when isFixedWidth returns true.
 */
package com.baidu.platformsdk.pay.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DeviceInfoUtil;

public abstract class PayBaseDialog extends Dialog implements View.OnClickListener {
	protected Context context;
	protected Handler handler;

	public PayBaseDialog(Context context) {
		super(context, ResourceHelper.getStyle(context, "bdp_dialog_style"));
		this.context = context;
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Bound to the main looper, so work posted here runs on the UI thread whatever thread
		// posts it.
		handler = new Handler(context.getMainLooper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContent();
	}

	private void setupContent() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = createView(inflater);
		onInitView(view);
		setContentView(view);
		// 得以调节dialog的大小
        getWindow().setBackgroundDrawable(
                context.getResources().getDrawable(
                        ResourceHelper.getDrawable(context,
                                "bdp_bg_white_round")));
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		// With cancelling off, back and outside touches no longer cancel the dialog on their own,
		// so onBackPressed has to dismiss it.
		setCancelable(false);
	}

	@Override
	public void show() {
	    super.show();
	    // The size is applied after super.show(), which runs onCreate on the first call, so the
	    // content is already installed; it is recomputed on each show to follow rotation.
	    applyWidth();
	}

    /**
     * 根据屏幕方向调整dialog的宽度。若{@link #isFixedWidth()}返回true，则使用固定宽度。
     *
     * @return 屏幕方向
     */
    public int applyWidth() {
        int orientation = DeviceInfoUtil.getOrientation(context);
        int padding = DeviceInfoUtil.dp2px(context, 11F);
        int width = 0;
        if (orientation == 1) {
            // Example: if 11dp converts to 33px and the screen height is 1080px, the width is
            // (1080 - 66) * 1.15 = 1166.1, cast down to 1166.
            width = (int)((DeviceInfoUtil.getScreenHeight(context) - padding * 2) * 1.15f);
        } else if (orientation == 0) {
            width = DeviceInfoUtil.getScreenWidth(context) - padding * 2;
        }
        // The fixed 278dp replaces the computed width, but the orientation is still returned.
        if (isFixedWidth()) {
            getWindow().setLayout(DeviceInfoUtil.dp2px(context, 278F),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        }
        return orientation;
    }

	@Override
	public void onClick(View v) {
	}

	/**
	 * 是否是固定宽度。
	 */
	protected abstract boolean isFixedWidth();

	protected void onInitView(View dialogView) {
	}

	protected abstract View createView(LayoutInflater inflater);

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The base call only cancels a cancellable dialog, and setupContent turned cancelling off,
		// so this dismiss is what closes it.
		dismiss();
	}
}
