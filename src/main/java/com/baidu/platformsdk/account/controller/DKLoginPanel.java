/*
 * Builds the view for an account-and-password login form, wires its listeners, and sends login
 * requests through AccountActions. In the constructor, initViews inflates the layout and looks up
 * each child view, then bindListeners attaches the watchers and click handlers. bindListeners also
 * starts loading the account history, which pre-fills the form and fills the drop-down list.
 * selectedPassport and the password field's tag are shared state: together they decide whether a
 * click on the login button sends a token-based auto-login or a normal login with the typed
 * password.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.UserUpgradeFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.crypto.HashUtils;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlBuilder;

import java.util.List;

/**
 * Owns the inflated login view and keeps the account and password fields, clear icons, history
 * list and login button in step with each other.
 */
public class DKLoginPanel {
    private ViewController viewController;
    private boolean useDkLayout;
    private View contentView;
    /**
     * Works as a focus sink: opening the history list moves focus here, and when this field loses
     * focus the list folds up again.
     */
    private EditText focusEdit;
    private EditText accountEdit;
    private ImageView accountClearIcon;
    private ImageView arrowIcon;
    private EditText passwordEdit;
    private ImageView passwordClearIcon;
    private TextView findPassText;
    private Button loginButton;
    private ImageView logoImage;
    private LinearLayout historyLayout;
    private AccountHistoryListAdapter historyAdapter;
    private View accountLine;
    private View passwordLine;
    /**
     * The history entry last chosen, either by the default pick on load or by a tap in the list;
     * it stays null when there is no history.
     */
    private BDPlatformPassport selectedPassport;

    /**
     * The whole view tree is built and wired here, so getView normally just returns it.
     */
    public DKLoginPanel(ViewController viewController, boolean useDkLayout) {
        this.viewController = viewController;
        this.useDkLayout = useDkLayout;
        initViews();
    }

    /**
     * Each view is found by a resource name resolved at runtime through ResourceHelper, so the
     * layout must define every one of these ids or the later casts and listener calls will fail.
     */
    private void initViews() {
        Context context = viewController.getContext();
        int layout = ResourceHelper.getLayoutId(context, "bdp_controller_account_login_dk");
        // Inflated with a null root, so the caller must attach the returned view to its own
        // parent.
        contentView = LayoutInflater.from(context).inflate(layout, null);

        int id = ResourceHelper.getId(context, "edtFocus");
        focusEdit = (EditText) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "edtAccount");
        accountEdit = (EditText) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "imgAccountDel");
        accountClearIcon = (ImageView) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "imgArrow");
        arrowIcon = (ImageView) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "edtPass");
        passwordEdit = (EditText) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "imgPassDel");
        passwordClearIcon = (ImageView) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "txtFindPass");
        findPassText = (TextView) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "btnLogin");
        loginButton = (Button) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "imgLogo");
        logoImage = (ImageView) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "linHistory");
        historyLayout = (LinearLayout) contentView.findViewById(id);

        id = ResourceHelper.getId(context, "line_account");
        accountLine = contentView.findViewById(id);

        id = ResourceHelper.getId(context, "line_pass");
        passwordLine = contentView.findViewById(id);

        // Listeners are bound only after every field above has been assigned, because the
        // callbacks refer to those fields.
        bindListeners();
    }

    /**
     * Sets up every interaction on the form and starts the history load, whose callback may run
     * later and pre-fill the fields.
     */
    private void bindListeners() {
        // 账号内容改变监听
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and holds text, so an
                // unfocused or empty field hides it. INVISIBLE keeps its space in the layout.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });

        // 账号焦点改变监听
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceHelper.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceHelper.getColorId(viewController.getContext(), "bdp_color_dfdfdf"));
                }
                // Uses the same rule as the text watcher, so gaining focus on a filled field shows
                // the icon and losing focus hides it.
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 账号删除点击监听
        accountClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is cleared along with the account, so a placeholder tied to the old
                // account cannot stay behind. Clearing it also fires the password watcher, which
                // drops the auto-login tag.
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        });

        // 焦点框失去焦点时收起账号列表
        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus matters here; the arrow goes back to its unfold image so it
                // matches the hidden list.
                if (!hasFocus) {
                    arrowIcon.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        // 点击箭头，展开或收起之前登录过的账号列表
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list. When opening it, focus moves to focusEdit so that a later loss
                // of focus can fold the list through the listener above.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    arrowIcon.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    arrowIcon.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusEdit.requestFocus();
                }
            }
        });

        // 密码内容改变监听
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This follows the account watcher's rule for the clear icon, then rechecks
                // whether the login button can be enabled.
                if (passwordEdit.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();

                // 一旦修改密码，自动登录的标志就清空
                passwordEdit.setTag(null);
            }
        });

        // 密码焦点改变监听
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceHelper.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceHelper.getColorId(viewController.getContext(), "bdp_color_dfdfdf"));
                }
                if (hasFocus && (passwordEdit.getText().length() > 0)) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        //清空密码
        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which hides this icon and drops the
                // auto-login tag.
                passwordEdit.setText("");
            }
        });

        // 找回密码
        findPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loading indicator shows until the callback runs, and the callback hides it
                // first on every branch.
                viewController.loadStatusShow(null);
                AccountActions.requestFindPasswordUrl(viewController.getContext(), 1, new ICallback<String>() {
                    @Override
                    public void onCallback(int code, String msg, String args) {
                        viewController.loadStatusHide();
                        // A non-empty args is used as the address and expanded by UrlBuilder. When
                        // it is empty, the server message is shown, or a stock error string if
                        // there is no message.
                        if (!TextUtils.isEmpty(args)) {
                            String title = viewController.getActivity().getString(ResourceHelper.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
                            String url = UrlBuilder.build(viewController.getContext(), args);
                            WebActivity.show(viewController.getActivity(), title, url);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtils.show(viewController.getContext(),
                                        ResourceHelper.getStringId(viewController.getContext(), "bdp_error_fail_get_address"));
                            } else {
                                ToastUtils.show(viewController.getContext(), msg);
                            }
                        }
                    }
                });
            }
        });

        // 登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getEditableText().toString();
                String password = passwordEdit.getEditableText().toString();

                // The account is checked before the password, so when both are empty only the
                // empty-username message appears and no request is sent.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(viewController.getActivity(),
                            ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_username")
                    );
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(viewController.getActivity(),
                            ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_password")
                    );
                } else {
                    // Records an analytics tag only once both fields have passed the empty checks.
                    TagRecorder.onTag(viewController.getActivity(), TagCodes.forCode(10));

                    viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));

                    // The auto-login check hashes the typed account name the same way the
                    // placeholder was made, so this value matches the tag only for the account
                    // that was pre-filled.
                    String p = HashUtils.hash(account.getBytes());
                    // Auto-login needs three things: a selected passport, an account field that
                    // still holds that passport's name, and a tag still on the password field. The
                    // tag is removed by any edit to the password, so typing a real password always
                    // takes the normal login path.
                    if (selectedPassport != null
                            && account.equals(selectedPassport.getAccurateAccountName())
                            && p.equals(passwordEdit.getTag())) {
                        // Sends the stored token in place of the password; the placeholder text in
                        // the password field is not sent.
                        AccountActions.autoLogin(viewController.getContext(), account, selectedPassport.getAutoLoginToken(), new ICallback<Object>() {
                            @Override
                            public void onCallback(int code, String msg, Object args) {
                                TagRecorder.onTag(viewController.getContext(), EventBuilder.of(204).success(code == 0));
                                viewController.loadStatusHide();
                                if (code == 0) {
                                    new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(),
                                            (LoginUser) args).convert2Baidu();
                                } else if (code == 36100 && args instanceof LoginContext) {
                                    new UserUpgradeFlow(viewController.getViewControllerManager(),
                                            (LoginContext) args).tipBaiduLogin();
                                } else {
                                    // On this code the field is emptied, which drops the tag
                                    // through the watcher, and the stored token is blanked. A
                                    // retry therefore needs a typed password and uses the normal
                                    // login path.
                                    if (code == 36005) {
                                        // 自动登录失败，清除token值
                                        passwordEdit.setText("");
                                        selectedPassport.getAutoLoginToken().setToken("");
                                    }
                                    ToastUtils.show(viewController.getContext(), msg);
                                    // Every failure branch asks the controller to refresh its
                                    // account list, and this only happens when the controller is a
                                    // LoginDKViewController.
                                    refreshAccountAdapter();
                                }
                            }
                        });
                    } else {
                        // The normal login has two upgrade branches where auto-login has one. Both
                        // need args to be a LoginContext before they cast it.
                        AccountActions.login(viewController.getContext(), account, password, new ICallback<Object>() {
                            @Override
                            public void onCallback(int code, String msg, Object args) {
                                TagRecorder.onTag(viewController.getContext(), EventBuilder.of(204).success(code == 0));
                                viewController.loadStatusHide();
                                if (code == 0) {
                                    new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(),
                                            (LoginUser) args).convert2Baidu();
                                } else if (code == 34100 && args instanceof LoginContext) {
                                    new UserUpgradeFlow(viewController.getViewControllerManager(),
                                            (LoginContext) args).tipBaiduLogin();
                                } else if (code == 34101 && args instanceof LoginContext) {
                                    new UserUpgradeFlow(viewController.getViewControllerManager(),
                                            (LoginContext) args).tipDKUserToUpgrade();
                                } else {
                                    ToastUtils.show(viewController.getContext(), msg);
                                    refreshAccountAdapter();
                                }
                            }
                        });
                    }
                }
            }
        });

        // 隐藏logo
        logoImage.setVisibility(useDkLayout ? View.GONE : View.GONE);
        // History is loaded asynchronously with the value 1. When the call fails or returns an
        // empty list, nothing is pre-filled and the arrow stays in its layout default state.
        AccountActions.loadAccountHistory(viewController.getContext(), 1, new ICallback<List<BDPlatformPassport>>() {
            @Override
            public void onCallback(int code, String msg, List<BDPlatformPassport> args) {
                if (code == 0 && args != null && args.size() > 0) {
                    // The form is pre-filled only when both fields are still empty, so text the
                    // user typed before the callback arrived is not overwritten.
                    if (TextUtils.isEmpty(accountEdit.getText())
                            && TextUtils.isEmpty(passwordEdit.getText())) {
                        // 默认选择第一个
                        selectedPassport = args.get(0);
                        accountEdit.setText(selectedPassport.getAccurateAccountName());
                        if (selectedPassport.getAutoLoginToken() != null
                                && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())) {
                            // 占位密码，同时作为自动登录标记
                            String s = HashUtils.hash((selectedPassport.getAccurateAccountName()).getBytes());
                            // The placeholder is the first 12 characters of the hash, so the hash
                            // string must be at least 12 characters long. setText fires the
                            // password watcher, which clears the tag, so the tag must be set after
                            // this line and not before.
                            passwordEdit.setText(s.substring(0, 12));
                            // The full hash is stored as the tag, which marks the field as holding
                            // a placeholder for this account. The login click compares this tag
                            // with a fresh hash of the account field.
                            passwordEdit.setTag(s);
                        } else {
                            passwordEdit.setText("");
                        }
                    }

                    // The adapter is built from the same list, and its entries are rendered into
                    // historyLayout through attachTo.
                    historyAdapter = new AccountHistoryListAdapter(viewController.getContext(), args);
                    // 当账号全部删除时
                    historyAdapter.attachTo(historyLayout, new AccountHistoryListAdapter.OnNoItemsListener() {
                        @Override
                        public void onNoItems() {
                            // 列表消失，账号、密码也要消失
                            historyLayout.setVisibility(View.GONE);
                            arrowIcon.setVisibility(View.GONE);
                            accountEdit.setText("");
                            passwordEdit.setText("");
                        }
                    });
                    // A tapped entry fills the form just as the first entry does on load, with the
                    // same order of setText and then setTag, and then folds the list.
                    historyAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BDPlatformPassport passport) {
                            // Sets selectedPassport before the fields are written, so the
                            // auto-login check at login time refers to the tapped entry.
                            selectedPassport = passport;
                            accountEdit.setText(passport.getAccurateAccountName());
                            if (selectedPassport.getAutoLoginToken() != null
                                    && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())) {
                                String s = HashUtils.hash((passport.getAccurateAccountName()).getBytes());
                                passwordEdit.setText(s.substring(0, 12));
                                passwordEdit.setTag(s);
                            } else {
                                passwordEdit.setText("");
                            }
                            historyLayout.setVisibility(View.GONE);
                            // 折叠箭头图标
                            arrowIcon.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                        }
                    });

                    // Deleting the entry that matches the account field empties both fields, and
                    // emptying the password field also drops its tag. Deleting any other entry
                    // leaves the form unchanged.
                    historyAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
                        @Override
                        public void onItemDelete(BDPlatformPassport passport) {
                            String currAcc = accountEdit.getText().toString();
                            String deletedAcc = passport.getAccurateAccountName();
                            if (deletedAcc.equals(currAcc)) {
                                accountEdit.setText("");
                                passwordEdit.setText("");
                            }
                        }
                    });

                    // The arrow is shown only after a non-empty history has loaded.
                    arrowIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs once for the initial state, before the history callback may have filled the fields.
        updateLoginButton();
    }

    /**
     * Enables the button only when both fields hold text. The method returns early otherwise and
     * never disables it, so the click handler repeats the empty checks itself.
     */
    private void updateLoginButton() {
        String account = accountEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        if (TextUtils.isEmpty(account)) {
            return;
        } else if (TextUtils.isEmpty(password)) {
            return;
        }
        loginButton.setEnabled(true);
    }

    /**
     * Sends a list refresh only to a LoginDKViewController and does nothing for any other
     * controller.
     */
    private void refreshAccountAdapter() {
        if (viewController instanceof LoginDKViewController) {
            ((LoginDKViewController) viewController).refreshAdapter();
        }
    }

    /**
     * contentView is assigned in the constructor, so the rebuild here runs only if it is null, and
     * a rebuild also binds the listeners again and reloads the history.
     */
    public View getView() {
        if (contentView == null) {
            initViews();
        }
        return contentView;
    }
}
