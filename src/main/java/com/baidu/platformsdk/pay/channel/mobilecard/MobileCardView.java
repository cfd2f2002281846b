/*
 * Draws the recharge-card payment screen, all filled from MobileCardController by card index. It
 * has a row of card-type buttons, a panel of amount buttons for the chosen card, inputs for the
 * card number and password, and tip texts. selectedCardIndex and selectedAmountIndex are the
 * view's state. Clicking a card resets the amount to the controller's default, and setUpViews
 * rebuilds the rest. The pay button checks input lengths against the card's limits and passes the
 * selection to the controller. Inputs and selections are saved into the controller when leaving an
 * orientation and restored after entering the new one.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayContentViewController;
import com.baidu.platformsdk.pay.model.SavedState;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.utils.InputUtil;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.List;

public class MobileCardView extends PayContentViewController {

    //选中的卡类型
    private int selectedCardIndex = 0;

    /**
     * Index into the current card's amount list; also the id of the highlighted amount button.
     */
    private int selectedAmountIndex = 0;

    /**
     * Formatted amount texts of the current card, replaced on each call to addAmountButtons.
     */
    private String[] amounts;

    private TextView selectTitleView;
    private TextView selectContentView;
    private TextView surplusInfoView;
    private TextView sweetInfoView;


    private EditText cardNumberInput;
    private EditText cardPasswordInput;

    private BDPFlowLayout amountPanel;
    private LinearLayout surplusInfoLayout;

    private Button payButton;

    /**
     * Holds one button per card, and each button's view id equals its card index.
     */
    private ViewGroup cardListLayout;

    private MobileCardController controller;



    public MobileCardView(ViewControllerManager manager,
                          MobileCardController controller) {
        super(manager, controller);

        this.controller = controller;
    }

    @Override
    protected int getLandscapeLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    protected int getPortraitLayoutRes() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillExtraContent(ViewGroup contentView, LinearLayout rootView) {
        cardListLayout = (ViewGroup) contentView
                .findViewById(ResourceHelper.getId(activity, "bdp_paycenter_layout_game_card_list"));
        addCardButtons(cardListLayout);
    }

    @Override
    protected void fillContent(ViewGroup root) {
        amountPanel = (BDPFlowLayout) root
                .findViewById(ResourceHelper.getId(activity,
                        "bdp_paycenter_layout_line_feed_panel"));
        selectTitleView = (TextView) root
                .findViewById(ResourceHelper.getId(activity,
                        "bdp_paycenter_tv_tip_select_title"));
        selectContentView = (TextView) root
                .findViewById(ResourceHelper.getId(activity,
                        "bdp_paycenter_tv_tip_select_content"));

        surplusInfoLayout = (LinearLayout) root
                .findViewById(ResourceHelper.getId(activity,
                        "bdp_paycenter_layout_tip_pay_surplus_info"));

        surplusInfoView = (TextView) root
                .findViewById(ResourceHelper.getId(activity,
                        "bdp_paycenter_tv_tip_pay_surplus_info"));

        sweetInfoView = (TextView) root.findViewById(ResourceHelper.getId(
                activity, "bdp_paycenter_tv_tip_sweet_info"));

        cardNumberInput = (EditText) root.findViewById(ResourceHelper.getId(
                activity, "bdp_paycenter_et_card_number"));
        cardPasswordInput = (EditText) root.findViewById(ResourceHelper.getId(
                activity, "bdp_paycenter_et_card_password"));

        payButton = (Button) root.findViewById(ResourceHelper.getId(activity,
                "bdp_paycenter_btn_game_card_pay"));

    }

    @Override
    protected void onContentAttached() {
        // Surplus visibility is set before setUpViews fills the texts.
        inflateContent();

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                submitCardInfo();
            }
        });

        setUpViews();
    }

    /**
     * Both fields are trimmed first. The number is checked before the password, and the || stops
     * at the first failure, so at most one toast shows.
     */
    private void submitCardInfo() {
        String cardNumber = cardNumberInput.getText().toString().trim();
        String cardPwd = cardPasswordInput.getText().toString().trim();
        if (!isCardNumberValid(cardNumber) || !isCardPasswordValid(cardPwd)) {
            return;
        }

        controller.submitPayment(selectedCardIndex, selectedAmountIndex, cardNumber, cardPwd);
    }

    private void updateTitle() {
        selectTitleView.setText(controller
                .getPayTip(selectedCardIndex));
        selectContentView.setText(controller
                .getAmountTip(selectedCardIndex));
    }

    /**
     * The surplus tip applies only to fixed-amount orders.
     */
    private void inflateContent() {
        if (!controller.isFixedAmountMode()) {
            surplusInfoLayout.setVisibility(View.GONE);
        } else {
            surplusInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rejects an empty number, and any length that PayCodeUtils.containsCode does not find among
     * the card's allowed lengths. Both cases show the same toast; for example, with allowed
     * lengths [15, 17], a 16-digit number is rejected.
     */
    private boolean isCardNumberValid(String cardNumber) {
        List<Integer> cardNumberLimits = controller
                .getCardNumberLimits(selectedCardIndex);
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(
                    activity,
                    ResourceHelper.getStringId(activity,
                            "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (PayCodeUtils.containsCode(cardNumber.length(), cardNumberLimits)) {
            return true;

        } else {
            Toast.makeText(
                    activity,
                    ResourceHelper.getStringId(activity,
                            "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Same rules as the number check, using the password length limits and the password error
     * toast.
     */
    private boolean isCardPasswordValid(String cardPassword) {
        List<Integer> cardPwdLimits = controller
                .getCardPwdLimits(selectedCardIndex);
        if (TextUtils.isEmpty(cardPassword)) {
            Toast.makeText(
                    activity,
                    ResourceHelper.getStringId(activity,
                            "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (PayCodeUtils.containsCode(cardPassword.length(), cardPwdLimits)) {
            return true;

        } else {
            Toast.makeText(
                    activity,
                    ResourceHelper.getStringId(activity,
                            "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    protected void onPrepareContent() {
        // Preselects the default amount for the starting card, index 0.
        selectedAmountIndex = controller.findDefaultAmountIndex(selectedCardIndex);
    }

    protected void addCardButtons(ViewGroup container) {
        for (int index = 0; index < controller.getCardCount(); index++) {
            TextView button = (TextView) inflater.inflate(
                    ResourceHelper.getLayoutId(activity, "bdp_paycenter_item_game_card"),
                    null);
            // The id is the card index, which the click handler reads back through v.getId().
            button.setId(index);
            button.setText(controller
                    .getCardName(index));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCardIndex = v.getId();
                    // The old amount index may not fit the new card's list, so it is recomputed.
                    selectedAmountIndex = controller.findDefaultAmountIndex(selectedCardIndex);
                    setUpViews();
                }
            });

            container.addView(button);
        }
    }

    protected void setUpViews() {
        for (int ix = 0; ix < cardListLayout.getChildCount(); ++ix) {
            TextView btn = (TextView) cardListLayout.getChildAt(ix);
            // Setting a background can replace a view's padding with the drawable's, so the
            // padding is captured first and reapplied.
            int pl = btn.getPaddingLeft();
            int pt = btn.getPaddingTop();
            int pr = btn.getPaddingRight();
            int pb = btn.getPaddingBottom();
            if (btn.getId() == selectedCardIndex) {
                btn.setTextColor(Color.WHITE);
                btn.setBackgroundResource(ResourceHelper.getDrawableId(activity,
                        "bdp_paycenter_selector_info"));
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(pl, pt, pr, pb);
            } else {
                btn.setTextColor(Color.BLACK);
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(pl, pt, pr, pb);
            }
        }

        // Order matters: the amount buttons and their highlight come first, then the card text,
        // then the hint reset, which also clears both inputs.
        addAmountButtons();

        showCardInfo(selectedCardIndex);
        resetInputHints();
        updateTitle();
        clearContent();
    }

    private void clearContent() {
        // Soft input is disabled only when DeviceInfoUtil.getScreenOrientation returns 1.
        if (DeviceInfoUtil.getScreenOrientation(activity) == 1) {
            InputUtil.disableSoftInput(cardNumberInput, activity);
            InputUtil.disableSoftInput(cardPasswordInput, activity);
        }
    }

    private void addAmountButtons() {
        TextView button;

        amounts = controller.getAmountTexts(selectedCardIndex);

        // Old buttons are removed so that the panel holds only the current card's amounts.
        amountPanel.removeAllViews();

        int amountCount = amounts.length;

        for (int i = 0; i < amountCount; i++) {
            button = (TextView) inflater.inflate(ResourceHelper.getLayoutId(activity,
                    "bdp_paycenter_item_game_amount"), null);
            // The button id is the amount index, which setAmountSelectBg reads back.
            button.setId(i);
            button.setText(String.format(
                    ResUtil.getString(activity, "bdp_paycenter_pay_money_unit"),
                    amounts[i]));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAmountSelectBg(v);
                }
            });
            amountPanel.addView(button);

            // Only the button whose index equals selectedAmountIndex is highlighted, so -1 from an
            // empty list highlights none.
            if (i == selectedAmountIndex) {
                setAmountSelectBg(button);
            }
        }
    }

    private void showCardInfo(int selectCardIndex) {
        String tip_card_info_title = ResUtil.getString(activity,
                "bdp_paycenter_tip_card_info_title");
        String card_info = controller.getCardDescription(selectCardIndex);
        String tip_sweet = tip_card_info_title + card_info;
        // Only the title prefix, from 0 to its length, is coloured.
        PayDialogs.setColoredText(
                sweetInfoView,
                tip_sweet,
                ResUtil.getColor(activity, "bdp_color_ff3300"),
                0, tip_card_info_title.length());
    }

    private void resetInputHints() {
        // reset card number hint
        resetCardNumberHint();

        // reset card password hint
        resetCardPasswordHint();
    }

    private void resetCardNumberHint() {
        // Typed text is cleared whenever hints are reset, so switching cards empties the number.
        cardNumberInput.setText("");
        List<Integer> cardNumberLimits = controller
                .getCardNumberLimits(selectedCardIndex);
        StringBuffer cardNumberLimitHint = new StringBuffer(
                ResUtil.getString(activity,
                        "bdp_paycenter_pay_card_number_limit"));
        // A length is shown only when exactly one length is allowed. Limits [17] append an opening
        // bracket, the formatted 17 and a closing bracket; [15, 17] leave the base hint.
        if (hasSingleLimit(cardNumberLimits)) {
            cardNumberLimitHint.append("(");
            cardNumberLimitHint.append(String.format(ResUtil.getString(activity,
                    "bdp_paycenter_tip_card_number"), cardNumberLimits.get(0)));
            cardNumberLimitHint.append(")");
        }
        cardNumberInput.setHint(cardNumberLimitHint);
        cardNumberInput.setHintTextColor(ResUtil.getColor(activity,
                "bdp_color_text_hint"));
    }

    private void resetCardPasswordHint() {
        cardPasswordInput.setText("");
        List<Integer> cardPwdLimits = controller.getCardPwdLimits(selectedCardIndex);
        StringBuffer cardPwdLimitHint = new StringBuffer(
                ResUtil.getString(activity, "bdp_paycenter_pay_card_pwd_limit"));
        if (hasSingleLimit(cardPwdLimits)) {
            cardPwdLimitHint.append("(");
            cardPwdLimitHint.append(String.format(
                    ResUtil.getString(activity, "bdp_paycenter_tip_card_pass"),
                    cardPwdLimits.get(0)));
            cardPwdLimitHint.append(")");
        }
        cardPasswordInput.setHint(cardPwdLimitHint);
        cardPasswordInput.setHintTextColor(ResUtil.getColor(activity,
                "bdp_color_text_hint"));
    }

    private boolean hasSingleLimit(List<Integer> cardNumberLimits) {
        // A null list, or a list of any other size, counts as no single limit.
        if (cardNumberLimits != null && cardNumberLimits.size() == 1) {
            return true;
        }
        return false;
    }

    private void setAmountSelectBg(View v) {
        // Stores the clicked index, lets the panel mark the button, and rewrites the surplus tip
        // from isAmountEnough for that amount.
        selectedAmountIndex = v.getId();
        amountPanel.setViewClickBg(v);
        String tip_pay_surplus_info = controller
                .isAmountEnough(selectedCardIndex, v.getId()) ? ResUtil
                .getString(activity, "bdp_paycenter_tip_pay_info_inaccount")
                : ResUtil.getString(activity,
                "bdp_paycenter_tip_unpay_info_inaccount");
        // Highlights the text from position 1 up to one before its end.
        PayDialogs
                .setHighlightedText(surplusInfoView, tip_pay_surplus_info,
                        ResUtil.getColor(activity, "bdp_color_666666"),
                        1, tip_pay_surplus_info.length() - 1);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restoring needs loaded views and state saved by onExitOldScreenOrientation; otherwise
        // the defaults stay.
        if (isLoaded()) {
            if (controller.getOrderInfo() == null) {
                return;
            }
            SavedState orderInfo = controller.getOrderInfo();
            selectedCardIndex = orderInfo.selectedCardIndex;
            selectedAmountIndex = orderInfo.selectedAmountIndex;
            // setUpViews runs before the text is restored, because its hint reset clears both
            // inputs.
            setUpViews();
            cardNumberInput.setText(orderInfo.cardNumber);
            cardPasswordInput.setText(orderInfo.cardPassword);
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // The raw, untrimmed input and both indices go into a new SavedState, which the controller
        // keeps across the orientation switch.
        SavedState orderInfo = new SavedState();
        orderInfo.cardNumber = cardNumberInput.getText().toString();
        orderInfo.cardPassword = cardPasswordInput.getText().toString();
        orderInfo.selectedCardIndex = selectedCardIndex;
        orderInfo.selectedAmountIndex = selectedAmountIndex;
        controller.setOrderInfo(orderInfo);
    }


    @Override
    protected void bindViews(ViewGroup contentView) {

    }
}
