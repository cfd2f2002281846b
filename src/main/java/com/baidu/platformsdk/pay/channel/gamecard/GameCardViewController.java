/*
 * Draws the game-card payment form and tracks which card type and amount the user has picked. The
 * card-type list is built once, with each view's id set to its item index. Each call to bindViews
 * restyles that list and rebuilds the amount buttons, description, hints and titles for the
 * current card from GameCardPayController. The pay button checks the typed card number and
 * password against the card's allowed lengths before handing the selection to the controller.
 * Leaving an orientation stores the selection and inputs in the controller, and entering the new
 * one restores them after rebinding.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.model.SavedState;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.utils.InputUtil;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.List;

public class GameCardViewController extends PayContentViewController {
    private BDPFlowLayout amountFlowLayout;
    /**
     * Formatted amount labels for the selected card; button i stands for amount index i.
     */
    private String[] cardAmounts;
    private ViewGroup cardListLayout;
    private EditText cardNumberInput;
    private EditText cardPasswordInput;
    /**
     * Together with currentItemNameText and listScrollView, this view is looked up only in
     * portrait by bindViews(ViewGroup) and stays null in landscape.
     */
    private LinearLayout currentItemsLayout;
    private TextView currentItemNameText;
    private ScrollView listScrollView;
    private Button payButton;
    private GameCardPayController payController;
    private TextView sweetInfoText;
    private LinearLayout surplusInfoLayout;
    private TextView surplusInfoText;
    private TextView selectTitleText = null;
    private TextView selectContentText = null;
    /**
     * Index into the controller's filtered items, also used as the id of the matching card view;
     * it starts at the first card.
     */
    private int selectedCardIndex = 0;
    /**
     * Index into the selected card's amount list; it is -1 when that list is empty, and then no
     * button is highlighted.
     */
    private int selectedAmountIndex = 0;

    /**
     * Returns the selected card's name, which is shown while the soft keyboard hides the card
     * list.
     */
    protected String setUpViews() {
        return this.payController.getItemName(this.selectedCardIndex);
    }

    public GameCardViewController(ViewControllerManager viewControllerManager, GameCardPayController gameCardPayController) {
        super(viewControllerManager, gameCardPayController);
        this.payController = gameCardPayController;
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(this.activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        String layoutName;
        // Nine or more card types use the regular portrait body; fewer, for example 8, use the
        // small-card variant.
        if (this.payController.getItemCount() >= 9) {
            layoutName = "bdp_paycenter_pay_body_game_card";
        } else {
            layoutName = "bdp_paycenter_pay_body_game_card_smallcard";
        }
        return ResourceHelper.getLayoutId(this.activity, layoutName);
    }

    @Override
    protected void fillExtraContent(ViewGroup viewGroup, LinearLayout linearLayout) {
        // The card list is filled here once; later selections restyle these views in bindViews
        // instead of recreating them.
        this.cardListLayout = (ViewGroup) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_layout_game_card_list"));
        populateCardList(this.cardListLayout);
    }

    @Override
    protected void fillContent(ViewGroup viewGroup) {
        // Caches the form views. inflateContent and bindViews use these fields, so this lookup has
        // to happen before onContentAttached.
        this.amountFlowLayout = (BDPFlowLayout) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_layout_line_feed_panel"));
        this.selectTitleText = (TextView) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_tv_tip_select_title"));
        this.selectContentText = (TextView) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_tv_tip_select_content"));
        this.surplusInfoLayout = (LinearLayout) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_layout_tip_pay_surplus_info"));
        this.surplusInfoText = (TextView) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_tv_tip_pay_surplus_info"));
        this.sweetInfoText = (TextView) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_tv_tip_sweet_info"));
        this.cardNumberInput = (EditText) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_et_card_number"));
        this.cardPasswordInput = (EditText) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_et_card_password"));
        this.payButton = (Button) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_btn_game_card_pay"));
    }

    @Override
    protected void onContentAttached() {
        // Sets the surplus row's visibility for the pay mode before the first bind.
        inflateContent();
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameCardViewController.this.doMoreClickLimit(view);
                // Both inputs are trimmed before validation, so surrounding spaces do not count
                // toward the length limits.
                String cardNumber = GameCardViewController.this.cardNumberInput.getText().toString().trim();
                String cardPassword = GameCardViewController.this.cardPasswordInput.getText().toString().trim();
                // The && short-circuits, so a bad card number shows only its own toast and the
                // password is not checked.
                if (GameCardViewController.this.isCardNumberValid(cardNumber) && GameCardViewController.this.isCardPasswordValid(cardPassword)) {
                    GameCardViewController.this.payController.submitPayment(GameCardViewController.this.selectedCardIndex, GameCardViewController.this.selectedAmountIndex, cardNumber, cardPassword);
                }
            }
        });
        // Initial bind for the current card and amount selection.
        bindViews();
    }

    private void updateTitle() {
        // Both hint texts depend on the pay mode, and the consume hint also names the selected
        // card.
        this.selectTitleText.setText(this.payController.getConsumeHint(this.selectedCardIndex));
        this.selectContentText.setText(this.payController.getExchangeHint(this.selectedCardIndex));
    }

    private void inflateContent() {
        int visibility;
        // The surplus-info row is visible only in fixed-pay mode.
        if (this.payController.isPayFixed()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.surplusInfoLayout.setVisibility(visibility);
    }

    /**
     * Empty input and a length that PayCodeUtils.containsCode rejects against the card's limits
     * both show the same error toast.
     */
    private boolean isCardNumberValid(String cardNumber) {
        List<Integer> cardNumberLimits = this.payController.getCardNumberLimits(this.selectedCardIndex);
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(this.activity, ResourceHelper.getString(this.activity, "bdp_paycenter_pay_card_number_error"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!PayCodeUtils.containsCode(cardNumber.length(), cardNumberLimits)) {
            Toast.makeText(this.activity, ResourceHelper.getString(this.activity, "bdp_paycenter_pay_card_number_error"), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the same two checks as the card number, against the card's password length limits and
     * with the password error text.
     */
    private boolean isCardPasswordValid(String cardPassword) {
        List<Integer> cardPasswordLimits = this.payController.getCardPasswordLimits(this.selectedCardIndex);
        if (TextUtils.isEmpty(cardPassword)) {
            Toast.makeText(this.activity, ResourceHelper.getString(this.activity, "bdp_paycenter_pay_card_pwd_error"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!PayCodeUtils.containsCode(cardPassword.length(), cardPasswordLimits)) {
            Toast.makeText(this.activity, ResourceHelper.getString(this.activity, "bdp_paycenter_pay_card_pwd_error"), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPrepareContent() {
        // Takes the controller's default amount for the current card before the content is shown.
        this.selectedAmountIndex = this.payController.findDefaultAmountIndex(this.selectedCardIndex);
    }

    protected void populateCardList(ViewGroup viewGroup) {
        for (int i = 0; i < this.payController.getItemCount(); i++) {
            TextView textView = (TextView) this.inflater.inflate(ResourceHelper.getLayoutId(this.activity, "bdp_paycenter_item_game_card"), null);
            // The view id doubles as the item index, which the click handler reads back to select
            // the card.
            textView.setId(i);
            textView.setText(this.payController.getItemName(i));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameCardViewController.this.selectedCardIndex = view.getId();
                    // Switching cards resets the amount to that card's default, since amount
                    // indices differ between cards.
                    GameCardViewController.this.selectedAmountIndex = GameCardViewController.this.payController.findDefaultAmountIndex(GameCardViewController.this.selectedCardIndex);
                    GameCardViewController.this.bindViews();
                }
            });
            viewGroup.addView(textView);
        }
    }

    protected void bindViews() {
        // Assumes every child of the card list is a TextView whose id is its item index, as
        // populateCardList creates them.
        for (int i = 0; i < this.cardListLayout.getChildCount(); i++) {
            TextView textView = (TextView) this.cardListLayout.getChildAt(i);
            // Padding is read before the background changes and set again afterwards, because
            // applying a background can replace a view's padding with the drawable's.
            int paddingBottom = textView.getPaddingBottom();
            int paddingTop = textView.getPaddingTop();
            int paddingRight = textView.getPaddingRight();
            int paddingLeft = textView.getPaddingLeft();
            if (textView.getId() == this.selectedCardIndex) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(ResourceHelper.getDrawableId(this.activity, "bdp_paycenter_selector_info"));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
        // Rebuild order: amounts, description, hints (which also empty both inputs), titles, then
        // the soft-input setting. Callers that restore typed text must do so after this method.
        populateAmountButtons();
        updateDescription(this.selectedCardIndex);
        refreshHints();
        updateTitle();
        clearContent();
    }

    private void clearContent() {
        // Soft input is disabled on both fields only when the window's soft input mode is exactly
        // SOFT_INPUT_STATE_UNCHANGED.
        if (DeviceInfoUtil.getInputMode(this.activity) == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
            InputUtil.disableSoftInput(this.cardNumberInput, this.activity);
            InputUtil.disableSoftInput(this.cardPasswordInput, this.activity);
        }
    }

    private void populateAmountButtons() {
        // Rebuilt from scratch on every bind, so the buttons always match the selected card.
        this.cardAmounts = this.payController.getAmountOptions(this.selectedCardIndex);
        this.amountFlowLayout.removeAllViews();
        for (int i = 0; i < this.cardAmounts.length; i++) {
            TextView textView = (TextView) this.inflater.inflate(ResourceHelper.getLayoutId(this.activity, "bdp_paycenter_item_game_amount"), null);
            textView.setId(i);
            textView.setText(String.format(ResUtil.getString(this.activity, "bdp_paycenter_pay_money_unit"), this.cardAmounts[i]));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameCardViewController.this.setAmountSelectBg(view);
                }
            });
            this.amountFlowLayout.addView(textView);
            // Highlighting happens after the view is added to the flow layout; an index of -1 or
            // past the end leaves no button highlighted.
            if (i == this.selectedAmountIndex) {
                setAmountSelectBg(textView);
            }
        }
    }

    private void updateDescription(int cardIndex) {
        String title = ResUtil.getString(this.activity, "bdp_paycenter_tip_card_info_title");
        // The title is put in front of the card description and coloured on its own, from 0 to its
        // length.
        String description = title + this.payController.getItemDescription(cardIndex);
        PayDialogs.setColoredText(this.sweetInfoText, description, ResUtil.getColor(this.activity, "bdp_color_ff3300"), 0, title.length());
    }

    private void refreshHints() {
        updateCardNumberHint();
        updatePasswordHint();
    }

    private void updateCardNumberHint() {
        // Clearing the input here is why switching cards wipes a typed card number.
        this.cardNumberInput.setText("");
        List<Integer> cardNumberLimits = this.payController.getCardNumberLimits(this.selectedCardIndex);
        StringBuffer stringBuffer = new StringBuffer(ResUtil.getString(this.activity, "bdp_paycenter_pay_card_number_limit"));
        // A length hint is added only when exactly one length is allowed. Limits [16] add 16 in
        // parentheses, while [15, 16] or null add nothing.
        if (hasSingleLimit(cardNumberLimits)) {
            stringBuffer.append("(" + String.format(ResUtil.getString(this.activity, "bdp_paycenter_tip_card_number"), cardNumberLimits.get(0)) + ")");
        }
        this.cardNumberInput.setHint(stringBuffer);
        this.cardNumberInput.setHintTextColor(ResUtil.getColor(this.activity, "bdp_color_text_hint"));
    }

    private void updatePasswordHint() {
        this.cardPasswordInput.setText("");
        List<Integer> cardPasswordLimits = this.payController.getCardPasswordLimits(this.selectedCardIndex);
        StringBuffer stringBuffer = new StringBuffer(ResUtil.getString(this.activity, "bdp_paycenter_pay_card_pwd_limit"));
        if (hasSingleLimit(cardPasswordLimits)) {
            // Same single-length rule as the card number hint, using the password limits.
            stringBuffer.append("(" + String.format(ResUtil.getString(this.activity, "bdp_paycenter_tip_card_pass"), cardPasswordLimits.get(0)) + ")");
        }
        this.cardPasswordInput.setHint(stringBuffer);
        this.cardPasswordInput.setHintTextColor(ResUtil.getColor(this.activity, "bdp_color_text_hint"));
    }

    private boolean hasSingleLimit(List<Integer> list) {
        // False for null and for lists of any size other than one.
        return list != null && list.size() == 1;
    }

    private void setAmountSelectBg(View view) {
        String infoName;
        // Records the tapped button's id as the amount index before highlighting it.
        this.selectedAmountIndex = view.getId();
        this.amountFlowLayout.setViewClickBg(view);
        // Picks the paid or unpaid surplus text by comparing the raw amount with the controller's
        // minimum.
        if (this.payController.isAmountEnough(this.selectedCardIndex, view.getId())) {
            infoName = "bdp_paycenter_tip_pay_info_inaccount";
        } else {
            infoName = "bdp_paycenter_tip_unpay_info_inaccount";
        }
        String info = ResUtil.getString(this.activity, infoName);
        int color = ResUtil.getColor(this.activity, "bdp_color_666666");
        PayDialogs.setColoredSpan(this.surplusInfoText, info, color, 1, info.length() - 1);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restores only when the content has been loaded and an earlier orientation left a saved
        // state.
        if (isLoaded()) {
            if (this.payController.getSavedState() == null) {
                return;
            }
            SavedState savedState = this.payController.getSavedState();
            this.selectedCardIndex = savedState.selectedCardIndex;
            this.selectedAmountIndex = savedState.selectedAmountIndex;
            // bindViews empties both inputs, so the saved card number and password are written
            // back after it.
            bindViews();
            this.cardNumberInput.setText(savedState.cardNumber);
            this.cardPasswordInput.setText(savedState.cardPassword);
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Snapshots the untrimmed inputs and both indices into the controller, where the next
        // orientation's view controller reads them.
        SavedState savedState = new SavedState();
        savedState.cardNumber = this.cardNumberInput.getText().toString();
        savedState.cardPassword = this.cardPasswordInput.getText().toString();
        savedState.selectedCardIndex = this.selectedCardIndex;
        savedState.selectedAmountIndex = this.selectedAmountIndex;
        this.payController.setSavedState(savedState);
    }

    /**
     * isOpen is true while the soft keyboard is open. The card list is then hidden and only the
     * selected card's name is shown; closing the keyboard reverses this.
     */
    private void updateForSoftInputMode(boolean isOpen) {
        this.currentItemNameText.setText(setUpViews());
        this.listScrollView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        this.currentItemsLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindViews(ViewGroup viewGroup) {
        // Landscape registers no keyboard listener and leaves the three portrait views null, so
        // updateForSoftInputMode only runs in portrait.
        if (isLandscape()) {
            return;
        }
        this.listScrollView = (ScrollView) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_layout_list_parent_sc"));
        this.currentItemsLayout = (LinearLayout) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_layout_curr_items"));
        this.currentItemNameText = (TextView) viewGroup.findViewById(ResourceHelper.getViewId(this.activity, "bdp_paycenter_tv_curr_item_name"));
        setOnPortraitInputSoftModeListener(new ScreenSizeObRelativeLayout.OnPortraitInputSoftModeListener() {
            @Override
            public void onInputModeOpen(boolean isOpen) {
                GameCardViewController.this.updateForSoftInputMode(isOpen);
            }
        });
    }
}
