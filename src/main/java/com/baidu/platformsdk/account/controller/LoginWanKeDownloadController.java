/*
 * Manages a small download panel that shows a hint and an icon, in either a compact or a full
 * layout chosen by getView. startDownload swaps the hint for a percentage label and an animation
 * on animImage, then starts a DownloadHandler that reposts a message every 200 ms. The handler
 * holds the controller only through a WeakReference and, once its progress reaches 1, stops
 * reposting and calls showDownloadSuccess. updateLayout resets the panel to its idle hint state,
 * so getView also undoes any download visuals in progress.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class LoginWanKeDownloadController {
    private final ViewController viewController;
    
    private final boolean wkMode;
    private View rootView;
    private TextView hintText;
    private TextView progressText;
    private FrameLayout hintLayout;
    private ImageView wkIcon;
    private ImageView animImage;
	/**
	 * The handler for the current download. startDownload replaces it, after clearing the old
	 * one's pending messages.
	 */
	private DownloadHandler downloadHandler;
    
    //下载动画
    private AnimationDrawable animDrawable;
    private Animation downloadAnim;
    
    public LoginWanKeDownloadController(ViewController viewController, boolean wkMode) {
        this.viewController = viewController;
        
        this.wkMode = wkMode;
        
        // Built in the compact layout at first; getView later switches layouts without inflating
        // again.
        initViews(false);
    }
    
    private void initViews(boolean fullMode) {
        Context context = viewController.getContext();
        
        rootView = LayoutInflater.from(context).inflate(
        		ResourceHelper.getLayoutId(context, "bdp_controller_account_login_wanke_download"), null);
        
        hintText = (TextView)rootView.findViewById(ResourceHelper.getId(context, "tv_hint"));
        progressText = (TextView)rootView.findViewById(ResourceHelper.getId(context, "tv_progress"));
        hintLayout = (FrameLayout)rootView.findViewById(ResourceHelper.getId(context, "fl_hint"));
        wkIcon = (ImageView)rootView.findViewById(ResourceHelper.getId(context, "iv_wk_ic"));
        animImage = (ImageView)rootView.findViewById(ResourceHelper.getId(context, "iv_anim"));

        updateLayout(fullMode);
    }

    /**
     * Resets the panel to idle: percentage and animation hidden, hint shown. Full mode hides the
     * hint frame and sizes the icon to 72 dp square, while compact mode keeps the frame and uses
     * 65 dp.
     */
    private void updateLayout(boolean fullMode) {
        progressText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        if (viewController != null) {
        	hintText.setText(ResourceHelper.getStringId(viewController.getContext(), "bdp_login_wk_download_hint"));
        }
        animImage.setVisibility(View.GONE);

        if (fullMode) {
            hintLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = wkIcon.getLayoutParams();
            if (viewController != null) {
	            params.width = params.height = DimensionUtils.dpToPx(viewController.getContext(), 72);
            }
            wkIcon.setLayoutParams(params);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = wkIcon.getLayoutParams();
            if (viewController != null) {
	            params.height = params.width = DimensionUtils.dpToPx(viewController.getContext(), 65);
            }
            wkIcon.setLayoutParams(params);
        }
    }
    
    
    private void setProgressText(String text) {
        if (progressText != null) {
            progressText.setText(text);
        }
    }

    /**
     * Replaces the hint with the success message, hides the percentage, and swaps the running
     * animation for the success drawable. That last step runs only when an animation was prepared.
     */
    private void showDownloadSuccess() {
        if (hintText != null && viewController != null) {
            hintText.setText(ResourceHelper.getStringId(viewController.getContext(), "bdp_account_download_succeed"));
            hintText.setVisibility(View.VISIBLE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }

        if (animImage != null & downloadAnim != null && viewController != null) {
            animImage.clearAnimation();
            animImage.setBackgroundResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_login_wk_download_ok"));
        }
    }

    /**
     * The visual part runs only when the views and controller exist, but the handler is started in
     * every case.
     */
    public void startDownload() {
        if (progressText != null && viewController != null && animImage != null) {
            progressText.setText("0%");
            progressText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            animImage.setVisibility(View.VISIBLE);

            prepareAnimation();
            animImage.startAnimation(downloadAnim);
        }

        
    	// Clearing the previous handler's queue keeps two message chains from ticking at once.
    	if (downloadHandler != null) {
    		downloadHandler.removeCallbacksAndMessages(null);
    	}
    	
        // The first tick comes 200 ms later. The handler binds to the calling thread's Looper, so
        // this method must be called on a thread that has one, such as the main thread.
        downloadHandler = new DownloadHandler(this);
        downloadHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Loaded once and reused on later downloads; the linear interpolator gives the animation a
     * constant speed.
     */
    private void prepareAnimation() {
        if (downloadAnim == null) {
            downloadAnim = AnimationUtils.loadAnimation(viewController.getContext(), 
            		ResourceHelper.getAnimId(viewController.getContext(), "download_wk_anim"));
            LinearInterpolator lir = new LinearInterpolator();
            downloadAnim.setInterpolator(lir);
        }
    }

    public View getView(boolean fullMode) {
        if (rootView == null) {
            initViews(fullMode);
        } else {
            updateLayout(fullMode);
        }
        return rootView;
    }

    /**
     * A static handler with a WeakReference keeps queued messages from holding the controller in
     * memory. Once the controller is collected, the next message returns without reposting, which
     * ends the chain.
     */
    private static class DownloadHandler extends Handler {    
        private double progress;
        private final WeakReference<LoginWanKeDownloadController> controllerRef;
        
        public DownloadHandler(LoginWanKeDownloadController controller) {
        	controllerRef = new WeakReference<LoginWanKeDownloadController>(controller);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (controllerRef == null) {
            	return;
            }
            
            if (controllerRef.get() == null) {
            	return;
            }
            
            // Posts the next tick before doing any work, so ticks continue every 200 ms until the
            // success branch removes them.
            sendEmptyMessageDelayed(1, 200);
            
            LoginWanKeDownloadController controller = controllerRef.get();
            if (controller.viewController != null) {
                boolean isVertical = !(controller.viewController instanceof LoginBaiduViewNewControllerFt);
            }
            if (progress >= 1) {
            	// Also removes the message just posted above, so after success no further ticks
            	// run.
            	this.removeCallbacksAndMessages(null);
            	controller.showDownloadSuccess();
            }
        }
    }
}
