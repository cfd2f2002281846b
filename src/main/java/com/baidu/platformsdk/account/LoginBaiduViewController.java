/*
 * Runs the account screen that shows one login or registration form at a time inside linView,
 * switching between sub-controllers as icons, labels and the back key are tapped. onCreateView
 * looks up the views, and onInitView builds the sub-controllers, picks the first login view from
 * the configured default type and wires the click listeners, so onCreateView must run first. Each
 * switchTo method hides the soft keyboard, sets the title and top icon, and replaces linView's
 * single child. Login switches record current_login_type and expand the icon row, while
 * registration switches set isCanBack so onBackPressed can return to that login view.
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

import com.baidu.platformsdk.account.controller.LoginBaiduNewController;
import com.baidu.platformsdk.account.controller.LoginDKPhoneNewController;
import com.baidu.platformsdk.account.controller.LoginPhoneController;
import com.baidu.platformsdk.account.controller.RegBaiduPhoneController;
import com.baidu.platformsdk.account.controller.RegDKPhoneController;
import com.baidu.platformsdk.account.controller.Login91View;
import com.baidu.platformsdk.account.controller.LoginDKView;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.StatRecorder;

/**
 * Hosts the login and registration sub-controllers and swaps one of their views at a time into
 * linView. Login codes are 0 (Baidu), 1 (Bridetra), 2 (91), 3 (Baidu phone) and 4 (Bridetra phone).
 */
public class LoginBaiduViewController extends ViewController {


    private ImageView imgBack;
    private ImageView imgClose;
    private ImageView img_top;
    private TextView txtTitle;
    private TextView tv_change_login_type;
    private TextView txtCreateAccount;
    /**
     * Holds exactly one sub-controller view at a time; every switch method empties it before
     * adding the next view.
     */
    private LinearLayout linView;
    private LinearLayout ll_other_login;
    private LinearLayout ll_img_arrow;
    private ImageView img_bd_Login;
    private ImageView img_dk_Login;
    private ImageView img_91_Login;
    private ImageView img_phone_Login;
    private ImageView img_arrow;

    /**
     * True while the row of other-login icons is expanded; the arrow tap flips it through
     * setLoginTypeVisible.
     */
    private boolean login_type_flag_visible = false;

    private LoginBaiduNewController baiduLoginController;
    private LoginDKPhoneNewController loginDKPhoneController;
    private RegisterBridetraByUsernameViewController dkRegByUserNameController;
    private RegBaiduPhoneController phoneRegBdiduController;
    private RegDKPhoneController phoneRegDkController;
    private LoginDKView dkLoginController;
    private LoginPhoneController phoneLoginController;
    private Login91View byLoginController;

    /**
     * True only while a registration view is shown, which lets onBackPressed consume the back key
     * and return to a login view.
     */
    private boolean isCanBack;

    /**
     * Code of the login view last shown, starting at 0. Registration switches leave it unchanged,
     * so back returns to the same login view.
     */
    private int current_login_type = 0;
    /**
     * Refreshed from ConstantSetting every time the icon row is expanded, so it reflects the
     * configuration at that moment.
     */
    private String Login_list;

    /**
     * Chooses what the next txtCreateAccount tap does: true opens the configured registration
     * view, false opens username registration.
     */
    private boolean regist_flag = true;

    public LoginBaiduViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     * Views are found by resource name through ResourceHelper. The fields set here are read by
     * onInitView and by every switch method.
     */
    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(ResourceHelper.getLayoutId(activity,
                "bdp_view_controller_account_login_baidu"), null);
        imgBack = (ImageView) v.findViewById(ResourceHelper.getId(activity,
                "imgBack"));
        txtTitle = (TextView) v.findViewById(ResourceHelper.getId(activity,
                "txtTitle"));
        img_top = (ImageView) v.findViewById(ResourceHelper.getId(activity, "img_top"));
        imgClose = (ImageView) v.findViewById(ResourceHelper.getId(activity,
                "imgClose"));
        linView = (LinearLayout) v.findViewById(ResourceHelper
                .getId(activity, "linView"));

        img_bd_Login = (ImageView) v.findViewById(ResourceHelper.getId(activity, "img_bd_Login"));
        img_dk_Login = (ImageView) v.findViewById(ResourceHelper.getId(activity, "img_dk_Login"));
        img_91_Login = (ImageView) v.findViewById(ResourceHelper.getId(activity, "img_91_Login"));
        img_phone_Login = (ImageView) v.findViewById(ResourceHelper.getId(activity, "img_phone_Login"));
        tv_change_login_type = (TextView) v.findViewById(ResourceHelper.getId(activity, "tv_change_login_type"));
        img_arrow = (ImageView) v.findViewById(ResourceHelper.getId(activity, "img_arrow"));

        ll_img_arrow = (LinearLayout) v.findViewById(ResourceHelper.getId(activity, "ll_img_arrow"));
        txtCreateAccount = (TextView) v.findViewById(ResourceHelper.getId(activity, "txtCreateAccount"));
        ll_other_login = (LinearLayout) v.findViewById(ResourceHelper.getId(activity, "ll_other_login"));
        return v;
    }

    /**
     * Only a real resume (isResume true) does anything here; with false the method has no effect.
     */
    @Override
    protected void onResume(boolean isResume, Bundle extra) {
        if (isResume) {
            onScreenOrientationChanged();
        }
    }

    /**
     * The sub-controllers are created before any switch runs, because each switch calls getView on
     * one of them.
     */
    @Override
    protected void onInitView(Activity activity, View v) {
        baiduLoginController = new LoginBaiduNewController(this, true);
        byLoginController = new Login91View(this, false);
        dkLoginController = new LoginDKView(this, false);
        phoneLoginController = new LoginPhoneController(this, false);
        loginDKPhoneController = new LoginDKPhoneNewController(this, false);
        dkRegByUserNameController = new RegisterBridetraByUsernameViewController(
                this, false);
        phoneRegBdiduController = new RegBaiduPhoneController(this, false);
        phoneRegDkController = new RegDKPhoneController(this, false);

        // If the default type is empty or is not 0, 1, 3 or 4, no switch runs and linView stays
        // empty until an icon is tapped.
        linView.removeAllViews();

        int type = Integer.MAX_VALUE;
        String strType = ConstantSetting.getInstance().getDefaultLoginType();
        if (!TextUtils.isEmpty(strType)) {
            // A non-numeric default type makes parseInt throw NumberFormatException and aborts the
            // rest of onInitView.
            type = Integer.parseInt(strType);
            // The switch methods overwrite this value with their own code. For a default of "3",
            // switchToBaiduPhoneLogin delegates to switchToBridetraPhoneLogin, which sets it to 4.
            current_login_type = type;
            switch (type) {
                case 0:
                    switchToBaiduLogin();
                    break;
                case 1:
                    switchToBridetraLogin();
                    break;
                case 2:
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

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onBackPressed acts only while isCanBack is true, so on a login view this tap
                // records the tag and changes nothing else.
                TagRecorder.onTag(getContext(), TagCodes.tagFor(95));
                onBackPressed();
            }

        });
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the whole activity, not just the current sub-view.
                TagRecorder.onTag(getContext(), TagCodes.tagFor(96));
                finishActivityFromController();
            }

        });

        // Switching from an icon also refreshes the icon row, so the tapped icon disappears and
        // the others follow the configured list.
        img_bd_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToBaiduLogin();
            }
        });

        img_dk_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getActivity(), TagCodes.tagFor(5));
                switchToBridetraLogin();
            }
        });

        img_91_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getActivity(), TagCodes.tagFor(4));
                switchToBYLogin();
            }
        });

        img_phone_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first "3" or "4" in the configured list wins. For "0,4,3", the "4" comes
                // first and switchToBridetraPhoneLogin runs. Entries are compared exactly, so " 3"
                // with a space does not match.
                String args = ConstantSetting.getInstance().getLoginTypes();
                String[] list = args.split(",");
                if (list != null && list.length > 0) {
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].equals("3")) {
                            switchToBaiduPhoneLogin();
                            break;
                        } else if (list[i].equals("4")) {
                            switchToBridetraPhoneLogin();
                            break;
                        }
                    }
                }

            }
        });

        // Each login switch above expanded the icon row, so this collapses it again. The screen
        // starts with only the "other login" label visible, and the arrow points right.
        setLoginTypeVisible(false, current_login_type);

        tv_change_login_type.setText(ResourceHelper.getStringId(getContext(), "bdp_account_other_login"));

        // Tapping the label only expands the row; collapsing is left to the arrow.
        tv_change_login_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoginTypeVisible(true, current_login_type);
            }
        });
        // Toggles the row: when expanded it collapses, and when collapsed it expands for the
        // current login code.
        ll_img_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoginTypeVisible(!login_type_flag_visible, current_login_type);
            }
        });

        // Sets the create-account label and its tap handler that alternates registration views.
        initRegisterAccount();
    }

    /**
     * While a registration view is shown, this resets the create-account label and flag, brings
     * back the other-login row and close icon, re-shows the login view for current_login_type and
     * returns true. Every case returns true, including an unknown code. With isCanBack false it
     * returns false, so the key is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (isCanBack) {
            // Resetting regist_flag to true makes the next tap open the configured registration
            // view again rather than username registration.
            if (txtCreateAccount != null) {
                regist_flag = true;
                txtCreateAccount.setText(ResourceHelper
                        .getStringId(getActivity(), "bdp_account_fast_play"));
            }
            if (ll_other_login != null) {
                ll_other_login.setVisibility(View.VISIBLE);
                // imgClose is restored only inside the ll_other_login check, together with the row
                // the registration switches hid.
                imgClose.setVisibility(View.VISIBLE);
            }
            // For code 3 the resulting view reports code 4, because the Baidu phone switch
            // delegates to the Bridetra phone switch.
            switch (current_login_type) {
                case 0:
                    switchToBaiduLogin();
                    return true;
                case 1:
                    switchToBridetraLogin();
                    return true;
                case 2:
                    switchToBYLogin();
                    return true;
                case 3:
                    switchToBaiduPhoneLogin();
                    return true;
                case 4:
                    switchToBridetraPhoneLogin();
                    return true;
                default:
                    return true;
            }
        }

        return false;
    }

    /**
     * Login switches clear isCanBack and hide imgBack, so back on a login view is not consumed.
     * They do not restore imgClose or ll_other_login; onBackPressed does that.
     */
    private void switchToBaiduLogin() {

        // Hiding the keyboard first keeps it from staying open for an input field that is about to
        // be removed.
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_baidu_long"));
        img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_baidu"));
        imgBack.setVisibility(View.INVISIBLE);
        // Clearing first matters because a view can have only one parent; adding a sub-view that
        // is still attached throws IllegalStateException.
        linView.removeAllViews();
        linView.addView(baiduLoginController.getView());
        // Must be set before setLoginTypeVisible, which hides the icon matching this code.
        current_login_type = 0;
        // Passing true means showing any login view expands the icon row.
        setLoginTypeVisible(true, current_login_type);
        StatRecorder.getInstance(getActivity()).record("login_baidu");
    }

    /**
     * Reached from the 91 icon and from onBackPressed with code 2; the default-type switch in
     * onInitView does not call it.
     */
    private void switchToBYLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_91"));
        img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_91"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(byLoginController.getView());
        // Code 2 hides img_91_Login in the icon row.
        current_login_type = 2;
        setLoginTypeVisible(true, current_login_type);
        StatRecorder.getInstance(getActivity()).record("login_91");
    }

    /**
     * Code 1 view. Its top icon matches the Bridetra phone and registration views.
     */
    private void switchToBridetraLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_title_dk"));
        img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(dkLoginController.getView());
        // Code 1 hides img_dk_Login while this view is shown.
        current_login_type = 1;
        setLoginTypeVisible(true, current_login_type);
        StatRecorder.getInstance(getActivity()).record("login_bridetra");
    }

    private void switchToBaiduPhoneLogin() {
        // Baidu phone login is served by the Bridetra phone login
        switchToBridetraPhoneLogin();
    }

    /**
     * Serves both codes 3 and 4 and always records 4. The phone icon is hidden for either code, so
     * it stays hidden here.
     */
    private void switchToBridetraPhoneLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_login_by_phone_dk"));
        img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(loginDKPhoneController.getView());
        current_login_type = 4;
        setLoginTypeVisible(true, current_login_type);
        StatRecorder.getInstance(getActivity()).record("login_duokuphone");
    }

    /**
     * Registration switches set isCanBack and show imgBack so back returns to the last login view.
     * They hide the close icon and the other-login row with INVISIBLE, which keeps their layout
     * space.
     */
    private void switchToRegBaiduByPhone() {
        getViewControllerManager().hideSoftInput();
        // current_login_type is not touched, so onBackPressed can restore the login view shown
        // before this one.
        isCanBack = true;
        txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_reg_by_phone_baidu"));
        img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_baidu"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        ll_other_login.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(phoneRegBdiduController.getView());
        StatRecorder.getInstance(getActivity()).record("register_baiduphone");
    }

    /**
     * Same steps as switchToRegBaiduByPhone with the Bridetra phone registration view, reached
     * from registration code 2.
     */
    private void switchToRegBridetraByPhone() {
        getViewControllerManager().hideSoftInput();
        isCanBack = true;
        txtTitle.setText(ResourceHelper.getStringId(getContext(), "bdp_account_reg_by_phone_dk"));
        img_top.setImageResource(ResourceHelper.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        ll_other_login.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(phoneRegDkController.getView());
        StatRecorder.getInstance(getActivity()).record("register_duokuphone");
    }

    /**
     * Reached from registration code 0 and from every second tap on txtCreateAccount, whatever the
     * configured code.
     */
    private void switchToRegBridetraByUsername() {
        getViewControllerManager().hideSoftInput();
        isCanBack = true;
        txtTitle.setText(ResourceHelper
                .getStringId(getContext(), "bdp_account_reg_by_username_dk"));
        img_top.setImageResource(
                ResourceHelper.getDrawableId(getContext(), "bdp_icon_bridetra"));

        imgBack.setVisibility(View.VISIBLE);
        ll_other_login.setVisibility(View.INVISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(dkRegByUserNameController.getView());
        StatRecorder.getInstance(getActivity()).record("register_bridetra ");
    }

    /**
     * When bool is true, each icon is shown only if its code occurs in the configured login types
     * and is not l_type. Example: types "0,1,4" with l_type 1 show the Baidu and phone icons and
     * hide the Bridetra and 91 icons. When bool is false, every icon is hidden and the "other login"
     * label is shown instead.
     */
    private void setLoginTypeVisible(boolean bool, int l_type) {

        // Both branches store bool in login_type_flag_visible, which the arrow tap reads to decide
        // the next toggle.
        if (bool) {
            login_type_flag_visible = bool;
            tv_change_login_type.setVisibility(View.GONE);
            img_arrow.setImageResource(ResourceHelper.getDrawableId
                    (getContext(), "bdp_icon_login_arrow_left"));

            // Read again on each expand, so a change in the configured types shows the next time
            // the row opens.
            Login_list = ConstantSetting.getInstance().getLoginTypes();

            if (img_bd_Login != null) {
                if (l_type == 0) {
                    img_bd_Login.setVisibility(View.GONE);
                } else {
                    // The check is a substring test on the whole configured string, not a
                    // comparison of split entries.
                    if (Login_list.contains(String.valueOf(0))) {
                        img_bd_Login.setVisibility(View.VISIBLE);
                    } else {
                        img_bd_Login.setVisibility(View.GONE);
                    }
                }
            }
            if (img_dk_Login != null) {
                if (l_type == 1) {
                    img_dk_Login.setVisibility(View.GONE);
                } else {
                    if (Login_list.contains(String.valueOf(1))) {
                        img_dk_Login.setVisibility(View.VISIBLE);
                    } else {
                        img_dk_Login.setVisibility(View.GONE);
                    }
                }
            }
            if (img_91_Login != null) {
                if (l_type == 2) {
                    img_91_Login.setVisibility(View.GONE);
                } else {
                    if (Login_list.contains(String.valueOf(2))) {
                        img_91_Login.setVisibility(View.VISIBLE);
                    } else {
                        img_91_Login.setVisibility(View.GONE);
                    }
                }
            }
            if (img_phone_Login != null) {
                // One phone icon stands for both phone codes, so it is hidden when either is
                // current and shown when either is configured.
                if (l_type == 3 || l_type == 4) {
                    img_phone_Login.setVisibility(View.GONE);
                } else {
                    // For types "0,3" with current code 0, "3" is present, so the phone icon is
                    // shown.
                    if (Login_list.contains(String.valueOf(3)) || Login_list.contains(String.valueOf(4))) {
                        img_phone_Login.setVisibility(View.VISIBLE);
                    } else {
                        img_phone_Login.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Collapsing hides all four icons regardless of l_type and shows the label again.
            login_type_flag_visible = bool;
            tv_change_login_type.setVisibility(View.VISIBLE);
            img_arrow.setImageResource(ResourceHelper.getDrawableId
                    (getActivity(), "bdp_icon_login_arrow_right"));
            if (img_bd_Login != null)
                img_bd_Login.setVisibility(View.GONE);
            if (img_91_Login != null)
                img_91_Login.setVisibility(View.GONE);
            if (img_dk_Login != null)
                img_dk_Login.setVisibility(View.GONE);
            if (img_phone_Login != null)
                img_phone_Login.setVisibility(View.GONE);
        }
    }

    /**
     * Registration codes are 0 (Bridetra username), 1 (Baidu phone) and 2 (Bridetra phone). An empty or
     * unknown code leaves the current view unchanged. A non-numeric code makes Integer.parseInt
     * throw.
     */
    public void registNewAccount() {
        int type = Integer.MAX_VALUE;
        // Read on every call, so a change in the configured registration type applies on the next
        // tap.
        String typeStr = ConstantSetting.getInstance().getRegisterType();
        if (!TextUtils.isEmpty(typeStr)) {
            type = Integer.parseInt(typeStr);
            switch (type) {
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
    }

    /**
     * Taps alternate on regist_flag. The first tap opens the configured registration view and
     * shows the username-register text. The second tap sets a label for code 1 or 2, keeping the
     * current label for other codes, and opens username registration. onBackPressed sets the flag
     * back to true.
     */
    private void initRegisterAccount() {
        txtCreateAccount.setText(ResourceHelper.getStringId(getActivity(), "bdp_account_username_register"));
        txtCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regist_flag) {
                    // The flag is flipped before the switch, so a parse exception in
                    // registNewAccount still leaves it false.
                    regist_flag = !regist_flag;
                    registNewAccount();
                    txtCreateAccount.setText(ResourceHelper.getStringId(getActivity(), "bdp_account_reg_user_name"));
                } else {
                    regist_flag = !regist_flag;
                    int type = Integer.MAX_VALUE;
                    String typeStr = ConstantSetting.getInstance().getRegisterType();
                    if (!TextUtils.isEmpty(typeStr)) {
                        // As in registNewAccount, a non-numeric register type throws here before
                        // switchToRegBridetraByUsername runs.
                        type = Integer.parseInt(typeStr);
                        switch (type) {
                            case 1:
                                txtCreateAccount.setText(ResourceHelper.getStringId(getActivity(), "bdp_account_reg_user_use_bd"));
                                break;
                            case 2:
                                txtCreateAccount.setText(ResourceHelper.getStringId(getActivity(), "bdp_account_reg_user_use_dkphone"));
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs for every register type, so with code 0 both taps lead to the same
                    // username registration view.
                    switchToRegBridetraByUsername();
                }
            }
        });
    }

}
