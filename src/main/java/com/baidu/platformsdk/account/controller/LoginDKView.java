/*
 * Builds the account-and-password login screen hosted by a ViewController: the constructor
 * inflates the layout, finds each widget and attaches listeners, then loads the remembered-account
 * history asynchronously. The history callbacks, the login button and the password watcher share
 * selectedPassport and the password field's tag. Picking a remembered account that has an
 * auto-login token fills the password field with a short placeholder and keeps the full hash in
 * the tag. The login button recomputes that hash to choose token login or password login, then
 * routes the result to upgrade, conversion, forbidden-account or toast handling.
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
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.UserUpgradeFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.protocol.crypto.HashUtils;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlBuilder;

import java.util.Hashtable;
import java.util.List;

public class LoginDKView {

	/**
	 * Supplies the context, the activity, the loading dialog and the view-controller manager used
	 * by follow-up flows; nearly every listener dereferences it without a null check.
	 */
	private ViewController controller;
	private View rootView;

	/**
	 * Takes focus when the history list opens; its focus-loss listener collapses the list, so
	 * moving focus elsewhere closes the dropdown.
	 */
	private EditText focusEdit;
	private EditText accountEdit;
	private ImageView accountDeleteIcon;
	private ImageView accountArrow;
	private EditText passwordEdit;
	private ImageView passwordDeleteIcon;
	private TextView findPasswordText;
	private Button loginButton;
	private Button registerButton;
	private ImageView logoImage;
	private LinearLayout historyLayout;
	private View accountLine;
	private View passwordLine;
	private TextView phoneLoginText;
	private TextView otherLoginText;
	
	private boolean showLogo;
	/**
	 * The remembered account last put into the fields, either the first history entry or a tapped
	 * item; while it is null, login always takes the password path.
	 */
	private BDPlatformPassport selectedPassport;
	private AccountHistoryListAdapter historyAdapter;

	private final String modeFlag = "1";

	/**
	 * initViews runs here, so rootView is already built when getView is first called.
	 */
	public LoginDKView(ViewController controller, boolean showLogo) {
		super();
		this.controller = controller;
		this.showLogo = showLogo;
		initViews();
	}

	private void initViews() {
		Context context = controller.getContext();
		// Inflated without a parent; the host attaches rootView itself through getView.
		rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context,"bdp_controller_account_login_dk_new"), null);
		focusEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context,"edtFocus"));
		accountEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context,"edtAccount"));
		accountDeleteIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context,"imgAccountDel"));
		accountArrow = (ImageView) rootView.findViewById(ResourceHelper.getId(context,"imgArrow"));
		passwordEdit = (EditText) rootView.findViewById(ResourceHelper.getId(context,"edtPass"));
		passwordDeleteIcon = (ImageView) rootView.findViewById(ResourceHelper.getId(context,"imgPassDel"));
		findPasswordText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "txtFindPass"));
		loginButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnLogin"));
		registerButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "btnRegister"));
		// TextUtils.equals treats a null flag as unequal, so the register button is hidden unless
		// the flag is exactly "1".
		registerButton.setVisibility(TextUtils.equals(ConstantSetting.getInstance().getRegisterFlag(), "1") ? View.VISIBLE : View.GONE);
		logoImage = (ImageView) rootView.findViewById(ResourceHelper.getId(context,"imgLogo"));
		historyLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(context,"linHistory"));
		accountLine = rootView.findViewById(ResourceHelper.getId(context,"line_account"));
		passwordLine = rootView.findViewById(ResourceHelper.getId(context,"line_pass"));
		phoneLoginText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_phone_login"));
		otherLoginText = (TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_other_login"));
		// Runs last because every listener it attaches refers to the fields assigned above.
		bindListeners();
	}

	private void bindListeners() {
		accountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and non-empty; the focus
				// listener applies the same rule when focus changes.
				accountDeleteIcon.setVisibility(accountEdit.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				enableLoginButton();
			}
		});
		
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the underline colour reflects focus; the same pattern is used for the
				// password underline.
				accountLine.setBackgroundResource(hasFocus ? ResourceHelper.getColorId(controller.getContext(),"bdp_color_296cfe") : ResourceHelper.getColorId(controller.getContext(),"bdp_color_dfdfdf"));
				accountDeleteIcon.setVisibility(hasFocus && accountEdit.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		accountDeleteIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The password is cleared too, because a placeholder password belongs to the
				// account it was filled for; clearing it fires the password watcher, which drops
				// the tag.
				accountEdit.setText("");
				passwordEdit.setText("");
			}
		});
		focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					accountArrow.setImageResource(ResourceHelper.getDrawableId(controller.getContext(),"bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				}
			}
		});
		accountArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the dropdown; the arrow image always switches together with the list's
				// visibility.
				if (historyLayout.getVisibility() == View.VISIBLE) {
					accountArrow.setImageResource(ResourceHelper.getDrawableId(controller.getContext(),"bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				}else {
					accountArrow.setImageResource(ResourceHelper.getDrawableId(controller.getContext(),"bdp_account_icon_fold_selector"));
					historyLayout.setVisibility(View.VISIBLE);
					// Moving focus into focusEdit lets its focus-loss listener close the list once
					// the user taps another field.
					focusEdit.requestFocus();
				}
			}
		});
		// Records the click with both BiRecorder and StatRecorder, then asks the controller to
		// switch only when it is the new login controller type; with any other controller the
		// click is only logged.
		phoneLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Hashtable<String, String> map = new Hashtable<String, String>();
				map.put("actionname", "switch_duokuphone_click");
				BiRecorder.record("sdkvdetail", map);
				StatRecorder.getInstance(controller.getActivity()).record("switch_duokuphone_click");
				if (controller instanceof LoginBaiduViewNewControllerFt) {
					LoginBaiduViewNewControllerFt lc = (LoginBaiduViewNewControllerFt) controller;
					lc.selectToPhoneLogin();
				}
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Hashtable<String, String> map = new Hashtable<String, String>();
				map.put("actionname", "login_register_click");
				BiRecorder.record("sdkvdetail", map);
				StatRecorder.getInstance(controller.getActivity()).record("login_register_click");
				if(controller instanceof LoginBaiduViewNewControllerFt){
					LoginBaiduViewNewControllerFt lc = (LoginBaiduViewNewControllerFt) controller;
					lc.selectToRegBridetraByUsername();
				}
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				passwordDeleteIcon.setVisibility(passwordEdit.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				enableLoginButton();
				// any edit invalidates the stored auto-login marker
				passwordEdit.setTag(null);
			}
		});
		otherLoginText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Hashtable<String, String> map = new Hashtable<String, String>();
				map.put("actionname", "switch_variety_click");
				BiRecorder.record("sdkvdetail", map);
				StatRecorder.getInstance(controller.getActivity()).record("switch_variety_click");
				if (controller != null && controller instanceof LoginBaiduViewNewControllerFt) {
					LoginBaiduViewNewControllerFt lc = (LoginBaiduViewNewControllerFt) controller;
					lc.selectToThirdpartyLogin();
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				passwordLine.setBackgroundResource(hasFocus ? ResourceHelper.getColorId(controller.getContext(),"bdp_color_296cfe") : ResourceHelper.getColorId(controller.getContext(),"bdp_color_dfdfdf"));
				passwordDeleteIcon.setVisibility(hasFocus && passwordEdit.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		passwordDeleteIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				passwordEdit.setText("");
			}
		});
		findPasswordText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Hashtable<String, String> map = new Hashtable<String, String>();
				map.put("actionname", "login_password_click");
				BiRecorder.record("sdkvdetail", map);
				// Only the StatRecorder call is guarded; the lines below still use the controller
				// unconditionally.
				if (controller != null && controller.getActivity() != null) {
					StatRecorder.getInstance(controller.getActivity()).record("login_password_click");
				}
				controller.loadStatusShow(null);
				// The callback hides the loading state first. A non-empty URL opens WebActivity
				// with UrlBuilder's version of it; otherwise the server message is shown, or a
				// generic resource message when that is empty too.
				AccountActions.getFindPasswordUrl(controller.getContext(), 1, new ICallback<String>() {
					
					@Override
					public void onCallback(int resultCode, String msg, String returnValue) {
						controller.loadStatusHide();
						if (!TextUtils.isEmpty(returnValue)) {
							String title = controller.getActivity().getString(ResourceHelper.getStringId(controller.getActivity(), "bdp_account_login_find_pass"));
							WebActivity.show(controller.getActivity(), title, UrlBuilder.build(controller.getContext(), returnValue));
						} else if (!TextUtils.isEmpty(msg)){
							ToastUtils.show(controller.getContext(), msg);
						} else {
							ToastUtils.showRes(controller.getContext(), ResourceHelper.getStringId(controller.getContext(), "bdp_error_fail_get_address"));
						}
					}
				});
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text is not trimmed, so a name made only of spaces passes the emptiness
				// check.
				final String username = accountEdit.getEditableText().toString();
				String password = passwordEdit.getEditableText().toString();
				if (TextUtils.isEmpty(username)) {
					ToastUtils.showRes(controller.getActivity(), ResourceHelper.getStringId(controller.getActivity(), "bdp_error_empty_username"));
				} else if (TextUtils.isEmpty(password)){
					ToastUtils.showRes(controller.getActivity(), ResourceHelper.getStringId(controller.getActivity(), "bdp_error_empty_password"));
				} else {
					Hashtable<String, String> map = new Hashtable<String, String>();
					map.put("actionname", "login_bridetra_click");
					BiRecorder.record("sdkvdetail", map);
					StatRecorder.getInstance(controller.getActivity()).record("login_bridetra_click");
					controller.loadStatusShow(ResourceHelper.getStringId(controller.getContext(),"bdp_dialog_loading_login"));
					
					// This hashes the user name, not the password, to reproduce the value stored
					// in the tag when the account was selected. Example: choosing account "a"
					// stores hash("a") in the tag and shows its first 12 characters. Any edit to
					// the password clears the tag, so equals(null) fails and the typed text goes
					// to password login. Changing the name fails the name comparison.
					String encryptedPassword = HashUtils.hash(username.getBytes());
					// unchanged placeholder of a remembered account: log in with its auto-login token
					if (selectedPassport != null && username.equals(selectedPassport.getAccurateAccountName()) && encryptedPassword.equals(passwordEdit.getTag())) {
						// Sends the stored auto-login token instead of any typed text; the field
						// only holds the placeholder.
						AccountActions.loginByToken(controller.getContext(), username, selectedPassport.getAutoLoginToken(), new ICallback<Object>(){
		
							@Override
							public void onCallback(
									int resultCode,String msg,Object returnValue) {
								controller.loadStatusHide();
								if (resultCode == 0) {
									NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(controller.getViewControllerManager(), (LoginUser) returnValue);
									flow.convert2Baidu();
								} else if (resultCode == 36100 && returnValue instanceof LoginContext){
									new UserUpgradeFlow(controller.getViewControllerManager(), (LoginContext) returnValue).tipBaiduLogin();
								} else {
									// For this result code, the field is emptied and the in-memory
									// token is blanked, so selecting this passport again shows no
									// placeholder: the fill logic requires a non-empty token.
									if (resultCode == 36005) {
										passwordEdit.setText("");
										selectedPassport.getAutoLoginToken().setToken("");
									}
									ToastUtils.show(controller.getContext(), msg);
									// Reaches the controller only when it is a
									// LoginDKViewController; otherwise only the toast is shown.
									refreshAdapter();
								}
							}
					
						});
					} else {
						// Reached whenever the tag check fails, including when no history entry
						// was selected.
						AccountActions.loginByPassword(controller.getContext(), username, password, new ICallback<Object>() {
							
							@Override
							public void onCallback(int resultCode, String msg, Object returnValue) {
								controller.loadStatusHide();
								// On success each of the two events is recorded with both
								// BiRecorder and StatRecorder before the returned LoginUser is
								// handed to the conversion flow.
								if (resultCode == 0) {
                                    Hashtable<String, String> map = new Hashtable<String, String>();
                                    map.put("actionname", "login_bridetra_success");
                                    BiRecorder.record("sdkvdetail", map);

                                    Hashtable<String, String> map2 = new Hashtable<String, String>();
                                    map2.put("actionname", "login_success");
                                    BiRecorder.record("sdkvdetail", map2);

									StatRecorder.getInstance(controller.getActivity()).record("login_bridetra_success");
									StatRecorder.getInstance(controller.getActivity()).record("login_success");
									NotBaiduAccountConvert2BaiduFlow flow = new NotBaiduAccountConvert2BaiduFlow(controller.getViewControllerManager(), (LoginUser) returnValue);
									flow.convert2Baidu();
								} else if (resultCode == 34100 && returnValue instanceof LoginContext){
									new UserUpgradeFlow(controller.getViewControllerManager(), (LoginContext) returnValue).tipBaiduLogin();
								} else if (resultCode == 34101 && returnValue instanceof LoginContext){
									new UserUpgradeFlow(controller.getViewControllerManager(), (LoginContext) returnValue).tipDKUserToUpgrade();
								} else if (resultCode == 95) {
									// The callback is empty, so once the forbidden-account
									// processor has run nothing further happens on this screen.
									AccountForbiddenProcessor.process(controller.getActivity(), msg, new ForbiddenCallback() {
										
										@Override
										public void onCallback() {
										}
									});
								} else {
									ToastUtils.show(controller.getContext(), msg);
									refreshAdapter();
								}
							}
						});
					}
				}
				
			}
		});
		
		if (showLogo) {
			logoImage.setVisibility(View.GONE);
		} else {
			logoImage.setVisibility(View.GONE);
		}
		// Prefilling happens only when both fields are still empty, so text typed before the
		// history arrives is kept. The adapter and arrow are set up for any non-empty result.
		AccountActions.loadAccountHistory(controller.getContext(), 1, new ICallback<List<BDPlatformPassport>>(){
			@Override
			public void onCallback(int resultCode,String msg, List<BDPlatformPassport> returnValue) {
				if (resultCode == 0 && returnValue != null && returnValue.size() > 0) {
					if (TextUtils.isEmpty(accountEdit.getText()) && TextUtils.isEmpty(passwordEdit.getText())) {
						selectedPassport = returnValue.get(0);
						accountEdit.setText(selectedPassport.getAccurateAccountName());
												
						if (selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())) {
							String password = HashUtils.hash(selectedPassport.getAccurateAccountName().getBytes());
							// setText fires the password watcher, which clears the tag, so the tag
							// must be set after the text or the token path would never match.
							// substring(0, 12) assumes the hash is at least 12 characters long.
							passwordEdit.setText(password.substring(0, 12));
							passwordEdit.setTag(password);
						} else {
							passwordEdit.setText("");
						}
					}
					historyAdapter = new AccountHistoryListAdapter(controller.getContext(), returnValue);
					// Runs when the list becomes empty, for example after the last entry is
					// deleted: the dropdown and arrow are hidden and both fields cleared.
					historyAdapter.attachTo(historyLayout,new AccountHistoryListAdapter.OnNoItemsListener(){
						@Override
						public void onNoItems() {
							historyLayout.setVisibility(View.GONE);
							accountArrow.setVisibility(View.GONE);
							accountEdit.setText("");
							passwordEdit.setText("");

						}
					});
					historyAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
						
						@Override
						public void onItemClick(BDPlatformPassport selectItem) {
							selectedPassport = selectItem;
							accountEdit.setText(selectedPassport.getAccurateAccountName());
							
							// A passport without a token gets an empty password field, so the user
							// must type one and the password path is used.
							if (selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())) {
								// show a placeholder derived from the account name; the full value is kept in the tag
								String password = HashUtils.hash(selectItem.getAccurateAccountName().getBytes());
								passwordEdit.setText(password.substring(0, 12));
								passwordEdit.setTag(password);
							} else {
								passwordEdit.setText("");
							}
							// Selecting an item closes the list and resets the arrow, as the
							// toggle does.
							historyLayout.setVisibility(View.GONE);
							accountArrow.setImageResource(ResourceHelper.getDrawableId(controller.getContext(),"bdp_account_icon_unfold_selector"));
						}
					});
					historyAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
						@Override
						public void onItemDelete(BDPlatformPassport deletedItem) {
							String accountName = accountEdit.getText().toString();
							// Both fields are cleared only when the deleted entry is the one
							// shown; the resulting empty name is rejected before the token check.
							if (deletedItem.getAccurateAccountName().equals(accountName)) {
								accountEdit.setText("");
								passwordEdit.setText("");
							}
							
						}
					});
					// The arrow is shown only after a non-empty history has loaded, so with no
					// history the dropdown cannot be opened.
					accountArrow.setVisibility(View.VISIBLE);
				}
			}
		});
		
		enableLoginButton();
	}
	
	/**
	 * Always enables the button whatever the fields contain; empty input is instead rejected
	 * inside the login click handler.
	 */
	private void enableLoginButton() {
		loginButton.setEnabled(true);
	}

	private void refreshAdapter() {
		if (controller instanceof LoginDKViewController) {
			LoginDKViewController loginDKViewController = (LoginDKViewController) controller;
			loginDKViewController.refreshAdapter();
		}
	}
	
	/**
	 * rebuilds the view only when rootView is null; after the constructor has run, it returns the
	 * same inflated view on every call.
	 */
	public View getView() {
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}
}
