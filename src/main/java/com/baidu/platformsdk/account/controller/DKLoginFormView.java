/*
 * Builds an account-and-password login form from a layout resource, wires up its fields and
 * buttons, and sends the entered credentials to AccountActions for either password login or
 * remembered-token login. The constructor inflates the layout, looks up the views and binds the
 * listeners, and that same pass starts an asynchronous load of remembered accounts, which
 * pre-fills the form and fills a drop-down history list. At submit time, the selected remembered
 * account, the password field's tag and the typed account together decide whether the stored token
 * or the typed password is used. Each result goes to a conversion, upgrade or forbidden-account
 * flow, or is shown as a toast.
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
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.ForbiddenCallback;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.codec.ByteEncoder;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlBuilder;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceHelper;

import java.util.List;

public class DKLoginFormView
{
	/**
	 * Supplies the context, the activity, the loading indicator and the view controller manager
	 * used by every flow started here.
	 */
	private ViewController viewController;
	private View rootView;
	
	/**
	 * An otherwise unused field that takes focus while the history list is open, so that the list
	 * can collapse when focus moves elsewhere.
	 */
	private EditText edtFocus;
	private EditText edtAccount;
	private ImageView imgAccountDel;
	private ImageView imgArrow;
	private LinearLayout linHistory;
	private EditText edtPass;
	private ImageView imgPassDel;
	private TextView txtFindPass;
	private Button btnLogin;
	private ImageView imgLogo;
	
	private View lineAccount;
	private View linePass;
	
	private AccountHistoryListAdapter mHistoryAdapter;
	
	/**
	 * The remembered account whose auto-login token may be used at submit time; it is set by the
	 * history load and by picking a history item.
	 */
	private BDPlatformPassport selectedPassport;
	
	private boolean hideLogo;
	
	/**
	 * The flag is stored before initViews runs, because bindListeners reads it while the views are
	 * being set up.
	 */
	public DKLoginFormView(ViewController viewController, boolean hideLogoArg) 
	{
		this.viewController = viewController;
		
		hideLogo = hideLogoArg;
		
		initViews();
	}
	
	private void initViews()
	{
		Context context = viewController.getContext();
		// The layout is inflated without a parent, so attaching the view is left to whoever calls
		// getView.
		rootView = LayoutInflater.from(context).
			inflate(ResourceHelper.getLayoutId(context,
					"bdp_controller_account_login_dk"), null);
		
		edtFocus = (EditText)rootView.findViewById(ResourceHelper.getViewId(context,
				"edtFocus"));
		edtAccount = (EditText)rootView.findViewById(ResourceHelper.getViewId(context,
				"edtAccount"));
		imgAccountDel = (ImageView)rootView.findViewById(ResourceHelper.getViewId(context,
				"imgAccountDel"));
		imgArrow = (ImageView)rootView.findViewById(ResourceHelper.getViewId(context,
				"imgArrow"));
		
		edtPass = (EditText)rootView.findViewById(ResourceHelper.getViewId(context,
				"edtPass"));
		imgPassDel = (ImageView)rootView.findViewById(ResourceHelper.getViewId(context,
				"imgPassDel"));
		txtFindPass = (TextView)rootView.findViewById(ResourceHelper.getViewId(context,
				"txtFindPass"));
		btnLogin = (Button)rootView.findViewById(ResourceHelper.getViewId(context,
				"btnLogin"));
		imgLogo = (ImageView)rootView.findViewById(ResourceHelper.getViewId(context,
				"imgLogo"));
		
		linHistory = (LinearLayout)rootView.findViewById(ResourceHelper.getViewId(context,
				"linHistory"));
		
		lineAccount = rootView.findViewById(ResourceHelper.getViewId(context, "line_account"));
		linePass = rootView.findViewById(ResourceHelper.getViewId(context, "line_pass"));
		
		// Listeners are bound only after every view is looked up, since the handlers reach across
		// fields, for example the account delete icon also clears the password.
		bindListeners();
	}
	
	private void bindListeners()
	{
		edtAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and non-empty; the focus
				// listener below applies the same rule when focus changes, so the two stay
				// consistent.
				imgAccountDel.setVisibility(edtAccount.isFocused()
						&& s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				updateLoginEnabled();
			}
		});
		edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				lineAccount.setBackgroundResource(ResourceHelper.getColorId(viewController.getContext(), hasFocus? "bdp_color_296cfe" : "bdp_color_dfdfdf"));
				imgAccountDel.setVisibility(hasFocus
						&& edtAccount.getText().length() > 0 ? View.VISIBLE
						: View.INVISIBLE);
			}
		});
		imgAccountDel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Clearing the password here also fires the password watcher, which drops any
				// remembered-account placeholder tag.
				edtAccount.setText("");
				edtPass.setText("");
			}
		});
		
		edtFocus.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus moves here when the list opens, so losing it means the user tapped another
				// field, and the list folds back.
				if(!hasFocus){
					imgArrow.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					linHistory.setVisibility(View.GONE);
				}
			}
		});
		
		imgArrow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(linHistory.getVisibility() == View.VISIBLE){
					imgArrow.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
					linHistory.setVisibility(View.GONE);
				}
				else{
					imgArrow.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
					linHistory.setVisibility(View.VISIBLE);
					
					// Hands focus to the hidden field; without this, the collapse-on-blur listener
					// above would never fire.
					edtFocus.requestFocus();
				}
			}
		});
		
		edtPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				imgPassDel.setVisibility(edtPass.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				updateLoginEnabled();
				// Any edit invalidates the remembered-account placeholder
				edtPass.setTag(null);
			}
		});
		edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				linePass.setBackgroundResource(ResourceHelper.getColorId(viewController.getContext(), hasFocus? "bdp_color_296cfe" : "bdp_color_dfdfdf"));
				imgPassDel.setVisibility(hasFocus
						&& edtPass.getText().length() > 0 ? View.VISIBLE
						: View.INVISIBLE);
			}
		});
		imgPassDel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				edtPass.setText("");
			}
		});
		
		txtFindPass.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Shows the loading indicator with no message; every callback path hides it before
				// acting.
				viewController.loadStatusShow(null);
				AccountActions.getFindPasswordUrl(viewController.getContext(), 
						1,
						new ICallback<String>() {
							
							@Override
							public void onCallback(final int callbackCode,
									final String message, final String url) {
								
								viewController.loadStatusHide();
								
								// Without a URL, the server message is shown if there is one,
								// otherwise a fixed error string.
								if(TextUtils.isEmpty(url)){
									if(TextUtils.isEmpty(message)){
										ToastUtils.show(viewController.getContext(), 
												ResourceHelper.getStringId(viewController.getContext(), "bdp_error_fail_get_address"));
									}else{
										ToastUtils.show(viewController.getContext(), message);
									}
								}else{
									String tt = viewController.getActivity().getString(ResourceHelper.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
									WebActivity.show(viewController.getActivity(), tt, UrlBuilder.build(viewController.getContext(), url));
								}
							}
						}
				);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// The account is checked before the password, so only one toast appears, and no
				// request is sent while either field is empty.
				String account = edtAccount.getEditableText().toString();
				String passwd = edtPass.getEditableText().toString();
				
				if (TextUtils.isEmpty(account)) {
					ToastUtils.show(viewController.getActivity(), 
							ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_username"));
				}
				else if(TextUtils.isEmpty(passwd)){
					ToastUtils.show(viewController.getActivity(), 
							ResourceHelper.getStringId(viewController.getActivity(), "bdp_error_empty_password"));
				}
				else {
					StatRecorder.getInstance(viewController.getActivity()).onEvent("login_bridetra_click");
					
					viewController.loadStatusShow(ResourceHelper.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
					
					// An untouched placeholder for the selected remembered account means token login
					String tag = ByteEncoder.encode(account.getBytes());
					// Token login needs three things to hold: a selected passport, a typed account
					// equal to its name, and a tag equal to the encoding of that typed account.
					// For example, after picking a remembered account the tag matches; changing
					// the account text makes the encodings differ, and typing in the password
					// field nulls the tag, so either change falls through to password login.
					if (selectedPassport != null && account.equals(selectedPassport.getAccurateAccountName()) && tag.equals(edtPass.getTag())) {
						AccountActions.loginByToken(viewController.getContext(), account,
								selectedPassport.getAutoLoginToken(),
								new ICallback<Object>() {
	
									@Override
									public void onCallback(int code, String resultDesc, Object data) {
										viewController.loadStatusHide();
	
										// On success the token path records no stat events, unlike
										// the password path below.
										if (code == 0) {
											new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser)data).convert2Baidu();
										}
										else if(code == 36100 && (data instanceof LoginContext)){
											new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext)data).tipBaiduLogin();
										}else{
											// For this code the placeholder is cleared and the
											// passport's token is emptied, so picking this account
											// again leaves the password field blank instead of
											// showing the placeholder.
											if(code == 36005 ){
												edtPass.setText("");
												selectedPassport.getAutoLoginToken().setToken("");
											}
											
											ToastUtils.show(viewController.getContext(), resultDesc);
											
											refreshHistory();
										}
									}
								});
					}else{
						// Sends whatever text the password field holds, typed by the user or left
						// as a placeholder.
						AccountActions.loginByPassword(viewController.getContext(), account,
								passwd, new ICallback<Object>() {

									@Override
									public void onCallback(int code, String resultDesc, Object data) {
										viewController.loadStatusHide();
										// Each branch routes to a different follow-up flow; the
										// upgrade branches also require the data to be a
										// LoginContext, otherwise they fall to the generic toast.
										if (code == 0) {
											
											StatRecorder.getInstance(viewController.getActivity()).onEvent("login_bridetra_success");
											
											StatRecorder.getInstance(viewController.getActivity()).onEvent("login_success");
											
											new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), (LoginUser)data).convert2Baidu();
										}
										else if(code == 34100 && (data instanceof LoginContext)){
											new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext)data).tipBaiduLogin();
										}
										else if(code == 34101 && (data instanceof LoginContext)){
											new UserUpgradeFlow(viewController.getViewControllerManager(), (LoginContext)data).tipDKUserToUpgrade();
										}
										else if(code == 95){
											// The forbidden-account case is handed to
											// AccountForbiddenProcessor with the server's
											// description; nothing happens here after that.
											AccountForbiddenProcessor.process(viewController.getActivity(), resultDesc, new ForbiddenCallback(){

												@Override
												public void onCallback() {
													
												}
												
											});
										}else{
											ToastUtils.show(viewController.getContext(), resultDesc);
											
											refreshHistory();
										}
									}
								});
					}
				}
			}
		});
		
		if(hideLogo){
			imgLogo.setVisibility(View.GONE);
		}else{
			imgLogo.setVisibility(View.GONE);
		}
		
		// Loads remembered accounts asynchronously; nothing changes when the call fails or the
		// list is empty, so the arrow stays in its layout state.
		AccountActions.loadAccountHistory(viewController.getContext(), 1,
				new ICallback<List<BDPlatformPassport>>() {
					
					@Override
					public void onCallback(int code, String resultDesc, List<BDPlatformPassport> passports) {
						if(code == 0 && passports != null && passports.size() > 0){
							// The form is pre-filled only when both fields are still empty, so
							// input typed before the callback arrives is kept; the first passport
							// becomes the selection.
							if(TextUtils.isEmpty(edtAccount.getText()) && TextUtils.isEmpty(edtPass.getText())){
								selectedPassport = passports.get(0);
								
								edtAccount.setText(selectedPassport.getAccurateAccountName());
								if(selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())){
									String tag = ByteEncoder.encode(selectedPassport.getAccurateAccountName().getBytes());
									// The text must be set before the tag, because setText fires
									// the password watcher, which nulls the tag. Reversing the two
									// lines would lose the tag and disable token login.
									edtPass.setText(tag.substring(0, 12));
									edtPass.setTag(tag);
								}else{
									edtPass.setText("");
								}
							}
							
							// A new adapter is built from the loaded list and attached to the
							// history container.
							mHistoryAdapter = new AccountHistoryListAdapter(
									viewController.getContext(), passports);
							mHistoryAdapter.attachTo(linHistory, new AccountHistoryListAdapter.OnNoItemsListener() {
								
								@Override
								public void onNoItems() {
									// When the last history entry is removed, the list and arrow
									// are hidden and both fields are cleared.
									linHistory.setVisibility(View.GONE);
									imgArrow.setVisibility(View.GONE);
									
									edtAccount.setText("");
									edtPass.setText("");
								}
							});
							mHistoryAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
								
								@Override
								public void onItemClick(BDPlatformPassport locPassport) {
									// Picking an item fills the form the same way as the initial
									// load, then folds the list and resets the arrow icon.
									selectedPassport = locPassport;
									
									edtAccount.setText(selectedPassport.getAccurateAccountName());
									
									if(selectedPassport.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getToken())){
										String tag = ByteEncoder.encode(locPassport.getAccurateAccountName().getBytes());
										edtPass.setText(tag.substring(0, 12));
										edtPass.setTag(tag);
									}else{
										edtPass.setText("");
									}
									
									linHistory.setVisibility(View.GONE);
									imgArrow.setImageResource(ResourceHelper.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
								}
							});
							mHistoryAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
								
								@Override
								public void onItemDelete(BDPlatformPassport localPassport) {
									String titleAccount = edtAccount.getText().toString();
									
									// Only clears the form when the deleted entry is the account
									// currently shown.
									if(localPassport.getAccurateAccountName().equals(titleAccount)){
										edtAccount.setText("");
										edtPass.setText("");
									}
								}
							});
							// The arrow becomes visible only once there is at least one remembered
							// account to list.
							imgArrow.setVisibility(View.VISIBLE);
						}
					}
				});
		
		updateLoginEnabled();
	}
	
	/**
	 * Keeps the button enabled whatever the fields contain; empty input is rejected in the click
	 * handler instead.
	 */
	private void updateLoginEnabled()
	{
		btnLogin.setEnabled(true);
	}
	
	private void refreshHistory()
	{
		// The history is refreshed only when the owning controller is a LoginDKViewController; for
		// any other controller this does nothing.
		if(viewController instanceof LoginDKViewController){
			((LoginDKViewController)viewController).refreshAdapter();
		}
	}
	
	public View getView()
	{
		// The constructor already inflates the view, so this normally returns the same instance;
		// re-inflating would bind the listeners again and start another history load.
		if(rootView == null){
			initViews();
		}
		
		return rootView;
	}
}
