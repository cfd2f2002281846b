/*
 * Builds the third-party login strip. It inflates a layout and fills up to three login slots from
 * the comma-separated type codes in ConstantSetting. It also shows or hides phone and guest
 * entries from two switch settings. Each slot shows the icon and name of the LoginTypeInfo found
 * at the index of its code, and selectedTypeCodes records which code each slot holds so a click
 * can be routed. With more than three codes the arrows page between entries 0-2 and entries 3-5,
 * rebinding the same three slots each time. Clicks reach the owning controller only when it is a
 * LoginBaiduViewNewControllerFt.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.model.LoginTypeInfo;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.sapi2.utils.StatEvent;

import java.util.Hashtable;
import java.util.LinkedList;

public class ThirdPartyLoginController implements View.OnClickListener, View.OnTouchListener {
    private View rootView;
    private final ViewController viewController;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout typeTwoLayout;
    private LinearLayout typeThreeLayout;
    private LinearLayout typeOneLayout;
    private ImageView typeOneIcon;
    private ImageView typeTwoIcon;
    private ImageView typeThreeIcon;
    private TextView typeOneText;
    private TextView typeTwoText;
    private TextView typeThreeText;
    /**
     * Append row: the left entry starts phone login and the right entry starts the tourist flow;
     * the vertical line separates them, and the across line is shown and hidden with the whole
     * row.
     */
    private LinearLayout appendLoginLayout;
    private LinearLayout appendLeftLayout;
    private LinearLayout appendRightLayout;
    private View verticalLine;
    private View acrossLine;
    /**
     * Configured codes as strings, split on commas; stays null when the setting is empty, and then
     * no slot is ever bound.
     */
    private String[] loginTypeIds;
    /**
     * Cleared by clearPendingFlag when a slot holding code 0 is touched.
     */
    private boolean loginPending;
    /**
     * Indexed by type code: bindLoginTypes parses each configured id and reads this array at that
     * index. Codes 0, 2, 6, 7 and 8 have an icon and name, and a null position ends binding. Each
     * entry's third argument equals its own index.
     */
    private LoginTypeInfo[] loginTypeInfos = {new LoginTypeInfo("bdp_account_login_baidu", "bdp_icon_baidu_big", 0), null,
            new LoginTypeInfo("bdp_account_login_91", "bdp_icon_91_big", 2), null, null, null,
            new LoginTypeInfo("bdp_account_login_wanke", "bdp_icon_wanke_big", 6),
            new LoginTypeInfo("bdp_account_login_weixin", "bdp_icon_weixin_big", 7),
            new LoginTypeInfo("bdp_account_login_qq", "bdp_icon_qq_big", 8)};
    /**
     * Type code bound to each slot: position 0 is slot one, 1 is slot two, 2 is slot three.
     * Rebinding replaces the code at those positions, so a slot that is not rebound keeps its
     * previous code together with its previous icon and text.
     */
    private LinkedList<Integer> selectedTypeCodes = new LinkedList<>();

    /**
     * viewController.getContext() is read at once to inflate, so the controller must be non-null
     * here even though later methods test it for null.
     */
    public ThirdPartyLoginController(ViewController viewController) {
        this.viewController = viewController;
        initViews();
    }

    private void initViews() {
        Context context = this.viewController.getContext();
        // Inflated without a parent, so the view is not attached to any hierarchy here.
        this.rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "bdp_controller_account_third_party_login"), null);
        this.leftArrow = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(context, "iv_other_login_left"));
        this.rightArrow = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(context, "iv_other_login_right"));
        this.typeOneLayout = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(context, "ll_login_type_one"));
        this.typeTwoLayout = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(context, "ll_login_type_two"));
        this.typeThreeLayout = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(context, "ll_login_type_three"));
        this.typeOneIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(context, "iv_login_type_one"));
        this.typeTwoIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(context, "iv_login_type_two"));
        this.typeThreeIcon = (ImageView) this.rootView.findViewById(ResourceHelper.getViewId(context, "iv_login_type_three"));
        this.typeOneText = (TextView) this.rootView.findViewById(ResourceHelper.getViewId(context, "tv_login_type_one"));
        this.typeTwoText = (TextView) this.rootView.findViewById(ResourceHelper.getViewId(context, "tv_login_type_two"));
        this.typeThreeText = (TextView) this.rootView.findViewById(ResourceHelper.getViewId(context, "tv_login_type_three"));
        this.appendLoginLayout = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(context, "ll_append_login"));
        this.appendLeftLayout = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(context, "ll_append_login_left"));
        this.appendRightLayout = (LinearLayout) this.rootView.findViewById(ResourceHelper.getViewId(context, "ll_append_login_right"));
        this.verticalLine = this.rootView.findViewById(ResourceHelper.getViewId(context, "view_line_vertical"));
        this.acrossLine = this.rootView.findViewById(ResourceHelper.getViewId(context, "view_line_across"));
        // Must follow every lookup above, because the listeners and slot bindings dereference
        // these views directly.
        setupViews();
    }

    private void setupViews() {
        bindClickListeners();
        initAppendLogin();
    }

    private void bindClickListeners() {
        this.typeOneLayout.setOnClickListener(this);
        this.typeTwoLayout.setOnClickListener(this);
        this.typeThreeLayout.setOnClickListener(this);
        this.leftArrow.setOnClickListener(this);
        this.rightArrow.setOnClickListener(this);
        String types = ConstantSetting.getInstance().getLoginTypes();
        if (TextUtils.isEmpty(types)) {
            return;
        }
        // Example: "0,7,8" gives three ids and "0,7,8,6" gives four; a setting of only commas
        // gives an empty array.
        this.loginTypeIds = types.split(",");
        // Three or fewer codes fit without paging and are centred with no arrows; more start on
        // the first page with only the right arrow showing.
        if (this.loginTypeIds == null || this.loginTypeIds.length <= 3) {
            showCenterLoginTypes(this.loginTypeIds);
        } else {
            showRightLoginTypes(this.loginTypeIds);
        }
    }

    /**
     * Second page, opened by the right arrow: shows only the entries after the first three. The
     * values 0 and 8 are View.VISIBLE and View.GONE. For "0,7,8,6", remaining is 1, so only slot
     * one stays visible and it is bound to code 6.
     */
    private void showLeftLoginTypes(String[] types) {
        if (this.leftArrow != null) {
            this.leftArrow.setVisibility(View.VISIBLE);
        }
        if (this.rightArrow != null) {
            this.rightArrow.setVisibility(View.INVISIBLE);
        }
        if (types != null) {
            int remaining = types.length - 3;
            // With three or fewer codes there is no second page, so the arrows change but nothing
            // is rebound.
            if (remaining <= 0) {
                return;
            }
            // With more than three remaining entries no case matches and the slot visibilities are
            // left as they were.
            switch (remaining) {
                case 1:
                    setLoginTypeVisibility(0, 8, 8);
                    break;
                case 2:
                    setLoginTypeVisibility(0, 0, 8);
                    break;
                case 3:
                    setLoginTypeVisibility(0, 0, 0);
                    break;
            }
            bindLoginTypes(1, types);
        }
    }

    /**
     * First page, used at start and by the left arrow: all three slots become visible and are
     * bound to entries 0-2. For "0,7,8,6" this restores the slot codes to [0,7,8].
     */
    private void showRightLoginTypes(String[] types) {
        if (this.leftArrow != null) {
            this.leftArrow.setVisibility(View.INVISIBLE);
        }
        if (this.rightArrow != null) {
            this.rightArrow.setVisibility(View.VISIBLE);
        }
        setLoginTypeVisibility(0, 0, 0);
        bindLoginTypes(0, types);
    }

    /**
     * Takes View visibility constants per slot. A hidden slot keeps its previous code in
     * selectedTypeCodes, but a GONE view receives no clicks.
     */
    private void setLoginTypeVisibility(int one, int two, int three) {
        if (this.typeTwoLayout != null) {
            this.typeTwoLayout.setVisibility(two);
        }
        if (this.typeThreeLayout != null) {
            this.typeThreeLayout.setVisibility(three);
        }
        if (this.typeOneLayout != null) {
            this.typeOneLayout.setVisibility(one);
        }
    }

    // side 0 binds entries 0-2 to the three slots, side 1 binds entries 3-5
    private void bindLoginTypes(int side, String[] types) {
        // Entries 0/3, 1/4 and 2/5 map to slots one, two and three; on side 0 the loop returns
        // when it reaches entry 3.
        if (types != null) {
            if (this.viewController == null) {
                return;
            }
            for (int i = side == 1 ? 3 : 0; i < types.length; i++) {
                if (this.viewController == null) {
                    return;
                }
                if (side == 0 && i == 3) {
                    return;
                }
                // An id that fails to parse leaves index at 0, so that entry shows code 0's icon
                // and name.
                int index = 0;
                try {
                    index = Integer.parseInt(types[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginTypeInfo type = this.loginTypeInfos[index];
                // A code with no info ends this call, so later slots keep their previous icon,
                // text and code.
                if (type == null) {
                    return;
                }
                if (i == 0 || i == 3) {
                    if (this.typeOneIcon != null) {
                        this.typeOneIcon.setImageResource(ResourceHelper.getDrawableId(this.viewController.getContext(), type.getIconKey()));
                    }
                    if (this.typeOneText != null) {
                        this.typeOneText.setText(ResourceHelper.getStringId(this.viewController.getContext(), type.getNameKey()));
                    }
                    // Only a slot holding code 0 gets the touch listener, which clears
                    // loginPending before the click. Slots are reused across pages, so any other
                    // code removes a listener left from an earlier binding.
                    if (type.getType() == 0) {
                        this.typeOneLayout.setOnTouchListener(this);
                    } else {
                        this.typeOneLayout.setOnTouchListener(null);
                    }
                    // Example: after "0,7,8" the list is [0,7,8]. Paging to "0,7,8,6" replaces
                    // position 0 with 6, giving [6,7,8], so slot one now maps to code 6.
                    setSelectedTypeCode(0, type.getType());
                } else if (i == 1 || i == 4) {
                    if (this.typeTwoIcon != null) {
                        this.typeTwoIcon.setImageResource(ResourceHelper.getDrawableId(this.viewController.getContext(), type.getIconKey()));
                    }
                    if (this.typeTwoText != null) {
                        this.typeTwoText.setText(ResourceHelper.getStringId(this.viewController.getContext(), type.getNameKey()));
                    }
                    if (type.getType() == 0) {
                        this.typeTwoLayout.setOnTouchListener(this);
                    } else {
                        this.typeTwoLayout.setOnTouchListener(null);
                    }
                    setSelectedTypeCode(1, type.getType());
                } else if (i == 2 || i == 5) {
                    if (this.typeThreeIcon != null) {
                        this.typeThreeIcon.setImageResource(ResourceHelper.getDrawableId(this.viewController.getContext(), type.getIconKey()));
                    }
                    if (this.typeThreeText != null) {
                        this.typeThreeText.setText(ResourceHelper.getStringId(this.viewController.getContext(), type.getNameKey()));
                    }
                    if (type.getType() == 0) {
                        this.typeThreeLayout.setOnTouchListener(this);
                    } else {
                        this.typeThreeLayout.setOnTouchListener(null);
                    }
                    setSelectedTypeCode(2, type.getType());
                }
            }
        }
    }

    /**
     * Overwrites a bound position, or appends when the list is not that long yet. Each binding
     * call starts at position 0 and moves up one at a time, stopping at the first null, so an
     * append always lands at the end. Example: empty list, first page "0,7" gives [0,7]; second
     * page "...,6" then sets position 0, giving [6,7].
     */
    private void setSelectedTypeCode(int position, int code) {
        if (position < this.selectedTypeCodes.size()) {
            this.selectedTypeCodes.set(position, Integer.valueOf(code));
        } else {
            this.selectedTypeCodes.add(position, Integer.valueOf(code));
        }
    }

    /**
     * Used for three or fewer codes: both arrows are hidden and as many slots are shown as there
     * are codes. An empty array matches no case and binds nothing.
     */
    private void showCenterLoginTypes(String[] types) {
        if (this.leftArrow != null) {
            this.leftArrow.setVisibility(View.INVISIBLE);
        }
        if (this.rightArrow != null) {
            this.rightArrow.setVisibility(View.INVISIBLE);
        }
        switch (types.length) {
            case 1:
                setLoginTypeVisibility(0, 8, 8);
                break;
            case 2:
                setLoginTypeVisibility(0, 0, 8);
                break;
            case 3:
                setLoginTypeVisibility(0, 0, 0);
                break;
        }
        bindLoginTypes(0, types);
    }

    private void initAppendLogin() {
        this.appendLeftLayout.setOnClickListener(this);
        this.appendRightLayout.setOnClickListener(this);
        // Phone switch drives the left entry and guest switch drives the right entry.
        updateAppendLogin(ConstantSetting.getInstance().getPhoneLoginSwitch(), ConstantSetting.getInstance().getGuestLoginSwitch());
    }

    /**
     * Branch order decides the result. If both switches are "0" or empty, the whole row is hidden;
     * if both are "1", everything is shown. Otherwise, if guest is off, only the left entry shows,
     * and if phone is off, only the right entry shows. In those two cases only the vertical line
     * is hidden, and the row and across line keep their current visibility. Example: phone "1",
     * guest "" reaches the guest-off branch. Values outside "0", "1" and empty on both sides match
     * no branch and change nothing.
     */
    private void updateAppendLogin(String phone, String guest) {
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(guest)) {
            hideAppendLoginViews();
        } else if (TextUtils.equals(phone, "0") && TextUtils.equals(guest, "0")) {
            hideAppendLoginViews();
        } else if (TextUtils.equals(phone, "0") && TextUtils.isEmpty(guest)) {
            hideAppendLoginViews();
        } else if (TextUtils.isEmpty(phone) && TextUtils.equals(guest, "0")) {
            hideAppendLoginViews();
        } else if (TextUtils.equals(phone, "1") && TextUtils.equals(guest, "1")) {
            showAppendLoginViews();
        } else if (TextUtils.equals(guest, "0") || TextUtils.isEmpty(guest)) {
            if (this.appendLeftLayout != null) {
                this.appendLeftLayout.setVisibility(View.VISIBLE);
            }
            if (this.appendRightLayout != null) {
                this.appendRightLayout.setVisibility(View.GONE);
            }
            if (this.verticalLine == null) {
                return;
            }
            this.verticalLine.setVisibility(View.GONE);
        } else if (TextUtils.equals(phone, "0") || TextUtils.isEmpty(phone)) {
            if (this.appendLeftLayout != null) {
                this.appendLeftLayout.setVisibility(View.GONE);
            }
            if (this.appendRightLayout != null) {
                this.appendRightLayout.setVisibility(View.VISIBLE);
            }
            if (this.verticalLine == null) {
                return;
            }
            this.verticalLine.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the row, both entries and both lines, used only when both switches are "1".
     */
    private void showAppendLoginViews() {
        if (this.verticalLine != null) {
            this.verticalLine.setVisibility(View.VISIBLE);
        }
        if (this.appendLoginLayout != null) {
            this.appendLoginLayout.setVisibility(View.VISIBLE);
        }
        if (this.appendLeftLayout != null) {
            this.appendLeftLayout.setVisibility(View.VISIBLE);
        }
        if (this.appendRightLayout != null) {
            this.appendRightLayout.setVisibility(View.VISIBLE);
        }
        if (this.acrossLine != null) {
            this.acrossLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole row and both lines; the two entries keep their own visibility inside the
     * row.
     */
    private void hideAppendLoginViews() {
        if (this.verticalLine != null) {
            this.verticalLine.setVisibility(View.GONE);
        }
        if (this.appendLoginLayout != null) {
            this.appendLoginLayout.setVisibility(View.GONE);
        }
        if (this.acrossLine != null) {
            this.acrossLine.setVisibility(View.GONE);
        }
    }

    /**
     * The constructor already sets rootView, so this normally returns the same view each time and
     * rebuilds only when it is null.
     */
    public View getView() {
        if (this.rootView == null) {
            initViews();
        }
        return this.rootView;
    }

    /**
     * Routes a slot's type code to the matching selection method. Codes 0, 2, 6, 7 and 8 start a
     * login; any other code, or an owner that is not a LoginBaiduViewNewControllerFt, does
     * nothing. Code 2 passes two strings that the activity resolves from resource keys.
     */
    private void onLoginTypeClicked(int code) {
        if (this.viewController != null && (this.viewController instanceof LoginBaiduViewNewControllerFt)) {
            switch (code) {
                case 0:
                    ((LoginBaiduViewNewControllerFt) this.viewController).selectToBaiduLogin();
                    return;
                case 1:
                case 3:
                case 4:
                case 5:
                default:
                    return;
                case 2:
                    ((LoginBaiduViewNewControllerFt) this.viewController).selectTo91(this.viewController.getActivity().getString(ResourceHelper.getStringId(this.viewController.getContext(), "bdp_91_login_bdphelp")), this.viewController.getActivity().getString(ResourceHelper.getStringId(this.viewController.getContext(), "bdp_paycenter_credit_dialog_close")));
                    return;
                case 6:
                    ((LoginBaiduViewNewControllerFt) this.viewController).selectWkLogin();
                    return;
                case 7:
                    ((LoginBaiduViewNewControllerFt) this.viewController).selectWxLogin();
                    return;
                case 8:
                    ((LoginBaiduViewNewControllerFt) this.viewController).selectQqLogin();
                    return;
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Integer typeCode;
        // The left arrow shows the first page and the right arrow shows the second. Each first
        // records its action name with BiRecorder under "sdkvdetail", and with StatRecorder when
        // an activity exists.
        if (v == this.leftArrow) {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("actionname", "variety_login_left");
            BiRecorder.record("sdkvdetail", params);
            if (this.viewController != null && this.viewController.getActivity() != null) {
                StatRecorder.getInstance(this.viewController.getActivity()).record("variety_login_left");
            }
            showRightLoginTypes(this.loginTypeIds);
        } else if (v == this.rightArrow) {
            Hashtable<String, String> params2 = new Hashtable<>();
            params2.put("actionname", "variety_login_right");
            BiRecorder.record("sdkvdetail", params2);
            if (this.viewController != null && this.viewController.getActivity() != null) {
                StatRecorder.getInstance(this.viewController.getActivity()).record("variety_login_right");
            }
            showLeftLoginTypes(this.loginTypeIds);
        } else if (v != this.appendLeftLayout) {
            if (v != this.appendRightLayout) {
                if (v == this.typeOneLayout) {
                    // A slot whose position was never bound, because an earlier entry had no info,
                    // ignores the click.
                    if (this.selectedTypeCodes == null || this.selectedTypeCodes.size() < 1) {
                        return;
                    }
                    typeCode = this.selectedTypeCodes.get(0);
                } else if (v == this.typeTwoLayout) {
                    if (this.selectedTypeCodes == null || this.selectedTypeCodes.size() < 2) {
                        return;
                    }
                    typeCode = this.selectedTypeCodes.get(1);
                } else if (v != this.typeThreeLayout) {
                    return;
                } else {
                    if (this.selectedTypeCodes == null || this.selectedTypeCodes.size() < 3) {
                        return;
                    }
                    typeCode = this.selectedTypeCodes.get(2);
                }
                onLoginTypeClicked(typeCode.intValue());
            } else if (this.viewController != null && (this.viewController instanceof LoginBaiduViewNewControllerFt)) {
                ((LoginBaiduViewNewControllerFt) this.viewController).selectToThouristLogin();
            }
        } else if (this.viewController != null && (this.viewController instanceof LoginBaiduViewNewControllerFt)) {
            ((LoginBaiduViewNewControllerFt) this.viewController).selectToPhoneLogin();
        }
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the touch is not consumed and the slot's click still fires afterwards.
        clearPendingFlag(StatEvent.OP_LOGIN);
        return false;
    }

    protected void clearPendingFlag(StatEvent statEvent) {
        if (this.loginPending) {
            this.loginPending = false;
        }
    }
}
