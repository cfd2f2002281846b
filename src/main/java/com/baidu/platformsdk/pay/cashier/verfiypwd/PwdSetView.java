package com.baidu.platformsdk.pay.cashier.verfiypwd;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.listener.RebuildListener;
import com.baidu.platformsdk.pay.controller.PayCenterHost;

/**
 * The cashier's first page: it waits for the balance query, then either asks for a pay password
 * to be set (the user may skip) or gives way to the pay-mode page. A failed query shows the
 * error with a retry; an invalid login with a back button.
 */
public class PwdSetView extends PayCenterHost {

    private static final int PWD_MIN_LENGTH = 6;
    private static final int PWD_MAX_LENGTH = 16;

    private PwdSetListener pwdSetListener;
    private RebuildListener rebuildListener;
    private String userName;
    private String balanceText;
    private String savedPassword;
    private boolean showPassword = true;

    public PwdSetView(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        SetBaiduBeanPwdViewController page = new SetBaiduBeanPwdViewController(manager, this);
        page.setLandscape(true);
        return page;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        return new SetBaiduBeanPwdViewController(manager, this);
    }

    public void setOnPwdSetListener(PwdSetListener listener) {
        this.pwdSetListener = listener;
    }

    public void setOnReBuildPageListener(RebuildListener listener) {
        this.rebuildListener = listener;
    }

    @Override
    public void reloadData() {
        if (rebuildListener != null) {
            rebuildListener.onRebuild();
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountName() {
        return userName;
    }

    public void setBalanceText(String balanceText) {
        this.balanceText = balanceText;
    }

    /** The balance is known and no pay password is set: the page asks for one. */
    public void showSetPwdLayout() {
        showContent(balanceText);
    }

    public void showLoadFailed(String error) {
        showLoadFailed(error, true);
    }

    public void showInvalidPassport(String error) {
        showLoadFailed(error, false);
    }

    public boolean isPasswordLengthValid(String password) {
        return password.length() >= PWD_MIN_LENGTH && password.length() <= PWD_MAX_LENGTH;
    }

    public void submitPassword(String password) {
        if (pwdSetListener != null) {
            pwdSetListener.onSetBaiduBeanPwd(password);
        }
    }

    public void skip() {
        if (pwdSetListener != null) {
            pwdSetListener.onSkipSetPwd();
        }
    }

    /** Keeps the typed password and its visibility over a turn of the screen. */
    public void saveState(String password, boolean showPassword) {
        this.savedPassword = password;
        this.showPassword = showPassword;
    }

    public String getSavedPassword() {
        return savedPassword;
    }

    public boolean isShowPassword() {
        return showPassword;
    }
}
