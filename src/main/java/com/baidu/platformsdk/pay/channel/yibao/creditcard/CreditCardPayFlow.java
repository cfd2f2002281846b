/*
 * Runs a credit-card payment, either straight to the bound-card query when the order is priced, or
 * after an amount picker whose choice sets the order price. Each card query rebuilds the
 * choose-card dispatcher, the bind-card view and the two CardListFlow helpers that serve them. It
 * then shows the choose list when bound cards come back and the new-card form when none do. Paying
 * with a chosen card or with typed card details stores the server result in a holder. A repeat
 * attempt with the same card or details then goes to confirmPayment with a recomputed countdown
 * instead of a new request. Results end in finishPay, an error dialog or a verify-code step in the
 * matching CardListFlow.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.controller.OnPayMoneySelectCompleteListener;
import com.baidu.platformsdk.pay.channel.PayChannel;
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

public class CreditCardPayFlow extends PayFlow {
    private final static String FLOW_NAME = "CreditCard";

    /**
     * Built in start even on the priced path; both pay methods use its context for tagging, so
     * start has to run before any payment.
     */
    private PayCreditViewController mMoneyView;
    private CardListFlow mChooseFlow;
    private CardListFlow mBindFlow;
    /**
     * Cards from the last query. The same list object is passed to the dispatcher and the bind
     * view, so removeCard's change is seen by all three.
     */
    private List<BankCard> mBankCards;
    /**
     * Results cached per chosen card; initDispatchers replaces this list on every queryCards, so a
     * re-query forgets earlier attempts.
     */
    private List<ChooseBindedCreditHolder> mChooseHolders;
    /**
     * Results cached per set of typed card details, also reset on every queryCards.
     */
    private List<BindPayHolder> mBindHolders;
    private PayCreditChooseViewControllerDispatcher mViewDispatcher;
    private BindCardView mBindController;

    public CreditCardPayFlow() {
        super(FLOW_NAME);
    }

    /**
     * Pairs a bound card with its pay result and the message and countdown state reported back
     * through BindDismissListener.
     */
    private class ChooseBindedCreditHolder {
        BankCard card;
        String errorMsg;
        int retryCount;
        long startTime;
        BankCardPayResult result;

        /**
         * All three of card id, bank code and card number tail must be equal, so two entries for
         * the same card id from different banks stay separate.
         */
        public boolean isEqual(BankCard card) {
            return this.card.getCardId().equals(card.getCardId())
                    && this.card.getBankCode().equals(card.getBankCode())
                    && this.card.getCardNoTail().equals(card.getCardNoTail());
        }
    }

    private class BindPayHolder {
        String cardNo;
        String expiry;
        String cvv;
        String phone;
        String message;
        int retryCount;
        long startTime;
        BankCardPayResult result;

        /**
         * All four inputs must match exactly; changing only the phone number sends a fresh pay
         * request.
         */
        public boolean isEqual(String cardNo, String expiry, String cvv, String phone) {
            return this.cardNo.equals(cardNo)
                    && this.expiry.equals(expiry)
                    && this.cvv.equals(cvv)
                    && this.phone.equals(phone);
        }
    }

    @Override
    public void start() {
        mMoneyView = new PayCreditViewController(manager);
        TagRecorder.onTag(mMoneyView.getContext(), TagCodes.get(34));
        // A priced order skips the amount picker and keeps its existing price.
        if (payOrder.isPriced()) {
            startBindFlow();
        } else {
            startNewCard();
        }
    }

    private void startBindFlow() {
        applyAmount();

        // query cards
        queryCards();
    }

    private void startNewCard() {
        // show money panel
        showMoneyView();
    }

    private void showMoneyView() {
        mMoneyView.setOnPayMoneySelectCompleteListener(new OnPayMoneySelectCompleteListener() {
            @Override
            public void onPayMoney(long money) {
                // Total and paid cents are both set to the chosen amount before the query, so
                // later views read it back through getTotalPriceCent.
                payOrder.setTotalPriceCent(money);
                payOrder.setPaidCents(money);
                LogUtils.logClassMessage(getClass(), "money cent :" + money);
                queryCards();
            }
        });
        mMoneyView.setPayInfo(payOrder);
        mMoneyView.setMoneyOptions(this.channel.getAmountList(), this.channel.getMinAmount(),
                this.channel.getMaxAmount());
        manager.showNext(mMoneyView, null);
    }

    /**
     * Runs on every queryCards and replaces the views, sub-flows and holder lists, so nothing from
     * a previous query survives.
     */
    private void initDispatchers() {
        mChooseHolders = new ArrayList<ChooseBindedCreditHolder>();
        mViewDispatcher = new PayCreditChooseViewControllerDispatcher(manager);
        mViewDispatcher.setOnRemoveBindedAllCard(new PayCreditChooseViewControllerDispatcher.OnRemoveBindedAllCardListener() {

            @Override
            public void onRemoveAllCard() {
                // Pops the now-empty choose list before pushing the bind view, so the bind view
                // sits where the list was.
                manager.onBackPressed();
                showBindCardView();
            }

            @Override
            public void onResumeNotBindedCard() {
                manager.onBackPressed();
            }
        });
        // Dismiss state from this sub-flow goes to updateChooseHolder, which finds the holder by
        // result identity.
        mChooseFlow = new CardListFlow(mViewDispatcher, this);
        mChooseFlow.setCardListener(new BindDismissListener() {

            @Override
            public void onDismissStoreInfo(BankCardPayResult result,
                    String message, int retryCount, long startTime) {
                updateChooseHolder(result, message, retryCount, startTime);
            }
        });
        attachFlow(mChooseFlow);

        mBindController = new BindCardView(manager);
        mBindController.setLimitRules((CardLimitRules)channel.getLimitRules());
        mBindHolders = new ArrayList<BindPayHolder>();
        mBindFlow = new CardListFlow(mBindController, this);
        attachFlow(mBindFlow);
        mBindFlow.setCardListener(new BindDismissListener() {

            @Override
            public void onDismissStoreInfo(BankCardPayResult result,
                    String message, int retryCount, long startTime) {
                updateBindHolder(result, message, retryCount, startTime);
            }
        });
    }

    /**
     * Copies the flow's order, channel, cashier and bank data into a sub-flow, so those fields
     * must already be set when initDispatchers runs.
     */
    public void attachFlow(CardListFlow flow) {
        flow.setPayInfo(payOrder);
        flow.setPayChannel((PayChannel) payChannel);
        flow.setCashierInfo(payExtra);
        flow.setPayOrder(channelInfo);
        flow.setBankInfo(extraInfo);
    }

    private void queryCards() {
        initDispatchers();
        PayDialogs.logPayOrder(getClass(), payOrder);
        mViewDispatcher.showProgressMessage(ResUtil.getString(mViewDispatcher.getContext(), "bdp_paycenter_credit_query_card_info"));
        // The progress message shown above is cleared in the callback and also below when the
        // request did not start.
        boolean started = PayAction.queryBindCards(manager
                .getActivity(), this.payChannel, new ICallback<List<BankCard>>() {

            @Override
            public void onCallback(int errorCode, String msg, List<BankCard> result) {
                mViewDispatcher.dismissProgress();
                if (errorCode == 0) {
                    // A null or empty result leads to the bind view with mBankCards left
                    // unchanged, which is null after a first query that found no cards.
                    if (result != null && result.size() > 0) {
                        mBankCards = result;
                        showChooseCard();
                    } else {
                        // 查询到信用卡，但是已经绑定的信用卡为空
                        showBindCardView();
                    }
                } else {
                    PayDialogs.showRequestError(mViewDispatcher.getContext());
                }
            }
        });

        if (!started) {
            mViewDispatcher.dismissProgress();
            PayDialogs.showStartError(mViewDispatcher.getContext());
        }
    }

    private void showBindCardView() {
        mBindController.setOnCreditBindListener(new CreditBindListener() {

            @Override
            public void onPay(
                    String cardNo,
                    String expire, String cvv, String phone) {
                payWithBindCard(cardNo, expire, cvv, phone);
            }
        });
        mBindController.setOnCreditCardRemoveBindListener(new CardRemoveBindListener() {

            @Override
            public void onRemoveBind(BankCard card) {
                removeBindCard(card);
            }
        });
        mBindController.setBankCards(mBankCards);
        // Uses the flow's amount field when shouldUseOrderAmount holds, otherwise the order's
        // total cents that the picker set.
        if (shouldUseOrderAmount()) {
            mBindController.setPayAmount(amount);
        } else {
            mBindController.setPayAmount(payOrder.getTotalPriceCent());
        }
        mBindController.setFee(channel.getMaxAmount());
        manager.showNext(mBindController, null);
    }

    private void showBindDone() {
        mBindController.setLandscape(true);
    }

    /**
     * Latest successful pay result from either path; its info goes to finishPay, or an empty
     * string when no request has succeeded.
     */
    private BankCardPayResult mLastResult;
    private void payWithBindCard(final String cardNo, final String expire,
            final String cvv, final String phone) {
        TagRecorder.onTag(mMoneyView.getContext(), TagCodes.get(35));
        // A cached match replays the stored result, message and recomputed countdown through
        // confirmPayment without a new request.
        if (mBindHolders.size() > 0) {
            for (BindPayHolder holder : mBindHolders) {
                if (holder.isEqual(cardNo, expire, cvv, phone)) {
                    int retryCount = calcCountdown(holder.retryCount, holder.startTime);
                    mBindFlow.confirmPayment(holder.result, holder.message, retryCount);
                    return;
                }
            }
        }

        mBindController.showProgress();
        boolean started = PayAction.payWithNewCard(mBindController
                .getContext(), this.payChannel, cardNo, expire, cvv, phone,
                this.payExtra, this.channelInfo, extraInfo, payOrder,
                new ICallback<BankCardPayResult>() {

                    @Override
                    public void onCallback(int errorCode, String msg, BankCardPayResult result) {
                        mBindController.dismissProgress();
                        // The holder is added before any verify-code request, so dismiss updates
                        // from mBindFlow can find it by result.
                        if (errorCode == 0) {
                            showBindDone();
                            mLastResult = result;
                            BindPayHolder holder = new BindPayHolder();
                            holder.cardNo = cardNo;
                            holder.expiry = expire;
                            holder.cvv = cvv;
                            holder.phone = phone;
                            holder.result = result;
                            mBindHolders.add(holder);

                            if (result.needVerifyCode()) {
                                mBindFlow.requestVerifyCode(holder.result);
                            } else {
                                finishPay(ResultState.success,
                                        msg, mLastResult == null ? "" : mLastResult.getResultInfo());
                            }
                        } else if (PayCodeUtils.isValidCode(errorCode)) {
                            finishPay(ResultState.fail,
                                    msg, mLastResult == null ? "" : mLastResult.getResultInfo());
                        } else {
                            PayDialogs.showRequestError(mViewDispatcher.getContext());
                            TagRecorder.onTag(
                                    mBindController.getContext(),
                                    EventBuilder.create(220).withStatus(false));
                        }
                    }
                });

        if (!started) {
            mBindController.dismissProgress();
            PayDialogs.showStartError(mBindController.getContext());
        } else {
            TagRecorder.onTag(
                    mBindController.getContext(),
                    EventBuilder.create(219).withStatus(true));
        }
    }

    /**
     * Matches by reference to the result object; when no holder matches, the update is dropped.
     */
    private void updateBindHolder(BankCardPayResult result, String message,
            int retryCount, long startTime) {
        if (mBindHolders.size() > 0) {
            for (BindPayHolder holder : mBindHolders) {
                if (holder.result == result) {
                    holder.message = message;
                    holder.retryCount = retryCount;
                    holder.startTime = startTime;
                    return;
                }
            }
        }
    }

    /**
     * The card is removed from the shared list and the list is handed again to both views so they
     * rebuild from it.
     */
    private void removeCard(BankCard card) {
        mBankCards.remove(card);
        mViewDispatcher.setCards(mBankCards);
        mBindController.setBankCards(mBankCards);
    }

    private void removeBindCard(final BankCard card) {
        mBindController.showProgress();
        // On success the card goes from all lists and the remove dialog is cleared; on failure the
        // bind view handles the error itself.
        boolean started = PayAction.removeBindCard(mBindController.getContext(), this.payChannel, card,
                new ICallback<Void>() {

                    @Override
                    public void onCallback(int errorCode, String msg, Void result) {
                        mBindController.dismissProgress();
                        if (errorCode == 0) {
                            removeCard(card);
                            mBindController.clearRemoveBindDialog();
                        } else {
                            mBindController.onRemoveBindFailed();
                        }
                    }
                });

        if (!started) {
            mBindController.dismissProgress();
            PayDialogs.showStartError(mBindController.getContext());
        }
    }

    private void showChooseCard() {
        mViewDispatcher.setOnCreditChooseListener(new CardChooseListener() {

            @Override
            public void onSelectOtherCard() {
                showBindCardView();
            }

            @Override
            public void onPay(BankCard card) {
                payWithChooseCard(card);
            }
        });
        mViewDispatcher.setOnCreditCardRemoveBindListener(new CardRemoveBindListener() {

            @Override
            public void onRemoveBind(BankCard card) {
                removeChooseCard(card);
            }

        });
        mViewDispatcher.setCards(mBankCards);
        if (shouldUseOrderAmount()) {
            mViewDispatcher.setAmount(amount);
        } else {
            mViewDispatcher.setAmount(payOrder.getTotalPriceCent());
        }
        mViewDispatcher.setMaxAmount(channel.getMaxAmount());
        manager.showNext(mViewDispatcher, null);
    }

    private void removeChooseCard(final BankCard card) {
        mViewDispatcher.showProgress();
        // After a successful removal, removeAllCards either reports an empty list or reopens
        // removal with the remaining cards.
        boolean started = PayAction.removeBindCard(mViewDispatcher.getContext(), this.payChannel, card,
                new ICallback<Void>() {

                    @Override
                    public void onCallback(int errorCode, String msg, Void result) {
                        mViewDispatcher.dismissProgress();
                        if (errorCode == 0) {
                            removeCard(card);
                            mViewDispatcher.removeAllCards();
                        } else {
                            mViewDispatcher.showRemoveFailed();
                        }
                    }
                });

        if (!started) {
            mViewDispatcher.dismissProgress();
            PayDialogs.showStartError(mBindController.getContext());
        }
    }

    /**
     * 0 retries gives 60. Otherwise elapsed seconds are added: retry 10 started 20 s ago gives 30,
     * while 55 s ago exceeds 60 - 10 and gives 60.
     */
    private int calcCountdown(int retry, long start) {
        if (retry == 0) {
            return 60;
        }
        int pass = (int)((System.currentTimeMillis() - start) / 1000);
        if (pass > 60 - retry) {
            return 60;
        } else {
            return retry + pass;
        }
    }

    /**
     * Same caching as payWithBindCard, keyed by card instead of typed details.
     */
    private void payWithChooseCard(final BankCard card) {
        TagRecorder.onTag(mMoneyView.getContext(), TagCodes.get(35));
        if (mChooseHolders.size() > 0) {
            for (ChooseBindedCreditHolder holder : mChooseHolders) {
                if (holder.isEqual(card)) {
                    int retryCount = calcCountdown(holder.retryCount, holder.startTime);
                    mChooseFlow.confirmPayment(holder.result, holder.errorMsg, retryCount);
                    return;
                }
            }
        }

        mViewDispatcher.showProgress();
        boolean started = PayAction.payWithBindedCard(mViewDispatcher.getContext(), this.payChannel, card, payExtra, channelInfo,
                extraInfo, payOrder, new ICallback<BankCardPayResult>() {

                    @Override
                    public void onCallback(int errorCode, String msg, BankCardPayResult psr) {
                        mViewDispatcher.dismissProgress();
                        if (errorCode == 0) {
                            mLastResult = psr;
                            ChooseBindedCreditHolder holder = new ChooseBindedCreditHolder();
                            holder.card = card;
                            holder.result = psr;
                            mChooseHolders.add(holder);

                            if (psr.needVerifyCode()) {
                                mChooseFlow.requestVerifyCode(holder.result);
                            } else {
                                finishPay(ResultState.success,
                                        msg, mLastResult == null ? "" : mLastResult.getResultInfo());
                            }
                        } else if (PayCodeUtils.isValidCode(errorCode)) {
                            finishPay(ResultState.fail,
                                    msg, mLastResult == null ? "" : mLastResult.getResultInfo());
                        } else {
                            PayDialogs.showRequestError(mViewDispatcher.getContext());
                            TagRecorder.onTag(
                                    mBindController.getContext(),
                                    EventBuilder.create(220).withStatus(false));
                        }
                    }
                });

        if (!started) {
            mViewDispatcher.dismissProgress();
            PayDialogs.showStartError(mBindController.getContext());
        } else {
            TagRecorder.onTag(
                    mBindController.getContext(),
                    EventBuilder.create(219).withStatus(true));
        }
    }

    /**
     * Code 0 ends the payment as success and any other code as fail, with mLastResult's info
     * attached when there is one.
     */
    public void onResult(int errorCode, String msg) {
        finishPay(errorCode == 0 ? ResultState.success
                : ResultState.fail, msg, mLastResult == null ? "" : mLastResult.getResultInfo());
    }

    /**
     * Same matching as updateBindHolder, but for results from mChooseFlow.
     */
    protected void updateChooseHolder(BankCardPayResult result, String message,
            int retryCount, long startTime) {
        if (mChooseHolders.size() > 0) {
            for (ChooseBindedCreditHolder holder : mChooseHolders) {
                if (holder.result == result) {
                    holder.errorMsg = message;
                    holder.retryCount = retryCount;
                    holder.startTime = startTime;
                    return;
                }
            }
        }
    }
}
