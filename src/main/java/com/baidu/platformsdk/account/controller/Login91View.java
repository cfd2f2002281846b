/*
 * Builds and drives an account login screen: it inflates a layout, wires listeners to the fields,
 * the history list and the buttons, and sends each login outcome on to a follow-up flow. The
 * constructor inflates the view and binds every listener once, and the host controller then takes
 * the view through getView. A login goes either to a password login or, when a remembered account
 * is chosen and its placeholder password is untouched, to a token login. selectedPassport and the
 * password field's tag are the shared state that decides between the two. Third-party logins fetch
 * a config, start a separate activity for a result and read that result through a one-shot
 * listener on the hosting LoginActivity.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.content.Intent;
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
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.Login91ViewController;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.ThirdPartyNoBindViewController;
import com.baidu.platformsdk.account.UserUpgradeFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.crypto.DigestUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlBuilder;

import java.util.List;

public class Login91View {

    /**
     * Request code passed when the third-party login activity is started; the result listener acts
     * only on results carrying this same code, so the two uses must stay equal.
     */
    private static final int THIRD_PARTY_LOGIN_REQUEST_CODE = 999;

    private View rootView;
    /**
     * Host controller that supplies the Context and Activity, shows and hides the loading status,
     * and gives access to the manager used by the follow-up flows.
     */
    private ViewController viewController;

    /**
     * Chosen at construction; when true, the third-party login row is shown and its four icons get
     * click listeners, otherwise the row is hidden and the icons get none.
     */
    private boolean showOtherAccounts;

    /**
     * Field that only takes focus while the history list is open; once it loses focus, its focus
     * listener folds the list again.
     */
    private EditText focusEdit;
    private EditText accountInput;
    private ImageView accountClearIcon;
    private ImageView accountArrow;
    private EditText passwordInput;
    private ImageView passwordClearIcon;
    private TextView findPasswordText;
    private Button loginButton;
    private LinearLayout otherAccountLayout;
    private ImageView qqLoginIcon;
    private ImageView renrenLoginIcon;
    private ImageView sinaLoginIcon;
    private ImageView txWeiboLoginIcon;
    private ImageView logoImage;
    private LinearLayout historyLayout;
    /**
     * Created only when the history load returns at least one entry, so it stays null for an empty
     * or failed load.
     */
    private AccountHistoryListAdapter historyAdapter;
    private View accountLine;
    private View passwordLine;

    /**
     * Remembered account last chosen, either the first history entry prefilled on load or the
     * entry the user tapped. It is never reset to null after being set, so the login click also
     * compares the typed account name and the password tag before trusting it.
     */
    private BDPlatformPassport selectedPassport;

    public Login91View(ViewController viewController, boolean showOtherAccounts) {
        this.viewController = viewController;
        this.showOtherAccounts = showOtherAccounts;

        initViews();
    }

    /**
     * Inflates the layout with a null parent, so the caller must attach the returned root itself.
     * Every view is looked up by a name resolved through ResourceHelper at runtime, and a missing
     * id leaves that field null, which would fail in bindListeners.
     */
    private void initViews() {
        Context context = viewController.getContext();

        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "bdp_controller_account_login_91"),
                null);

        focusEdit = (EditText) rootView.findViewById(
                ResourceHelper.getViewId(context, "edtFocus"));
        accountInput = (EditText) rootView.findViewById(
                ResourceHelper.getViewId(context, "edtAccount"));
        accountClearIcon = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgAccountDel"));
        accountArrow = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgArrow"));
        passwordInput = (EditText) rootView.findViewById(
                ResourceHelper.getViewId(context, "edtPass"));
        passwordClearIcon = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgPassDel"));
        findPasswordText = (TextView) rootView.findViewById(
                ResourceHelper.getViewId(context, "txtFindPass"));
        loginButton = (Button) rootView.findViewById(
                ResourceHelper.getViewId(context, "btnLogin"));
        otherAccountLayout = (LinearLayout) rootView.findViewById(
                ResourceHelper.getViewId(context, "linOtherAccount"));
        qqLoginIcon = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgQqLogin"));
        renrenLoginIcon = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgRenrenLogin"));
        sinaLoginIcon = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgSinaLogin"));
        txWeiboLoginIcon = (ImageView) rootView.findViewById(
                ResourceHelper.getViewId(context, "imgTxweiboLogin"));
        logoImage = (ImageView) rootView.findViewById(ResourceHelper.getViewId(context, "imgLogo"));
        historyLayout = (LinearLayout) rootView.findViewById(
                ResourceHelper.getViewId(context, "linHistory"));
        accountLine = rootView.findViewById(ResourceHelper.getViewId(context, "line_account"));
        passwordLine = rootView.findViewById(ResourceHelper.getViewId(context, "line_pass"));

        // Listeners need every view looked up first, so binding comes last.
        bindListeners();
    }

    private void bindListeners() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only while this field is focused and non-empty; the focus
                // listener below applies the same rule when focus changes and the text does not.
                accountClearIcon.setVisibility(accountInput.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                updateLoginButton();
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline turns to the highlight colour while focused and back to the
                // neutral colour on blur.
                accountLine.setBackgroundResource(
                        ResourceHelper.getColorId(viewController.getContext(),
                                hasFocus ? "bdp_color_296cfe" : "bdp_color_c1c1c1"));

                accountClearIcon.setVisibility(hasFocus && accountInput.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        accountClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password. That removes any remembered
                // placeholder, and the password watcher nulls the tag, so the next click cannot
                // take the token path.
                accountInput.setText("");
                passwordInput.setText("");
            }
        });

        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the loss of focus matters here, and it folds the history list and resets
                // the arrow icon.
                if (!hasFocus) {
                    accountArrow.setImageResource(
                            ResourceHelper.getDrawableId(viewController.getContext(),
                                    "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the history list. Opening it moves focus to focusEdit, so tapping any
                // other field later takes focus away and the listener above folds the list again.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(
                            ResourceHelper.getDrawableId(viewController.getContext(),
                                    "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(
                            ResourceHelper.getDrawableId(viewController.getContext(),
                                    "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusEdit.requestFocus();
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordClearIcon.setVisibility(
                        passwordInput.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                updateLoginButton();

                // Any change to the password text drops the stored digest. A user who edits a
                // prefilled placeholder therefore always falls back to a plain password login.
                // Code that sets a placeholder must call setTag after setText, because this
                // watcher runs during setText.
                passwordInput.setTag(null);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLine.setBackgroundResource(
                        ResourceHelper.getColorId(viewController.getContext(),
                                hasFocus ? "bdp_color_296cfe" : "bdp_color_c1c1c1"));

                passwordClearIcon.setVisibility(
                        hasFocus && passwordInput.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loading status with no message; the callback hides it on every outcome before
                // acting.
                viewController.loadStatusShow(null);

                AccountActions.requestFindPasswordUrl(viewController.getContext(), 2,
                        new ICallback<String>() {
                    @Override
                    public void onCallback(int statusCode, String message, String url) {
                        viewController.loadStatusHide();

                        // A non-empty URL opens a web page titled with the find-password string.
                        // Otherwise the server message is shown, or a generic address-failure
                        // message when that is empty too.
                        if (!TextUtils.isEmpty(url)) {
                            String title = viewController.getActivity().getString(ResourceHelper.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
                            WebActivity.show(viewController.getActivity(), title,
                                    UrlBuilder.build(
                                            viewController.getContext(), url));
                        } else if (TextUtils.isEmpty(message)) {
                            ToastUtils.showResource(viewController.getContext(),
                                    ResourceHelper.getStringId(viewController.getContext(),
                                            "bdp_error_fail_get_address"));
                        } else {
                            ToastUtils.show(viewController.getContext(), message);
                        }
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getEditableText().toString();
                String password = passwordInput.getEditableText().toString();

                // An empty account is reported before an empty password, and neither case shows
                // the loading status or sends a request.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showResource(viewController.getActivity(),
                            ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_username"));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showResource(viewController.getActivity(),
                            ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_password"));
                } else {
                    StatRecorder.getInstance(viewController.getActivity()).record("login_91_click");

                    viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));

                    // Digest of the account name, not of the password, compared with the tag that
                    // the history code stores when it prefills a placeholder.
                    String passwordMD5 = DigestUtil.digest(account.getBytes());
                    // The tag holds the placeholder set for a remembered account; if it is unchanged, log in with the saved token.
                    if (selectedPassport == null
                            || !account.equals(selectedPassport.getAccurateAccountName())
                            || !passwordMD5.equals(passwordInput.getTag())) {
                        // Example: the user picks remembered account "alice" that has a token, so
                        // the fields hold "alice" and the first 12 digest characters, and the tag
                        // holds the full digest. The name matches and the digest equals the tag,
                        // so the token branch below runs. If one character of the password is
                        // retyped, the watcher nulls the tag, equals(null) is false, and this
                        // plain login runs with the typed text.
                        AccountActions.login(viewController.getContext(), account, password,
                                new ICallback<Object>() {
                            @Override
                            public void onCallback(int statusCode, String message, Object userData) {
                                viewController.loadStatusHide();

                                // Each branch of this callback first hides the loading status. A
                                // zero status casts userData to LoginUser and starts the account
                                // conversion flow. Statuses 32100 and 32101 need a LoginContext
                                // payload and start different upgrade prompts, and any other
                                // result shows the message and asks the controller to refresh its
                                // adapter.
                                if (statusCode == 0) { // Login 91 successfully.
                                    StatRecorder.getInstance(viewController.getActivity()).record("login_91_success");
                                    StatRecorder.getInstance(viewController.getActivity()).record("login_success");

                                    NotBaiduAccountConvert2BaiduFlow convert91Flow = new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser) userData);
                                    convert91Flow.convert2Baidu();
                                } else if (statusCode == 32100
                                        && userData instanceof LoginContext) {
                                    UserUpgradeFlow upgradeFlow = new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) userData);
                                    upgradeFlow.tipBaiduLogin();
                                } else if (statusCode == 32101
                                        && userData instanceof LoginContext) {
                                    UserUpgradeFlow upgradeFlow = new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) userData);
                                    upgradeFlow.tip91UserToUpgrade();
                                } else {
                                    ToastUtils.show(viewController.getContext(), message);

                                    refreshController();
                                }
                            }
                        });
                    } else {
                        // The typed password is not sent here; the remembered account's stored
                        // auto-login token is used instead.
                        AccountActions.loginWithToken(viewController.getContext(),
                                account, selectedPassport.getAutoLoginToken(),
                                new ICallback<Object>() {
                            @Override
                            public void onCallback(int statusCode, String message, Object userData) {
                                viewController.loadStatusHide();

                                // Zero starts the conversion flow and 36100 with a LoginContext
                                // starts the upgrade prompt. Other statuses show the message and
                                // refresh the controller.
                                if (statusCode == 0) { // Login 91 with token successfully.
                                    NotBaiduAccountConvert2BaiduFlow convert91Flow = new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser) userData);
                                    convert91Flow.convert2Baidu();
                                } else if (statusCode == 36100
                                        && userData instanceof LoginContext) {
                                    UserUpgradeFlow upgradeFlow = new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext) userData);
                                    upgradeFlow.tipBaiduLogin();
                                } else {
                                    // For 36005 the placeholder is cleared and the stored token is
                                    // blanked on the passport object. The prefill and item-click
                                    // code checks for an empty token, so a later load from this
                                    // same object leaves the password field empty.
                                    if (statusCode == 36005)
                                    {
                                        passwordInput.setText("");
                                        selectedPassport.getAutoLoginToken().setToken("");
                                    }

                                    ToastUtils.show(viewController.getContext(), message);

                                    refreshController();
                                }
                            }
                        });
                    }
                }
            }
        });

        // The logo is hidden in both branches; only the third-party row differs.
        if (showOtherAccounts) {
            otherAccountLayout.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.GONE);

            qqLoginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each icon passes its own type string to the config request; the string is
                    // forwarded unchanged.
                    fetchThirdPartyConfig("5");
                }
            });

            renrenLoginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchThirdPartyConfig("4");
                }
            });

            sinaLoginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchThirdPartyConfig("1");
                }
            });

            txWeiboLoginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchThirdPartyConfig("3");
                }
            });
        } else {
            otherAccountLayout.setVisibility(View.GONE);
            logoImage.setVisibility(View.GONE);
        }

        // Loads remembered accounts; the 2 is passed through as given. Nothing happens unless the
        // status is zero and the list has at least one entry, so on an empty or failed load the
        // arrow keeps its layout visibility and no adapter exists.
        AccountActions.loadAccountHistory(viewController.getContext(),
                2,
                new ICallback<List<BDPlatformPassport>>() {
            @Override
            public void onCallback(int statusCode, String message, final List<BDPlatformPassport> userData) {
                if (statusCode == 0 && userData != null && userData.size() > 0) {
                    // Prefills only when both fields are still empty, so history arriving after
                    // the user has started typing does not overwrite the input.
                    if (TextUtils.isEmpty(accountInput.getText())
                            && TextUtils.isEmpty(passwordInput.getText())) {
                        selectedPassport = userData.get(0);
                        accountInput.setText(selectedPassport.getAccurateAccountName());
                        if (selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())) {
                            String passwordMD5 = DigestUtil.digest(
                                    selectedPassport.getAccurateAccountName().getBytes());
                            // Shows the first 12 characters of the account-name digest as a
                            // placeholder and keeps the full digest as the tag. setTag must follow
                            // setText, because the password watcher nulls the tag during setText.
                            passwordInput.setText(passwordMD5.substring(0, 12));
                            passwordInput.setTag(passwordMD5);
                        } else {
                            // Without a stored token there is nothing to reuse, so the password
                            // field stays empty and the user must type one.
                            passwordInput.setText("");
                        }
                    }

                    historyAdapter = new AccountHistoryListAdapter(viewController.getContext(), userData);
                    // When the adapter runs out of entries, the list and arrow are hidden and both
                    // fields are cleared; selectedPassport keeps the last passport, but an empty
                    // password blocks any login attempt.
                    historyAdapter.bindTo(historyLayout,
                            new AccountHistoryListAdapter.OnNoItemsListener() {
                        @Override
                        public void onNoItems() {
                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setVisibility(View.GONE);
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                    });
                    historyAdapter
                            .setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BDPlatformPassport passport) {
                                    // Tapping an entry repeats the prefill rule used on load,
                                    // placeholder and tag when a token exists and an empty
                                    // password otherwise, then folds the list and resets the arrow
                                    // icon.
                                    selectedPassport = passport;

                                    accountInput.setText(selectedPassport.getAccurateAccountName());

                                    if (selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())) {
                                        String passwordMD5 = DigestUtil.digest(
                                                passport.getAccurateAccountName().getBytes());
                                        passwordInput.setText(passwordMD5.substring(0, 12));
                                        passwordInput.setTag(passwordMD5);
                                    } else {
                                        passwordInput.setText("");
                                    }

                                    historyLayout.setVisibility(View.GONE);

                                    accountArrow.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                                }
                            });
                    historyAdapter
                            .setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
                                @Override
                                public void onItemDelete(BDPlatformPassport passport) {
                                    // Fields are cleared only when the deleted entry is the
                                    // account currently typed; deleting another entry leaves the
                                    // input alone.
                                    String account = accountInput.getText().toString();
                                    if (passport.getAccurateAccountName().equals(account)) {
                                        accountInput.setText("");
                                        passwordInput.setText("");
                                    }
                                }
                            });

                    // The arrow is made visible only after a non-empty history list is bound.
                    accountArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets the button state once at bind time; the two text watchers call this method again on
        // every edit.
        updateLoginButton();
    }

    /**
     * Enables the button whatever the field contents are; empty input is caught in the click
     * handler instead.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(true);
    }

    /**
     * Shows the loading status, requests the config for the given type and hides the status in the
     * callback. A zero status launches the third-party activity with the config, and any other
     * status shows the server message.
     */
    private void fetchThirdPartyConfig(String type) {
        viewController.loadStatusShow(null);

        AccountActions.requestThirdPartyConfig(viewController.getContext(),
                type,
                new ICallback<ThirdPartyConfig>() {
            @Override
            public void onCallback(int statusCode, String message, ThirdPartyConfig userData) {
                viewController.loadStatusHide();

                if (statusCode == 0) {
                    launchThirdPartyLogin(userData);
                } else {
                    ToastUtils.show(viewController.getContext(), message);
                }
            }
        });

    }

    /**
     * The controller's activity must be a LoginActivity, or the cast throws. The result listener
     * is set before the activity is launched, so the result cannot arrive while no listener is in
     * place.
     */
    private void launchThirdPartyLogin(ThirdPartyConfig config) {
        ((LoginActivity) viewController.getActivity()).setOnActivityResultListener(
                new LoginActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        ((LoginActivity) viewController.getActivity()).setOnActivityResultListener(null);

                        if (THIRD_PARTY_LOGIN_REQUEST_CODE == requestCode) {
                            // A missing intent or a missing result-code extra ends handling
                            // silently, with no message to the user. Because the extra's presence
                            // is checked first, the -1 default below is never returned.
                            if (data == null) {
                                return;
                            }
                            if (!data.hasExtra("set_result_intent_key_result_code")) {
                                return;
                            }
                            int statusCode = data.getIntExtra("set_result_intent_key_result_code", -1);
                            // Zero reads a LoginUser from the result data and starts the
                            // conversion flow, and 37103 moves on to the no-bind screen. Statuses
                            // 37100 and 37101 read a LoginContext and start the two upgrade
                            // prompts. Any other status is ignored.
                            if (statusCode == 0) {
                                LoginUser loggedInUser = (LoginUser) data.getParcelableExtra("set_result_intent_key_result_data");

                                NotBaiduAccountConvert2BaiduFlow convert91Flow = new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), loggedInUser);
                                convert91Flow.convert2Baidu();
                            } else if (statusCode == 37103) {
                                viewController.showNextFromController(
                                        new ThirdPartyNoBindViewController(viewController.getViewControllerManager()),
                                        null);
                            } else if (statusCode == 37100) {
                                LoginContext loginContext = (LoginContext) data.getParcelableExtra("set_result_intent_key_result_data");

                                UserUpgradeFlow upgradeFlow = new UserUpgradeFlow(viewController.getViewControllerManager(), loginContext);
                                upgradeFlow.tipBaiduLogin();
                            } else if (statusCode == 37101) {
                                LoginContext loginContext = (LoginContext) data.getParcelableExtra("set_result_intent_key_result_data");

                                UserUpgradeFlow upgradeFlow = new UserUpgradeFlow(viewController.getViewControllerManager(), loginContext);
                                upgradeFlow.tip91UserToUpgrade();
                            }
                        }
                    }
                });

        ThirdPartyLoginActivity.showForResult(viewController.getActivity(),
                THIRD_PARTY_LOGIN_REQUEST_CODE,
                config);
    }

    /**
     * Only a Login91ViewController is refreshed; any other controller type is left unchanged after
     * a failed login.
     */
    private void refreshController() {
        if (viewController instanceof Login91ViewController) {
            ((Login91ViewController) viewController).refreshAdapter();
        }
    }

    /**
     * The constructor already inflates the view, so this normally returns the existing root. It
     * inflates and binds again only if rootView is null.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }

        return rootView;
    }

}
