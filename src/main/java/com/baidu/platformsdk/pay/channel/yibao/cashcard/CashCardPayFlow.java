/*
 * Runs a cash-card payment from amount to result. start either keeps the order's fixed price and
 * queries saved cards, or first shows an amount picker whose callback sets the price and then
 * queries. Each query rebuilds the choose and bind screens, each with its own verifier. It then
 * shows the choose screen when saved cards exist and the bind screen otherwise. Paying with a
 * chosen or new card sends one request; when its result needs a verify code, the matching verifier
 * takes over and reports back through onPayResult, which ends the flow with lastResult's trade
 * number.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.controller.OnPayMoneySelectCompleteListener;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.channel.yibao.common.BindDismissListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardChooseListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardLimitRules;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CreditBindListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.coder.BankCardPayResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDialogs;
import com.baidu.platformsdk.pay.result.ResultState;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class CashCardPayFlow extends PayFlow {
    private static final String TAG = "YiBaoCashCard";

    /* Result of the last successful pay request */
    private BankCardPayResult lastResult;

    /**
     * Created in start, and both pay methods read its context for tagging, so start must run
     * before any of them.
     */
    private CashCardController moneyView;
    /**
     * These screens and verifiers stay null until initControllers runs, which happens on every
     * card query.
     */
    private PayCashCardChooseViewControllerDispatcher chooseDispatcher;
    private CashCardBindDispatcher bindCardView;
    /**
     * There is one verifier per screen: chooseVerifier handles codes for saved cards and
     * bindVerifier for new ones, and each sends its dismissed-dialog state to its own holder list.
     */
    private CashCardVerifier chooseVerifier;
    private CashCardVerifier bindVerifier;
    /**
     * Holders remember every pay request that got a result, so pressing pay again with the same
     * card reopens its verify dialog instead of sending a new request; initControllers resets both
     * lists.
     */
    private List<ChooseBindedCardHolder> chooseHolders;
    private List<BindPayHolder> bindHolders;
    /**
     * Saved cards from the last non-empty query, handed by reference to both screens, so
     * removeCard updates all three views of the list at once.
     */
    private List<BankCard> cardList;

    /**
     * Keyed by the four entered values, it also keeps the pay result and the countdown state saved
     * when the verify dialog closed.
     */
    private class BindPayHolder {
        String cardNumber;
        String holderName;
        String idNumber;
        String phone;

        BankCardPayResult result;

        String message;

        /**
         * Seconds of countdown used and the millisecond timestamp when the dialog closed; both are
         * inputs to computeRetryDelay.
         */
        int lastDelay;

        long lastTime;

        /**
         * Matches only when all four entered values are equal as strings.
         */
        public boolean isEqual(String cardNumber, String holderName, String idNumber, String phone) {
            return this.cardNumber.equals(cardNumber) && this.holderName.equals(holderName)
                    && this.idNumber.equals(idNumber) && this.phone.equals(phone);
        }
    }

    /**
     * Same role for a saved card: the card, its pay result, and the countdown seconds and start
     * time saved when the dialog closed.
     */
    private class ChooseBindedCardHolder {
        BankCard card;

        BankCardPayResult result;

        String message;

        int seconds;

        long startTime;

        /**
         * Compares id, number and bank code, so a different BankCard object carrying the same
         * three values still finds its holder.
         */
        public boolean isEqual(BankCard card) {
            return this.card.getCardId().equals(card.getCardId()) && this.card.getCardNumber().equals(card.getCardNumber()) && this.card.getBankCode().equals(card.getBankCode());
        }
    }

    public CashCardPayFlow() {
        super(TAG);
    }

    @Override
    public void start() {
        moneyView = new CashCardController(manager);
        TagRecorder.onTag(moneyView.getContext(), TagCodes.create(49));
        // A priced order skips the amount picker; otherwise the picked amount becomes the order's
        // price before the card query.
        if (payOrder.isPriced()) {
            startSavedCardFlow();
        } else {
            startNewCardFlow();
        }
    }

    private void startNewCardFlow() {
        showMoneySelect();
    }

    private void startSavedCardFlow() {
        // applyAmount comes from the base flow and runs before the screens are built.
        applyAmount();
        queryBindedCards();
    }

    private void showMoneySelect() {
        moneyView.setOnPayMoneySelectCompleteListener(new OnPayMoneySelectCompleteListener() {
            @Override
            public void onPayMoney(long cent) {
                // Total and paid are set to the same value, e.g. picking 5000 cents sets both to
                // 5000 before the query.
                payOrder.setTotalPriceCent(cent);
                payOrder.setPaidCents(cent);
                LogUtils.logClassMessage(getClass(), "money cent :" + cent);
                queryBindedCards();
            }
        });

        moneyView.setRateInfo(payOrder);
        // The picker is limited to the channel's preset amounts and its min and max.
        moneyView.setAmountRange(channel.getAmountList(), channel.getMinAmount(), channel.getMaxAmount());
        manager.showNext(moneyView, null);
    }

    /**
     * Rebuilds both screens, both verifiers and both holder lists, so any saved verify state is
     * dropped on each re-query.
     */
    private void initControllers() {
        chooseHolders = new ArrayList<ChooseBindedCardHolder>();
        chooseDispatcher = new PayCashCardChooseViewControllerDispatcher(manager);
        chooseDispatcher.setOnRemoveBindedAllCard(new PayCashCardChooseViewControllerDispatcher.OnRemoveBindedAllCardListener() {
            @Override
            public void onRemoveAllCard() {
                // With every saved card removed, the choose screen is popped and the bind screen
                // pushed for a new card.
                manager.onBackPressed();
                showBindCardView();
            }

            @Override
            public void onResumeNotBindedCard() {
                // Returning to the choose screen with no cards only pops it.
                manager.onBackPressed();
            }
        });

        chooseVerifier = new CashCardVerifier(chooseDispatcher, this);
        chooseVerifier.setStoreInfoListener(new BindDismissListener() {

            @Override
            public void onDismissStoreInfo(BankCardPayResult cardPayResult, String message, int lastDelay, long lastTime) {
                // When a saved-card verify dialog closes, its message and countdown are stored on
                // the holder whose result is this same object.
                updateChooseHolder(cardPayResult, message, lastDelay, lastTime);
            }
        });
        configureVerifier(chooseVerifier);

        bindCardView = new CashCardBindDispatcher(manager);
        // The channel config is cast to CardLimitRules, so any other config type throws a
        // ClassCastException here.
        bindCardView.setCardLimitRules((CardLimitRules) channel.getConfig());
        bindHolders = new ArrayList<BindPayHolder>();

        bindVerifier = new CashCardVerifier(bindCardView, this);
        configureVerifier(bindVerifier);
        bindVerifier.setStoreInfoListener(new BindDismissListener() {

            @Override
            public void onDismissStoreInfo(BankCardPayResult cardPayResult, String message, int lastDelay, long lastTime) {
                updateBindHolder(cardPayResult, message, lastDelay, lastTime);
            }
        });
    }

    /**
     * Gives the verifier the order, channel and extra data its code requests send; it must run
     * before the verifier makes any request.
     */
    public void configureVerifier(CashCardVerifier cashCardVerifier) {
        cashCardVerifier.setPayInfo(payOrder);
        cashCardVerifier.setChannel((PayChannel) payChannel);
        cashCardVerifier.setExtraInfo(payExtra);
        cashCardVerifier.setOrderInfo(extraInfo);
        cashCardVerifier.setPayParams(channelInfo);
    }

    private void queryBindedCards() {
        // The screens must exist before the loading message, since it is shown on
        // chooseDispatcher.
        initControllers();
        PayDialogs.logPayOrder(this.getClass(), payOrder);
        chooseDispatcher.showLoadingMessage(ResUtil.getString(chooseDispatcher.getContext(), "bdp_paycenter_yibao_cash_card_query_card_info"));
        // When the call returns false, the loading message is cleared and a network notice is
        // shown below.
        boolean success = PayAction.queryBindedCards(manager.getActivity(), payChannel, new ICallback<List<BankCard>>() {
            @Override
            public void onCallback(int code, String message, List<BankCard> cardList) {
                chooseDispatcher.hideLoading();
                if (code == 0) {
                    // Only a non-empty list reaches the choose screen; a null or empty list goes
                    // to the bind screen, and cardList keeps its previous value.
                    if (cardList != null && cardList.size() > 0) {
                        CashCardPayFlow.this.cardList = cardList;
                        showChooseCardView();
                    } else {
                        showBindCardView();
                    }
                } else {
                    // A non-zero code leaves the user on the current screen with a failure dialog.
                    PayDialogs.showPayFailed(chooseDispatcher.getContext());
                }
            }
        });

        if (!success) {
            chooseDispatcher.hideLoading();
            PayDialogs.showNetworkUnavailable(chooseDispatcher.getContext());
        }
    }

    /**
     * Listeners are set again each time the screen is shown, so they always call this flow
     * instance.
     */
    private void showBindCardView() {
        bindCardView.setOnBankCardBindListener(new CreditBindListener() {
            @Override
            public void onPay(String cardNumber, String idNumber, String phone, String holderName) {
                bindAndPay(cardNumber, holderName, idNumber, phone);
            }
        });
        bindCardView.setOnCardRemoveBindListener(new CardRemoveBindListener() {
            @Override
            public void onRemoveBind(BankCard card) {
                removeBindedCard(card);
            }
        });
        // cardList is whatever the last non-empty query stored, or null if none did.
        bindCardView.setCardList(cardList);
        // shouldUseOrderAmount and amount come from the base flow; otherwise the order's total
        // cents is shown.
        if (shouldUseOrderAmount()) {
            bindCardView.setAmount(amount);
        } else {
            bindCardView.setAmount(payOrder.getTotalPriceCent());
        }

        bindCardView.setFeeAmount(channel.getFeeAmount());
        manager.showNext(bindCardView, null);
    }

    private void enableBindCardView() {
        bindCardView.setBindEnabled(true);
    }

    private void bindAndPay(final String cardNumber, final String holderName, final String idNumber,
                            final String phone) {
        TagRecorder.onTag(moneyView.getContext(), TagCodes.create(50));
        if (bindHolders.size() > 0) {
            for (BindPayHolder holder : bindHolders) {
                if (holder.isEqual(cardNumber, holderName, idNumber, phone)) {
                    // e.g. a dialog that closed 15 s ago with 20 s used gives a delay of 35.
                    int delay = computeRetryDelay(holder.lastDelay, holder.lastTime);
                    bindVerifier.resumeBind(holder.result, holder.message, delay);
                    return;
                }
            }
        }

        bindCardView.showLoading();
        boolean success = PayAction.payWithNewCard(bindCardView.getContext(), payChannel, cardNumber, holderName,
                idNumber, phone, payExtra, channelInfo, extraInfo, payOrder, new ICallback<BankCardPayResult>() {
                    @Override
                    public void onCallback(int code, String message, BankCardPayResult cardPayResult) {
                        bindCardView.hideLoading();
                        if (code == 0) {
                            enableBindCardView();
                            lastResult = cardPayResult;
                            BindPayHolder holder = new BindPayHolder();
                            holder.cardNumber = cardNumber;
                            holder.holderName = holderName;
                            holder.idNumber = idNumber;
                            holder.phone = phone;
                            holder.result = cardPayResult;

                            // Stored before the verify step so that updateBindHolder can find it
                            // by this same result object when the dialog closes.
                            bindHolders.add(holder);

                            // When no verify code is needed, the pay is complete and the flow ends
                            // with this result's trade number.
                            if (cardPayResult.needVerifyCode()) {
                                bindVerifier.bindCard(holder.result);
                            } else {
                                CashCardPayFlow.this.finishPay(ResultState.success, message, lastResult == null ? "" : lastResult.getTradeNo());
                            }
                        } else if (PayCodeUtils.isValidCode(code)) {

                            // A code PayCodeUtils accepts as valid ends the flow as failed; any
                            // other code only shows a failure dialog and keeps the screen open for
                            // another try.
                            CashCardPayFlow.this.finishPay(ResultState.fail, message, lastResult == null ? "" : lastResult.getTradeNo());
                        } else {
                            PayDialogs.showPayFailed(chooseDispatcher.getContext());
                            TagRecorder.onTag(bindCardView.getContext(), EventBuilder.create(222).setSuccess(false));
                        }
                    }
                });

        // If the request was not sent, loading is cleared and a network notice shown; the success
        // tag is recorded only when it was sent.
        if (!success) {
            bindCardView.hideLoading();
            PayDialogs.showNetworkUnavailable(bindCardView.getContext());
            return;
        } else {
            TagRecorder.onTag(bindCardView.getContext(), EventBuilder.create(221).setSuccess(true));
        }
    }

    /**
     * Matches by object identity, so only the exact result given to bindCard or resumeBind updates
     * a holder; other results change nothing.
     */
    private void updateBindHolder(BankCardPayResult cardPayResult, String message, int lastDelay, long lastTime) {
        if (bindHolders.size() > 0) {
            for (BindPayHolder holder : bindHolders) {
                if (holder.result == cardPayResult) {
                    holder.message = message;
                    holder.lastDelay = lastDelay;
                    holder.lastTime = lastTime;
                    break;
                }
            }
        }
    }

    /**
     * Removes the card from the shared list, then passes the list to both screens again;
     * initControllers must have run first.
     */
    private void removeCard(BankCard card) {
        cardList.remove(card);
        chooseDispatcher.setCardList(cardList);
        bindCardView.setCardList(cardList);
    }

    /**
     * On success the list shrinks and the bind screen is told; on a failure code it runs its own
     * failure handling.
     */
    private void removeBindedCard(final BankCard card) {
        bindCardView.showLoading();
        boolean success = PayAction.removeBindedCard(bindCardView.getContext(), payChannel, card,
                new ICallback<Void>() {
                    @Override
                    public void onCallback(int code, String message, Void v) {
                        bindCardView.hideLoading();
                        if (code == 0) {
                            removeCard(card);
                            bindCardView.onCardRemoved();
                        } else {
                            bindCardView.onCardRemoveFailed();
                        }
                    }
                });
        if (!success) {
            bindCardView.hideLoading();
            PayDialogs.showNetworkUnavailable(bindCardView.getContext());
        }
    }

    private void showChooseCardView() {
        chooseDispatcher.setOnCardChooseListener(new CardChooseListener() {
            @Override
            public void onSelectOtherCard() {
                showBindCardView();
            }

            @Override
            public void onPay(BankCard card) {
                payWithChosenCard(card);
            }
        });
        chooseDispatcher.setOnCardRemoveBindListener(new CardRemoveBindListener() {
            @Override
            public void onRemoveBind(BankCard card) {
                removeChooseCard(card);
            }
        });
        chooseDispatcher.setCardList(cardList);
        if (shouldUseOrderAmount()) {
            chooseDispatcher.setAmount(amount);
        } else {
            chooseDispatcher.setAmount(payOrder.getTotalPriceCent());
        }

        chooseDispatcher.setFeeAmount(channel.getFeeAmount());
        manager.showNext(chooseDispatcher, null);
    }

    /**
     * On success, handleRemoveAll either leaves the screen when no cards remain or redraws the
     * list.
     */
    private void removeChooseCard(final BankCard card) {
        chooseDispatcher.showLoading();
        boolean success = PayAction.removeBindedCard(chooseDispatcher.getContext(), payChannel, card,
                new ICallback<Void>() {
                    @Override
                    public void onCallback(int code, String message, Void v) {
                        chooseDispatcher.hideLoading();
                        if (code == 0) {
                            removeCard(card);
                            chooseDispatcher.handleRemoveAll();
                        } else {
                            chooseDispatcher.showRemoveFailure();
                        }
                    }
                });
        if (!success) {
            chooseDispatcher.hideLoading();
            PayDialogs.showNetworkUnavailable(bindCardView.getContext());
        }
    }

    /* Seconds of the verify-code countdown already used, capped at 60 */
    private int computeRetryDelay(int lastDelay, long lastTime) {
        int delay = 0;
        // A zero lastDelay means no countdown was saved and gives 60. Otherwise whole seconds
        // since lastTime are added: with lastDelay 20, 15 s elapsed gives 35, and 50 s elapsed
        // exceeds the 40 left and gives 60.
        if (lastDelay == 0) {
            return 60;
        }

        long now = System.currentTimeMillis();
        delay = (int) ((now - lastTime) / 1000);
        if (delay > 60 - lastDelay) {
            delay = 60;
        } else {
            delay += lastDelay;
        }
        return delay;
    }

    /**
     * Saved-card counterpart of bindAndPay; the holder is found with
     * ChooseBindedCardHolder.isEqual instead of the entered values.
     */
    private void payWithChosenCard(final BankCard card) {
        TagRecorder.onTag(moneyView.getContext(), TagCodes.create(50));
        if (chooseHolders.size() > 0) {
            for (ChooseBindedCardHolder holder : chooseHolders) {
                if (holder.isEqual(card)) {
                    // Resumes with the countdown elapsed since the dialog closed, without a new
                    // pay request.
                    int delay = computeRetryDelay(holder.seconds, holder.startTime);
                    chooseVerifier.resumeBind(holder.result, holder.message, delay);
                    return;
                }
            }
        }

        chooseDispatcher.showLoading();
        boolean success = PayAction.payWithBindedCard(chooseDispatcher.getContext(), payChannel, card, payExtra, channelInfo,
                extraInfo, payOrder, new ICallback<BankCardPayResult>() {
                    @Override
                    public void onCallback(int code, String message, BankCardPayResult cardPayResult) {
                        chooseDispatcher.hideLoading();
                        if (code == 0) {
                            lastResult = cardPayResult;
                            ChooseBindedCardHolder holder = new ChooseBindedCardHolder();
                            holder.card = card;
                            holder.result = cardPayResult;

                            // Added before the verify step so updateChooseHolder can find it by
                            // the same result object.
                            chooseHolders.add(holder);

                            if (cardPayResult.needVerifyCode()) {
                                chooseVerifier.bindCard(holder.result);
                            } else {
                                CashCardPayFlow.this.finishPay(ResultState.success, message, lastResult == null ? "" : lastResult.getTradeNo());
                            }
                        } else if (PayCodeUtils.isValidCode(code)) {
                            CashCardPayFlow.this.finishPay(ResultState.fail, message, lastResult == null ? "" : lastResult.getTradeNo());

                        } else {
                            PayDialogs.showPayFailed(chooseDispatcher.getContext());
                            TagRecorder.onTag(bindCardView.getContext(), EventBuilder.create(222).setSuccess(false));
                        }
                    }
                });

        if (!success) {
            chooseDispatcher.hideLoading();
            PayDialogs.showNetworkUnavailable(bindCardView.getContext());
        } else {
            TagRecorder.onTag(bindCardView.getContext(), EventBuilder.create(221).setSuccess(true));
        }
    }

    /**
     * Reached through chooseVerifier's dismiss listener; seconds and startTime take the countdown
     * used and its timestamp.
     */
    protected void updateChooseHolder(BankCardPayResult cardPayResult, String message, int lastDelay,
                                      long lastTime) {
        if (chooseHolders.size() > 0) {
            for (ChooseBindedCardHolder holder : chooseHolders) {
                if (holder.result == cardPayResult) {
                    holder.message = message;
                    holder.seconds = lastDelay;
                    holder.startTime = lastTime;
                    break;
                }
            }
        }
    }

    /**
     * Called by CashCardVerifier after code confirmation: code 0 ends as success and any other
     * code as failure, with lastResult's trade number or an empty string.
     */
    public void onPayResult(int code, String message) {
        finishPay(code == 0 ? ResultState.success : ResultState.fail, message, lastResult == null ? "" : lastResult.getTradeNo());
    }
}
