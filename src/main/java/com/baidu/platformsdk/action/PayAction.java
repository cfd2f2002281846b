/*
 * Turns each cashier request into a protocol coder and sends it through one helper, send. send
 * refuses when no access token is held and otherwise runs the coder behind a PreActionTask. Pay
 * methods first pass their coder through withExtras, which stamps the pay type, pay info and pay
 * mode onto it. Channel-based requests first narrow a group channel to its first sub-channel with
 * item. Balance queries go through sendBalance, which casts the shared balance coder's result to
 * each caller's type. getLoginUser and getFindPwdUrl do not go through send.
 */
package com.baidu.platformsdk.action;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BasicConfigLoader;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelHelper;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardChannelInfo;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardChannelInfo;
import com.baidu.platformsdk.pay.channel.weixin.WeixinOrderRequest;
import com.baidu.platformsdk.pay.channel.weixin.WeixinOrderResult;
import com.baidu.platformsdk.pay.coder.AccountBalanceCoder;
import com.baidu.platformsdk.pay.coder.AccountBalanceProtocol;
import com.baidu.platformsdk.pay.coder.AccountBalanceResult;
import com.baidu.platformsdk.pay.coder.AnnounceCoder;
import com.baidu.platformsdk.pay.coder.AnnounceResult;
import com.baidu.platformsdk.pay.coder.BalanceResult;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.coder.BankCardListCoder;
import com.baidu.platformsdk.pay.coder.BankCardPayCoder;
import com.baidu.platformsdk.pay.coder.BankCardPayResult;
import com.baidu.platformsdk.pay.coder.BankCardSmsCoder;
import com.baidu.platformsdk.pay.coder.BasePayCoder;
import com.baidu.platformsdk.pay.coder.Bean91Result;
import com.baidu.platformsdk.pay.coder.BindCardPayCoder;
import com.baidu.platformsdk.pay.coder.CardPayResult;
import com.baidu.platformsdk.pay.coder.CashOrderCoder;
import com.baidu.platformsdk.pay.coder.CashOrderResult;
import com.baidu.platformsdk.pay.coder.GameCardPayCoder;
import com.baidu.platformsdk.pay.coder.JumpUrlCoder;
import com.baidu.platformsdk.pay.coder.MobileCardPayCoder;
import com.baidu.platformsdk.pay.coder.OrderQueryResult;
import com.baidu.platformsdk.pay.coder.OrderSerialQuery;
import com.baidu.platformsdk.pay.coder.PayJumpCoder;
import com.baidu.platformsdk.pay.coder.PayJumpResult;
import com.baidu.platformsdk.pay.coder.PayParameterCoder;
import com.baidu.platformsdk.pay.coder.PayParameterResult;
import com.baidu.platformsdk.pay.coder.PayPasswordCoder;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayInfo;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayType;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolCoder;

import java.util.List;

/**
 * The cashier's requests. Each builds its coder and sends it through ProtocolClient once the
 * session is set up (PreActionTask); results come back on the main thread. A method returns false
 * when the request was not started: nobody is logged in.
 */
public final class PayAction {

    /**
     * Static helpers only; the private constructor blocks instances.
     */
    private PayAction() {
    }

    public static PayUser getLoginUser(Context context) {
        // Reads the passport context's current user at call time; no request is sent.
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        // Null when nobody is logged in; otherwise the login user is converted into the cashier's
        // PayUser.
        return user == null ? null : PayUser.fromLoginUser(user);
    }

    private static String accessToken() {
        // Read fresh on every call, so a logout between calls takes effect at once; null is what
        // send treats as not logged in.
        return BDPlatformPassportContext.getInstance().getAccessToken();
    }

    /** Sends the coder behind the pre-action; the callback gets every outcome on the main thread. */
    private static <T> boolean send(Context context, final ProtocolCoder<T> coder, ICallback<T> callback) {
        // A null token stops here and the callback is never called, so the caller must act on the
        // false result. Any coder passed in was already built, because arguments are evaluated
        // before send runs.
        if (accessToken() == null) {
            return false;
        }
        // The anonymous ActionDispatcher below is not an ActionTask, so its hooks run on whatever
        // thread PreActionTask calls them from; the wrapped callback is what carries each outcome
        // to the main thread.
        final ICallback<T> ui = UICallback.wrap(callback);
        new PreActionTask(context, new ActionDispatcher(context) {
            @Override
            protected void onPreActionFail(Context context, int resultCode, String resultDesc) {
                // The caller gets the pre-action's code and text with null data; ActionDispatcher
                // has already set its failed flag, so execute is then skipped.
                ui.onCallback(resultCode, resultDesc, null);
            }

            @Override
            protected void execute(Context context) {
                // Runs only when dispatchPostAction finds no earlier pre-action failure; the same
                // wrapped callback receives the server's answer.
                ProtocolClient.getInstance().sendRequest(coder, ui);
            }
        }).start();
        // true only means the pre-action task was started, not that the request succeeded.
        return true;
    }

    /** The balance query's coder answers several result types; each caller reads its own. */
    @SuppressWarnings("unchecked")
    private static <T> boolean sendBalance(Context context, AccountBalanceProtocol coder, final ICallback<T> callback) {
        // Wraps the typed callback in an ICallback<Object>, so one balance coder type can feed
        // callbacks of different result types.
        return send(context, coder, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                // The cast is unchecked: through erasure, a mismatched T surfaces as a
                // ClassCastException where the caller uses data, not here. callback must be
                // non-null, since it is dereferenced without a check when the result arrives.
                callback.onCallback(resultCode, resultDesc, (T) data);
            }
        });
    }

    private static <T> BasePayCoder<T> withExtras(BasePayCoder<T> coder, PayType payType, PayInfo payInfo,
            PayMode payMode) {
        // Mutates and returns the same coder, so the call can nest inside send. Balance and
        // voucher pays pass a null payType; channel pays pass the caller's.
        coder.setMergePayChannel(payType);
        coder.setCallbackExtra(payInfo);
        coder.setActivityParameter(payMode);
        return coder;
    }

    /** A group channel pays through its first sub-channel. */
    @SuppressWarnings("unchecked")
    private static PayChannel<?> item(PayChannel<?> channel) {
        // Example: a group with sub-channels [A, B] yields A. A null or empty list yields the
        // channel itself, so a plain channel passes through unchanged.
        List<PayChannel<?>> items = channel.getItems();
        return items != null && !items.isEmpty() ? items.get(0) : channel;
    }

    public static boolean queryBalance(Context context, long cents, ICallback<BalanceResult> callback) {
        // The cents value goes to the coder unchanged; the answer reaches the caller as a
        // BalanceResult through sendBalance's cast.
        return sendBalance(context, AccountBalanceProtocol.newBaiduBeanInstance(context, accessToken(), cents), callback);
    }

    public static boolean queryKubiBalance(Context context, long cents, ICallback<AccountBalance> callback) {
        // Same coder family as queryBalance, answered as an AccountBalance.
        return sendBalance(context, AccountBalanceProtocol.newKubiInstance(context, accessToken(), cents), callback);
    }

    public static boolean queryBean91Balance(Context context, long cents, ICallback<Bean91Result> callback) {
        // Same coder family again, answered as a Bean91Result.
        return sendBalance(context, AccountBalanceProtocol.newBean91Instance(context, accessToken(), cents), callback);
    }

    /** Pays the order's paid amount from the Baidu-bean balance. */
    public static boolean startAction(Context context, PayChannel<?> item, PayMode payMode, PayInfo payInfo,
            PayOrder order, ICallback<AccountBalanceResult> callback) {
        // payType is null, so no merge pay channel is stamped, unlike the channel pays further
        // down; item is used as given, not narrowed through item().
        return send(context, withExtras(AccountBalanceCoder.newBaiduBeanInFullPayInstance(context, item, order),
                null, payInfo, payMode), callback);
    }

    /** Pays from the Baidu-bean balance together with a voucher or Kudian. */
    public static boolean execute(Context context, PayChannel<?> item, PayMode payMode, PayInfo payInfo,
            PayOrder order, ICallback<AccountBalanceResult> callback) {
        // Differs from startAction only in the coder factory; the extras are stamped the same way.
        return send(context, withExtras(AccountBalanceCoder.newBaiduBeanVoucherAndKudianMergePayInstance(context, item,
                order), null, payInfo, payMode), callback);
    }

    public static boolean payWithKubi(Context context, PayChannel<?> item, PayOrder order, PayMode payMode,
            PayInfo payInfo, ICallback<AccountBalanceResult> callback) {
        // Pays from the Kubi balance, with the same null payType and un-narrowed item as the bean
        // pays.
        return send(context, withExtras(AccountBalanceCoder.newKubiPayInstance(context, item, order), null, payInfo,
                payMode), callback);
    }

    public static boolean payWithBean91(Context context, PayChannel<?> item, PayOrder order, PayMode payMode,
            PayInfo payInfo, ICallback<AccountBalanceResult> callback) {
        return send(context, withExtras(AccountBalanceCoder.new91BeanPayInstance(context, item, order), null, payInfo,
                payMode), callback);
    }

    /** Opens the cash order a voucher or Kudian pays alone. */
    public static boolean requestVoucherOrder(Context context, PayMode payMode, PayInfo payInfo, PayOrder order,
            ICallback<CashOrderResult> callback) {
        // No channel item is involved, so the coder is built from the order alone.
        return send(context, withExtras(CashOrderCoder.create(context, order), null, payInfo, payMode), callback);
    }

    public static boolean requestJumpUrlOrder(Context context, PayChannel<?> item, PayType payType, PayInfo payInfo,
            PayMode payMode, PayOrder order, ICallback<CashOrderResult> callback) {
        // From here on, channel pays stamp the caller's payType as the merge pay channel.
        return send(context, withExtras(JumpUrlCoder.create(context, item, order), payType, payInfo, payMode),
                callback);
    }

    public static boolean requestWeixinOrder(Context context, PayChannel<?> item, PayType payType, PayInfo payInfo,
            PayMode payMode, PayOrder order, String sdkVersion, String pluginVersion, String wxVersion,
            ICallback<WeixinOrderResult> callback) {
        // The three version strings go to the coder untouched; send does not check them.
        return send(context, withExtras(WeixinOrderRequest.create(context, item, order, sdkVersion, pluginVersion,
                wxVersion), payType, payInfo, payMode), callback);
    }

    /** The cash order an Alipay pay takes, with the order text handed to the Alipay app. */
    public static boolean requestAlipayOrder(Context context, PayChannel<?> item, PayType payType, PayInfo payInfo,
            PayMode payMode, PayOrder order, ICallback<PayParameterResult> callback) {
        return send(context, withExtras(PayParameterCoder.create(context, item, order), payType, payInfo, payMode),
                callback);
    }

    /** The cash order an app pay (QQ wallet) takes, with what the app is opened with. */
    public static boolean requestPayJump(Context context, PayChannel<?> item, PayType payType, PayInfo payInfo,
            PayMode payMode, PayOrder order, ICallback<PayJumpResult> callback) {
        return send(context, withExtras(PayJumpCoder.create(context, item, order), payType, payInfo, payMode),
                callback);
    }

    /** Pays with a game card or a mobile recharge card, as the sub-channel's info tells. */
    @SuppressWarnings("unchecked")
    public static boolean requestCardPay(Context context, PayChannel<?> item, PayType payType, PayInfo payInfo,
            PayMode payMode, PayOrder order, String cardNo, String cardPwd, ICallback<CardPayResult> callback) {
        // Dispatch is by the sub-channel's info type: a null info, or any type other than
        // GameCardChannelInfo, takes the mobile card path below.
        if (item.getInfo() instanceof GameCardChannelInfo) {
            // The cast is unchecked but matches the instanceof test above.
            GameCardPayCoder coder = GameCardPayCoder.create(context, (PayChannel<GameCardChannelInfo>) item, order);
            // Card number and password must be set before send, because the coder goes out as soon
            // as the pre-action succeeds.
            coder.setCardNo(cardNo);
            coder.setCardPwd(cardPwd);
            return send(context, withExtras(coder, payType, payInfo, payMode), callback);
        }
        // The cast is unchecked, so an info of some other type still builds a MobileCardPayCoder.
        MobileCardPayCoder coder = MobileCardPayCoder.create(context, (PayChannel<MobileCardChannelInfo>) item, order);
        coder.setCardNo(cardNo);
        coder.setCardPwd(cardPwd);
        return send(context, withExtras(coder, payType, payInfo, payMode), callback);
    }

    /** Credit cards bound for QuickPay. */
    public static boolean queryBindCards(Context context, PayChannel<?> channel, ICallback<List<BankCard>> callback) {
        // The channel is narrowed with item(), so a group channel lists the cards of its first
        // sub-channel.
        return send(context, BankCardListCoder.create(context, item(channel), accessToken()), callback);
    }

    /** Debit cards bound for the cash card channel. */
    public static boolean queryBindedCards(Context context, PayChannel<?> channel, ICallback<List<BankCard>> callback) {
        // Same narrowing as queryBindCards, through the cash card channel's factory.
        return send(context, BankCardListCoder.createFromChannel(context, item(channel), accessToken()), callback);
    }

    /**
     * A new credit card: number, expiry, CVV2, phone. A new debit card (cash card channel):
     * number, holder's name, id card, phone.
     */
    public static boolean payWithNewCard(Context context, PayChannel<?> channel, String a, String b, String c,
            String d, PayType payType, PayInfo payInfo, PayMode payMode, PayOrder order,
            ICallback<BankCardPayResult> callback) {
        // The test uses the raw channel and the coder gets its first sub-channel. For the cash
        // card channel the values go in as a, d, c, b: number, phone, id card, holder's name.
        // Otherwise they go in the given order a, b, c, d.
        BankCardPayCoder coder = PayChannelHelper.isYiBaoCashCardPay(context, channel)
                ? BankCardPayCoder.createWithIdentity(context, a, d, c, b, item(channel), order)
                : BankCardPayCoder.createWithCard(context, a, b, c, d, item(channel), order);
        return send(context, withExtras(coder, payType, payInfo, payMode), callback);
    }

    public static boolean payWithBindedCard(Context context, PayChannel<?> channel, BankCard card, PayType payType,
            PayInfo payInfo, PayMode payMode, PayOrder order, ICallback<BankCardPayResult> callback) {
        // The cash card channel builds its coder with createPay; every other channel uses
        // createConfirm. Both get the bound card and the first sub-channel.
        BindCardPayCoder coder = PayChannelHelper.isYiBaoCashCardPay(context, channel)
                ? BindCardPayCoder.createPay(context, card, item(channel), order)
                : BindCardPayCoder.createConfirm(context, card, item(channel), order);
        return send(context, withExtras(coder, payType, payInfo, payMode), callback);
    }

    /** Asks the bank to send the SMS code that confirms a card pay again. */
    public static boolean sendVerifyCode(Context context, BankCardPayResult result, PayChannel<?> channel,
            PayOrder order, ICallback<Void> callback) {
        // The BankCardPayResult from the earlier card pay goes to the coder; no extras are stamped
        // on this request.
        return send(context, BankCardSmsCoder.sendCode(context, item(channel), order, result), callback);
    }

    /** Confirms a card pay with the SMS code; a wrong code answers 360101. */
    public static boolean payWithVerifyCode(Context context, PayChannel<?> channel, PayType payType,
            BankCardPayResult result, String code, PayInfo payInfo, PayMode payMode, PayOrder order,
            ICallback<Void> callback) {
        // Unlike sendVerifyCode, this request stamps the pay type, pay info and pay mode.
        return send(context, withExtras(BankCardSmsCoder.confirmCode(context, item(channel), order, result, code),
                payType, payInfo, payMode), callback);
    }

    public static boolean confirmVerifyCode(Context context, PayChannel<?> channel, PayType payType,
            BankCardPayResult result, String code, PayInfo payInfo, PayMode payMode, PayOrder order,
            ICallback<Void> callback) {
        // Alias: all arguments are forwarded unchanged.
        return payWithVerifyCode(context, channel, payType, result, code, payInfo, payMode, order, callback);
    }

    public static boolean removeBindCard(Context context, PayChannel<?> channel, BankCard card,
            ICallback<Void> callback) {
        // Unbinding goes through the SMS coder family, with the channel narrowed to its first
        // sub-channel.
        return send(context, BankCardSmsCoder.unbind(context, item(channel), card), callback);
    }

    public static boolean removeBindedCard(Context context, PayChannel<?> channel, BankCard card,
            ICallback<Void> callback) {
        // Alias for removeBindCard.
        return removeBindCard(context, channel, card, callback);
    }

    public static boolean setBaiduBeanPassword(Context context, String password, ICallback<Void> callback) {
        // The password string goes to the coder as given, with the current access token.
        return send(context, PayPasswordCoder.setBaiduBeanPassword(context, accessToken(), password), callback);
    }

    public static boolean verifyPayPwd(Context context, String password, ICallback<Void> callback) {
        // Same shape as setBaiduBeanPassword, through the verify factory.
        return send(context, PayPasswordCoder.verifyBaiduBeanPassword(context, accessToken(), password), callback);
    }

    public static boolean verifyBean91Password(Context context, String password, ICallback<Void> callback) {
        // Same shape again, for the 91-bean password.
        return send(context, PayPasswordCoder.verifyBean91Password(context, accessToken(), password), callback);
    }

    /** The find-password page: 0 for the Baidu-bean pay password, 2 for the 91-bean one. */
    public static void getFindPwdUrl(Context context, int accountType, ICallback<String> callback) {
        // Bypasses send: no token check, no pre-action and no boolean result. A fresh
        // BasicConfigLoader fetches the URL, and the wrapped callback receives it.
        new BasicConfigLoader().getRetrievePayPasswordUrl(context, accountType, UICallback.wrap(callback));
    }

    /** The cashier's activity notices and the promotion they carry. */
    public static boolean queryAnnouncements(Context context, ICallback<AnnounceResult> callback) {
        // Needs a login like the other requests; without a token nothing is sent.
        return send(context, AnnounceCoder.create(context, accessToken()), callback);
    }

    public static boolean queryPayResult(Context context, String cashOrderSerial, ICallback<OrderQueryResult> callback) {
        // Looks up a pay by its cash order serial; returns false, and never calls back, when
        // nobody is logged in.
        return send(context, OrderSerialQuery.ofCashOrder(context, accessToken(), cashOrderSerial), callback);
    }
}
