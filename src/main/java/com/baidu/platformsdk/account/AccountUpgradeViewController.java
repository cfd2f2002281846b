/*
 * Hosts the guest account upgrade screen: a header (title, icon, back, close and a create-account
 * button) above a container that shows one child page at a time. onInitView builds all seven child
 * controllers and passes each this object as parent and as UpgradeResultListener. It then picks
 * the first page from server config, using the views that onCreateView looked up. The switch
 * methods swap the container's child and set isCanBack, while onBackPressed and registNewAccount
 * choose pages from further config values. Child pages report back through onCallback, which
 * finishes with a result on success, offers an account switch on codes 80011 and 80012, and
 * otherwise shows a toast.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WelcomeGuestBindSuccessUtils;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.AccountDialog;

import java.util.Hashtable;

public class AccountUpgradeViewController extends ViewController implements UpgradeResultListener {

    private ImageView imgClose;

    private ImageView img_top;

    private TextView txtCreateAccount;

    //标题
    private TextView txtTitle;

    private ImageView imgBack;

    //登录界面
    private LinearLayout linView;

    private UpgradeByBaiduAccountViewController upgradeByBaiduAccountViewController;

    private UpgradeByBridetraAccountViewController upgradeByBridetraAccountViewController;

    private UpgradeByRegisterBridetraPhoneViewController upgradeByRegisterBridetraPhoneViewController;

    private UpgradeByuRegisterBridetraUsernameViewController upgradeByuRegisterBridetraUsernameViewController;

    private UpgradeByRegBaiduPhoneController upgradeByRegBaiduPhoneController;

    private UpgradeByBridetraPhoneViewController upgradeByBridetraPhoneViewController;

    private UpgradeByBaiduPhoneViewController upgradeByBaiduPhoneViewController;

    //登录类型 0:baidu, 1:bridetra, 4:duoku手机

    private boolean login_type_flag_visible = false;
    /**
     * Page last set by a login switch method: 0 Baidu account, 1 Bridetra account, 4 Bridetra phone.
     * Registration pages never change it, so it keeps naming the last login page.
     */
    private int current_login_type = 0;

    /**
     * True only while a registration page is shown; onBackPressed handles the press only then and
     * otherwise returns false, leaving the press unhandled.
     */
    private boolean isCanBack;

    /**
     * Set by the constructor. onCallback reads it, and only the value 3 changes the success
     * message.
     */
    private int upgrade_from = 1;

    private boolean regist_flag = true;

    public AccountUpgradeViewController(ViewControllerManager viewControllerManager, int upgrade_from) {
        super(viewControllerManager);
        this.upgrade_from = upgrade_from;
    }

    @Override
    protected View onCreateView(Activity activity) {

        View v = LayoutInflater.from(activity).inflate(
                ResourceHelper.getLayout(activity, "bdp_view_controller_account_upgrade"), null);
        // Each id is resolved by resource name at runtime through ResourceHelper, so the layout
        // must contain views under exactly these names or the later setters get null.
        imgBack = (ImageView) v.findViewById(ResourceHelper.getId(activity, "imgBack"));

        txtTitle = (TextView) v.findViewById(ResourceHelper.getId(activity, "txtTitle"));

        img_top = (ImageView) v.findViewById(ResourceHelper.getId(activity, "img_top"));

        imgClose = (ImageView) v.findViewById(ResourceHelper.getId(activity, "imgClose"));

        linView = (LinearLayout) v.findViewById(ResourceHelper.getId(activity, "linView"));

        txtCreateAccount = (TextView) v.findViewById(ResourceHelper.getId(activity, "txtCreateAccount"));

        return v;
    }

    @Override
    protected void onResume(boolean firstTime, Bundle args) {
        // onScreenOrientationChanged runs only on the first resume; later resumes leave the views
        // as they are.
        if (firstTime) {
            onScreenOrientationChanged();
        }
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // All seven children are built once and reused, so a page switch only re-attaches an
        // existing view. Only the Baidu account page gets true as the second argument; the other
        // six get false.
        upgradeByBaiduAccountViewController = new UpgradeByBaiduAccountViewController(this, true, this);

        upgradeByBridetraAccountViewController = new UpgradeByBridetraAccountViewController(this, false, this);

        upgradeByRegisterBridetraPhoneViewController = new UpgradeByRegisterBridetraPhoneViewController(this, false, this);

        upgradeByBaiduPhoneViewController = new UpgradeByBaiduPhoneViewController(this, false, this);

        upgradeByuRegisterBridetraUsernameViewController = new UpgradeByuRegisterBridetraUsernameViewController(this, false, this);

        upgradeByBridetraPhoneViewController = new UpgradeByBridetraPhoneViewController(this, false, this);

        upgradeByRegBaiduPhoneController = new UpgradeByRegBaiduPhoneController(this, false, this);

        // Cleared before the config picks the first page. With an empty config, or a value such as
        // "2" that no case handles, the container stays empty and current_login_type keeps 0 or
        // the parsed number. For "2" that is 2, so initRegisterAccount shows the create-account
        // button because the type is not 0.
        linView.removeAllViews();
        //首次进入以服务器配置为准
        String login_type_config = ConstantSetting.getInstance().getUpgradeLoginType();
        // Server value 0 opens the Bridetra phone page and 1 opens the Baidu page. The switch method
        // then overwrites current_login_type, so 0 becomes 4 and 1 becomes 0. A non-numeric value
        // makes Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(login_type_config)) {
            current_login_type = Integer.parseInt(login_type_config);
            switch (current_login_type) {
                case 0:
                    switchToBridetraPhoneLogin();
                    break;
                case 1:
                    switchToBaiduLogin();
                    break;
                default:
                    break;
            }
        }
        // The back arrow is visible only on registration pages, where onBackPressed picks the
        // login page to return to.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagCodes.toTag(95));
                onBackPressed();
            }
        });
        // Close ends the whole activity, whichever page is shown.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagCodes.toTag(96));
                finishActivityFromController();
            }
        });
        //显示新用户按钮
        initRegisterAccount();
    }

    @Override
    public boolean onBackPressed() {
        if (isCanBack) {
            if (txtCreateAccount != null) {
                regist_flag = true;
                // This label stays only when the back value is 1. switchToBaiduLogin and
                // switchToBridetraPhoneLogin overwrite it with their own label.
                txtCreateAccount.setText(ResourceHelper.getString(getActivity(), "bdp_account_fast_play"));
            }
            // Registration pages hide the close button, so it is restored before a login page
            // comes back.
            imgClose.setVisibility(View.VISIBLE);
            // The back target uses its own server value and codes: 0 Baidu, 1 Bridetra, 3 and 4 Bridetra
            // phone. If it is empty, the registration page stays and isCanBack stays true, but the
            // press still counts as handled.
            String login_type_config = ConstantSetting.getInstance().getBackLoginType();
            if (!TextUtils.isEmpty(login_type_config)) {
                // Assigned before the switch. A back value with no case, such as 2, leaves
                // current_login_type at 2 while the registration page stays on screen, and the
                // create-account button then leads to the Baidu page.
                current_login_type = Integer.parseInt(login_type_config);
                switch (current_login_type) {
                    case 0:
                        switchToBaiduLogin();
                        break;
                    case 1:
                        switchToBridetraLogin();
                        break;
                    case 3:
                        switchToBaiduPhoneLogin();
                        break;
                    case 4:
                        switchToBridetraPhoneLogin();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
        return false;
    }

    //切换到百度登陆
    private void switchToBaiduLogin() {
        // 隐藏软键盘
        getViewControllerManager().hideSoftInput();
        // Every login switch sets isCanBack false and hides the back arrow, so a back press from a
        // login page goes unhandled here.
        isCanBack = false;
        txtTitle.setText(ResourceHelper.getString(getContext(), "bdp_account_bind_bd_account"));
        img_top.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_baidu"));
        imgBack.setVisibility(View.INVISIBLE);
        // The child views are reused, and Android's addView throws IllegalStateException for a
        // view that still has a parent. Removing first also keeps exactly one page in the
        // container.
        linView.removeAllViews();
        linView.addView(upgradeByBaiduAccountViewController.getView());
        // Type 0 makes the next create-account click open the Bridetra phone page.
        current_login_type = 0;
        // The button's label names the page it leads to from here.
        txtCreateAccount.setText(ResourceHelper.getString(getActivity(), "bdp_account_bind_dk_phone"));
        // Each switch records the page both to BiRecorder, as an actionname entry under
        // sdkvdetail, and to StatRecorder.
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("actionname", "guest_up_baidu");
        BiRecorder.record("sdkvdetail", hashtable);
        StatRecorder.getInstance(getActivity()).record("guest_up_baidu");
    }

    //切换到多酷登陆
    private void switchToBridetraLogin() {
        // 隐藏软键盘
        getViewControllerManager().hideSoftInput();
        // Unlike the other login switches, this one leaves the create-account label unchanged and
        // sends no BiRecorder event.
        isCanBack = false;
        txtTitle.setText(ResourceHelper.getString(getContext(), "bdp_account_bind_dk_account"));
        img_top.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByBridetraAccountViewController.getView());
        // Type 1 is not 0, so the create-account button leads to the Baidu page from here.
        current_login_type = 1;
        StatRecorder.getInstance(getActivity()).record("guest_up_bridetra");
    }

    //切换到手机登陆
    private void switchToBridetraPhoneLogin() {
        // 隐藏软键盘
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceHelper.getString(getContext(), "bdp_account_bind_dk_phone"));
        img_top.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByBridetraPhoneViewController.getView());
        // Type 4 makes the next create-account click open the Baidu page.
        current_login_type = 4;
        // The label names the Baidu page, which is the button's target from here.
        txtCreateAccount.setText(ResourceHelper.getString(getActivity(), "bdp_account_bind_bd_account"));
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("actionname", "guest_up_duokuphone");
        BiRecorder.record("sdkvdetail", hashtable);
        StatRecorder.getInstance(getActivity()).record("guest_up_duokuphone");
    }

    //切换到百度手机号登陆
    private void switchToBaiduPhoneLogin() {
        // This has no page of its own. Back value 3 lands on the Bridetra phone page, and
        // current_login_type becomes 4.
        switchToBridetraPhoneLogin();
    }

    //切换到百度手机号注册
    private void switchToRegBaiduByPhone() {
        // 隐藏软键盘
        getViewControllerManager().hideSoftInput();
        // Registration pages set isCanBack true, show the back arrow and hide close. onBackPressed
        // then restores close and picks a login page from the back config.
        isCanBack = true;
        txtTitle.setText(ResourceHelper.getString(getContext(), "bdp_account_reg_by_phone_baidu"));
        img_top.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_baidu"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        // Reuses the registration child built in onInitView, so anything it still holds from an
        // earlier visit is shown again.
        linView.addView(upgradeByRegBaiduPhoneController.getView());
        StatRecorder.getInstance(getActivity()).record("guest_reg_baiduphone");
    }

    //切换到多酷手机号注册
    private void switchToRegBridetraByPhone() {
        // 隐藏软键盘
        getViewControllerManager().hideSoftInput();
        isCanBack = true;
        txtTitle.setText(ResourceHelper.getString(getContext(), "bdp_account_reg_by_phone_dk"));
        img_top.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByRegisterBridetraPhoneViewController.getView());
        StatRecorder.getInstance(getActivity()).record("guest_reg_duokuphone");
    }

    //切换到多酷用户名注册
    private void switchToRegBridetraByUsername() {
        // 隐藏软键盘
        getViewControllerManager().hideSoftInput();
        isCanBack = true;
        txtTitle.setText(ResourceHelper.getString(getContext(), "bdp_account_reg_by_username_dk"));
        img_top.setImageResource(ResourceHelper.getDrawable(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByuRegisterBridetraUsernameViewController.getView());
        StatRecorder.getInstance(getActivity()).record("guest_up_bridetra");
    }

    /**
     * 注册新的账户
     */
    public void registNewAccount() {

        // Public so that child pages can open registration. Config 0 opens Bridetra username, 1 Baidu
        // phone and 2 Bridetra phone. Empty or other values do nothing, and non-numeric values throw
        // NumberFormatException.
        String registType = ConstantSetting.getInstance().getRegisterType();
        if (TextUtils.isEmpty(registType)) {
            return;
        }
        switch (Integer.parseInt(registType)) {
            case 0:
                switchToRegBridetraByUsername();
                break;
            case 1:
                switchToRegBaiduByPhone();
                break;
            case 2:
                switchToRegBridetraByPhone();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化新用户按钮
     */
    private void initRegisterAccount() {
        // Read once during init. Visibility is decided only here, from the type chosen by the
        // first-page config, and no switch method changes it later.
        String isSupportRegisterAccount = ConstantSetting.getInstance().getRegisterAccountSwitch();

        //百度登录时按服务端配置显示新用户按钮，其他登录类型始终显示
        if (current_login_type == 0) {
            // Only the exact string "1" shows the button on the Baidu page; null, empty or any
            // other value hides it.
            if (!TextUtils.isEmpty(isSupportRegisterAccount) && TextUtils.equals(isSupportRegisterAccount, "1")) {
                txtCreateAccount.setVisibility(View.VISIBLE);
            } else {
                txtCreateAccount.setVisibility(View.GONE);
            }
        } else {
            // Example: config "0" opens the Bridetra phone page, giving type 4, so the button
            // shows whatever the switch value is.
            txtCreateAccount.setVisibility(View.VISIBLE);
        }

        txtCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles between the Baidu page and the Bridetra phone page. Any type
                // other than 0, including 1 from the Bridetra account page, leads to Baidu. From a
                // registration page it uses the last login page.
                if (current_login_type == 0) {
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    hashtable.put("actionname", "switch_bridetra_guest_click");
                    BiRecorder.record("sdkvdetail", hashtable);
                    StatRecorder.getInstance(getActivity()).record("switch_bridetra_guest_click");
                    switchToBridetraPhoneLogin();
                } else {
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    hashtable.put("actionname", "switch_baidu_guest_click");
                    BiRecorder.record("sdkvdetail", hashtable);
                    StatRecorder.getInstance(getActivity()).record("switch_baidu_guest_click");
                    switchToBaiduLogin();
                }
            }
        });

    }

    @Override
    public void onCallback(int resultCode, String resultDesc, Object extraData) {
        // Code 0 shows the welcome bind message for the user now logged in, then sets the
        // activity's finish result to 0 with the login text.
        if (resultCode == 0) {
            String auto_login = getActivity().getString(ResourceHelper.getString(getContext(), "bdp_account_auto_logining"));
            // upgrade_from 3 replaces the auto-login text with the enter-pay message; any other
            // value keeps the auto-login text.
            if (upgrade_from == 3) {
                auto_login = getActivity().getString(ResourceHelper.getString(getContext(), "bdp_account_enter_pay"));
            }
            WelcomeGuestBindSuccessUtils.show(getContext(), BDPlatformSDK.getInstance().getLoginUserInternal(getContext()), auto_login);
            setFinishActivityCallbackResult(0, getContext().getString(ResourceHelper.getString(getContext(), "bdp_passport_login")), null);
        } else if (resultCode == 80011
                || resultCode == 80012) {
            // Codes 80011 and 80012 open a dialog whose message is resultDesc and which a touch
            // outside does not close. The change and close buttons only dismiss it; the login
            // button starts an account change.
            final AccountDialog dialog = new AccountDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContent(resultDesc);
            dialog.setAccountChangeListener(true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setAccountLoginListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The -5002 result is set before the dismiss and the login broadcast. The
                    // change-account flow runs only when a callback is registered on
                    // BDPlatformPassportContext, and its result is forwarded unchanged to that
                    // callback.
                    setFinishActivityCallbackResult(-5002, getContext().getString(ResourceHelper.getString(getContext(), "bdp_passport_login")), null);
                    dialog.dismiss();
                    BDPlatformPassportContext.broadcastLogin(getContext());
                    if (BDPlatformPassportContext.getInstance().getChangeAccountCallback() != null) {
                        BDPlatformSDK.getInstance().changeAccount(getActivity(), new ICallback<Void>() {
                            @Override
                            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                                BDPlatformPassportContext.getInstance().getChangeAccountCallback().onCallback(resultCode, resultDesc, extraData);
                            }
                        });
                    }
                }
            });
            dialog.setColseListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Any other code only shows resultDesc as a toast and leaves the current page up.
            ToastUtils.show(getContext(), resultDesc);
        }
    }
}
