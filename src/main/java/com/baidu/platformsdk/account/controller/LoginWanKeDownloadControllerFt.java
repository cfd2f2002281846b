/*
 * Shows a panel that downloads an app package from a configured URL, reports its progress and then
 * offers to install it. A click on the panel either starts the download or, once the label reads
 * install, launches the installer for the saved file. While the download runs, a Handler polls the
 * shared DownloadInfo every 200 ms to update a percentage and a spinning icon. A weakly held
 * callback switches the panel to install on success, or back to download with a toast on failure;
 * reset stops both the download and the polling.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.download.DownloadInfo;
import com.baidu.platformsdk.account.download.LoginDownloadManager;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Hashtable;

public class LoginWanKeDownloadControllerFt {

    /**
     * Holds the current polling loop; each startProgress replaces it after clearing the old one's
     * queue, so only one loop ticks at a time.
     */
    private DownloadHandler downloadHandler;
    private final boolean useDkLayout;
    private final ViewController viewController;

    private TextView progressText;
    private TextView hintText;
    private FrameLayout hintLayout;

    private ImageView wkIcon;
    private ImageView animView;


    private AnimationDrawable animationDrawable;
    private Animation rotateAnimation;
    private FrameLayout downloadLayout;
    private TextView actionText;
    private TextView downloadingText;
    /**
     * Created fresh for each download and handed to the download manager, which fills in its
     * lengths; getProgress reads the same object to compute the ratio.
     */
    private DownloadInfo downloadTask;
    private LoginDownloadManager loginDownloadManager;
    private View rootView;


    public LoginWanKeDownloadControllerFt(ViewController viewController,boolean useDkLayout) {
        this.viewController = viewController;
        this.useDkLayout = useDkLayout;
        initViews(false);
    }

    /**
     * The constructor already calls this, so rootView exists from then on and getView only re-runs
     * setupViews on the same views.
     */
    private void initViews(boolean finshinstall) {
        Context context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context,"bdp_controller_account_login_wanke_download_ft"),null);

        hintText = (TextView)rootView.findViewById(ResourceHelper.getId(context,"tv_hint"));
        progressText = (TextView)rootView.findViewById(ResourceHelper.getId(context,"tv_progress"));
        hintLayout = (FrameLayout)rootView.findViewById(ResourceHelper.getId(context,"fl_hint"));
        wkIcon = (ImageView)rootView.findViewById(ResourceHelper.getId(context,"iv_wk_ic"));
        animView = (ImageView)rootView.findViewById(ResourceHelper.getId(context,"iv_anim"));
        downloadLayout = (FrameLayout)rootView.findViewById(ResourceHelper.getId(context,"ll_download"));
        actionText = (TextView)rootView.findViewById(ResourceHelper.getId(context,"tv_download"));
        downloadingText = (TextView)rootView.findViewById(ResourceHelper.getId(context,"tv_downloading"));
        setupViews(finshinstall);
    }

    /**
     * Resets the panel to its idle look each time it is shown; finshinstall picks whether the
     * button offers install or download.
     */
    private void setupViews(boolean finshinstall) {
        progressText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        if (viewController != null) {
            hintText.setText(ResourceHelper.getStringId(viewController.getContext(), "bdp_login_wk_download_hint"));
        }

        animView.setVisibility(View.GONE);
        if(finshinstall) {
            hintLayout.setVisibility(View.GONE);
            showInstallButton();
        }else{
            hintLayout.setVisibility(View.VISIBLE);
            showDownloadButton();
        }

        // setOnClickListener replaces the previous listener, so repeated setupViews calls leave
        // exactly one listener on the panel.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionText == null || viewController == null) {
                    return;
                }
                // The button's label is the state: showInstallButton and showDownloadButton set
                // it, and comparing it to the install string chooses the branch below.
                String string = (String) actionText.getText();
                if(
                    TextUtils.equals(
                        viewController.getContext().getResources().getString(ResourceHelper.getStringId(viewController.getContext(), "bdp_login_wanke_install")), string
                        )
                ){
                    // Install is attempted only when the saved package is on disk; the install
                    // statistics are recorded either way.
                    if(fileExists(LoginDownloadManager.getWkSavePath())) {
                        ApkUtil.install(viewController.getContext(), LoginDownloadManager.getWkSavePath());
                    }
                    Hashtable<String, String> arg = new Hashtable<String, String>();
                    arg.put("actionname", "login_kk_install_begin");
                    BiRecorder.record("sdkvdetail", arg);
                    //统计log
                    StatRecorder.getInstance(viewController.getActivity()).record("login_kk_install_begin");
                }else {

                    //启动下载
                    startDownload();

                    Hashtable<String, String> arg = new Hashtable<String, String>();
                    arg.put("actionname", "login_kk_install_click");
                    BiRecorder.record("sdkvdetail", arg);

                    //统计log
                    StatRecorder.getInstance(viewController.getActivity()).record("login_kk_install_click");
                }
            }
        });
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // The URL must be non-empty after trimming and end in ".apk"; otherwise the user gets a
        // toast and no download starts.
        String downloadUrl = ConstantSetting.getInstance().getWankeDownloadUrl().trim();
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.endsWith(".apk")) {
            if (viewController == null) {
                return;
            }
            ToastUtils.showToast(viewController.getContext(), "玩刻下载地址为空,或者格式不符合!");
            return;
        }

        if (viewController == null) {
            return;
        }
        // Disabling the panel here keeps a second click from starting a parallel download while
        // this one runs.
        showDownloading();

        downloadTask = new DownloadInfo();
        loginDownloadManager = new LoginDownloadManager(viewController.getContext(), downloadTask);
        loginDownloadManager.startWkDownload(downloadUrl, new DownloadCallback(this, DownloadCallback.WKTYPE));
        // Polling starts right after the download is handed off, so the first tick reads a task
        // whose length may still be zero and shows 0%.
        startProgress();
    }

    /**
     * Swaps the action label for the downloading label; the click listener is not consulted again
     * until a button method re-enables the panel.
     */
    private void showDownloading() {
        if (actionText == null || downloadingText == null || viewController == null) {
            return;
        }
        actionText.setVisibility(View.GONE);
        downloadingText.setVisibility(View.VISIBLE);
        downloadLayout.setEnabled(false);
    }

    public void stopDownload(){
        if(loginDownloadManager != null){
            loginDownloadManager.stopDownload();
        }
    }
    private Boolean fileExists(String filepath){
        File file = new File(filepath);
        return file.exists();
    }
    private void setProgressText(String progress){
        if(progressText != null){
            progressText.setText(progress);
        }
    }
    /**
     * Replaces the spinner with a done icon, but only when a rotation was loaded, which means
     * startProgress ran before.
     */
    private void showDownloadSuccess(){
        if(hintText != null && viewController != null){
            hintText.setText(ResourceHelper.getStringId(viewController.getContext(),"bdp_account_download_succeed"));
            hintText.setVisibility(View.VISIBLE);
        }
        if(progressText != null){
            progressText.setVisibility(View.GONE);
        }
        if(animView != null & rotateAnimation != null){
            if(viewController != null){
                animView.clearAnimation();
                animView.setBackgroundResource(ResourceHelper.getDrawableId(viewController.getContext(),"bdp_login_wk_download_ok"));
            }
        }
    }
    /**
     * Loads the rotation once and reuses it; the linear interpolator makes the icon spin at a
     * constant speed with no easing at each cycle.
     */
    private void ensureRotateAnimation(){
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(viewController.getContext(), ResourceHelper.getAnimId(viewController.getContext(), "download_wk_anim"));
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(linearInterpolator);
        }
    }
    /**
     * Hint goes INVISIBLE rather than GONE, so it still takes its space and the layout does not
     * shift while the percentage shows.
     */
    public  void startProgress(){
        if(progressText != null && viewController != null && animView != null){
            progressText.setText("0%");
            progressText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            animView.setVisibility(View.VISIBLE);
            ensureRotateAnimation();
            animView.startAnimation(rotateAnimation);
        }
        // Dropping pending messages of the old handler stops its loop before a new one starts;
        // without this, two loops would update the text together.
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }
        downloadHandler = new DownloadHandler(this);
        // The first tick fires after 200 ms, and each tick schedules the next.
        downloadHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * 显示按钮
     */
    private  void showInstallButton(){
        if(actionText == null || viewController == null || downloadingText == null){
            return;
        }
        actionText.setText(ResourceHelper.getStringId(viewController.getContext(),"bdp_login_wanke_install"));
        actionText.setVisibility(View.VISIBLE);
        downloadingText.setVisibility(View.GONE);

        downloadLayout.setEnabled(true);
    }

    /**
     * Returns completed divided by total as a fraction, e.g. 512 of 2048 bytes gives 0.25. A
     * missing task or a total of zero or less returns 0, which also avoids dividing by zero.
     */
    public double getProgress(){
        if(downloadTask != null && downloadTask.getContentLen() > 0){
            long totalLen = downloadTask.getContentLen();
            long completedLen = downloadTask.getCompletedLen();
            float progress = (float)completedLen/(float)totalLen;
            return progress;
        }
        return 0;
    }
    private void showDownloadButton(){
        if(actionText == null || viewController == null || downloadingText == null){
            return;
        }
        actionText.setText(ResourceHelper.getStringId(viewController.getContext(),"bdp_login_wanke_download"));
        actionText.setVisibility(View.VISIBLE);
        downloadingText.setVisibility(View.GONE);

        downloadLayout.setEnabled(true);
    }


    /**
     * Same as getView; the boxed argument is unboxed on the call, so a null value throws.
     */
    public View createView(Boolean finshinstall) {
        return getView(finshinstall);
    }

    /**
     * Leaving the page stops the download and its progress ticks.
     */
    public void reset() {
        stopDownload();
        // Clearing the queue ends the 200 ms polling loop, which would otherwise keep rescheduling
        // itself.
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Inflates on first use, otherwise re-applies setupViews on the existing views, so callers
     * always get the same rootView.
     */
    public View getView(boolean finshinstall) {
        if (rootView == null) {
            initViews(finshinstall);
        }else{
            setupViews(finshinstall);
        }
        return rootView;
    }

    /**
     * Receives the download result; the weak reference lets the controller be collected while a
     * download is still running, in which case the result is dropped.
     */
    private static class DownloadCallback implements IPayCallback {

        private final WeakReference<LoginWanKeDownloadControllerFt> ftRef;

        /**
         * Only WKTYPE triggers any panel change; the PLUGINGTYPE branches do nothing.
         */
        public static final int PLUGINGTYPE = 1;
        public static final int WKTYPE = 0;
        private final int type;

        public DownloadCallback(LoginWanKeDownloadControllerFt ft, int type) {
            this.ftRef = new WeakReference<LoginWanKeDownloadControllerFt>(ft);
            this.type = type;
        }

        @Override
        public void onCallback(int resultCode, String s) {
            if (ftRef == null) {
                return;
            }
            if (ftRef.get() == null) {
                return;
            }
            LoginWanKeDownloadControllerFt myFt = ftRef.get();

            // Result code 0 means success: the panel switches to install, whose click launches the
            // saved package.
            if (resultCode == 0) {
                if(type == WKTYPE){
                    myFt.showInstallButton();
                }else if(type == PLUGINGTYPE){

                }
                return;
            }
            // On any other code the polling stops and the download button returns, so the user can
            // retry; the message s is shown as a toast.
            if(type == WKTYPE){
                if (myFt.downloadHandler != null) {
                    myFt.downloadHandler.removeCallbacksAndMessages(null);
                }
                myFt.showDownloadButton();
            }else if(type == PLUGINGTYPE){

            }
            if (myFt.viewController != null) {
                ToastUtils.showToast(myFt.viewController.getContext(), s);
            }
        }
    }

    /**
     * Drives the progress display by posting message 1 to itself every 200 ms until the download
     * finishes, the queue is cleared or the controller is collected.
     */
    private static class DownloadHandler extends Handler{

        private final WeakReference<LoginWanKeDownloadControllerFt> ftRef;
        /**
         * Keeps the last read fraction between ticks; it stays 0 when the controller is not a
         * LoginBaiduViewNewControllerFt, since then no reading happens.
         */
        private double progress;

        public DownloadHandler(LoginWanKeDownloadControllerFt ft) {
            this.ftRef = new WeakReference<LoginWanKeDownloadControllerFt>(ft);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ftRef == null) {
                return;
            }
            if (ftRef.get() == null) {
                return;
            }
            // The next tick is scheduled before this one is handled, so the loop survives any
            // branch below; the removal in the finished case cancels this very message.
            sendEmptyMessageDelayed(1, 200);
            LoginWanKeDownloadControllerFt myFt = ftRef.get();
            // Progress is read and shown only when the view controller is a
            // LoginBaiduViewNewControllerFt; otherwise this tick just waits for the next one.
            if (myFt.viewController == null || !(myFt.viewController instanceof LoginBaiduViewNewControllerFt)) {

            }else {

                progress = myFt.getProgress();
                // The "0%" pattern multiplies by 100 and rounds to a whole percent, e.g. 0.256
                // becomes "26%".
                DecimalFormat df = new DecimalFormat("0%");
                String progressText = df.format(progress);
                myFt.setProgressText(progressText);
            }
            // A fraction of 1 or more means all bytes arrived: the success look is shown and every
            // pending tick is removed, ending the loop.
            if(progress >= 1){
                myFt.showDownloadSuccess();
                this.removeCallbacksAndMessages(null);
            }
        }
    }
}
