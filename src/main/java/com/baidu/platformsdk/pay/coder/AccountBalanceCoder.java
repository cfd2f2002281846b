/*
 * Requests an account-balance payment and turns the reply into an AccountBalanceResult that holds
 * the cash order serial and the remaining balance. Callers get instances only through the static
 * factories. Each factory fixes a protocol id, AES encryption, an analytics id and an
 * adjustBalance override that sets ratio 1.0 and a currency code. The request body comes from
 * BasePayCoder.buildBody, to which this class adds only an optional payment password. tryRecover
 * then checks the reply and scales its AccountMoney into an amount and unit.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceCoder extends BasePayCoder<AccountBalanceResult> {

    /**
     * Payment password, set only by new91BeanPasswordPayInstance and null otherwise, so the other
     * instances never send PayPassword.
     */
    private String password;

    private AccountBalanceCoder(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    public static AccountBalanceCoder newBaiduBeanInFullPayInstance(
            Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        // The anonymous subclass is the only place adjustBalance gets behaviour; the factories
        // differ only in the currency code, protocol id and analytics id they apply.
        AccountBalanceCoder coder = new AccountBalanceCoder(context, payChannel, orderInfo) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(0);
            }
        };
        coder.setActId((short) 350);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsId(11);
        return coder;
    }

    public static AccountBalanceCoder newBaiduBeanVoucherAndKudianMergePayInstance(
            Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        AccountBalanceCoder coder = new AccountBalanceCoder(context, payChannel, orderInfo) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(0);
            }
        };
        coder.setActId((short) 376);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsId(11);
        return coder;
    }

    public static AccountBalanceCoder new91BeanPayInstance(
            Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        AccountBalanceCoder coder = new AccountBalanceCoder(context, payChannel, orderInfo) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(2);
            }
        };
        coder.setActId((short) 365);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsId(10);
        return coder;
    }

    public static AccountBalanceCoder new91BeanPasswordPayInstance(
            Context context, String password, PayChannel<?> payChannel, PayOrder orderInfo) {
        AccountBalanceCoder coder = new AccountBalanceCoder(context, payChannel, orderInfo) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(2);
            }
        };
        coder.setActId((short) 368);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsId(10);
        // Assigned after construction but before any request is built, because buildBody reads it
        // when the body is assembled.
        coder.password = password;
        return coder;
    }

    public static AccountBalanceCoder newKubiPayInstance(
            Context context, PayChannel<?> payChannel, PayOrder orderInfo) {
        AccountBalanceCoder coder = new AccountBalanceCoder(context, payChannel, orderInfo) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(1);
            }
        };
        coder.setActId((short) 366);
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsId(1);
        return coder;
    }

    @Override
    protected JSONObject buildBody(ProtocolContext context) throws JSONException {
        JSONObject jsonObject = super.buildBody(context);
        // A null or empty password leaves the key out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(password)) {
            jsonObject.put("PayPassword", password);
        }
        return jsonObject;
    }

    /**
     * Fills pair.second only when resultCode is 0; any other code returns true and leaves the pair
     * untouched. A missing CashOrderSerial or AccountMoney, or an AccountMoney that fails to
     * parse, sets pair.first to an error message and returns false.
     */
    @Override
    protected boolean tryRecover(ProtocolContext context, int resultCode,
                                 MutablePair<String, AccountBalanceResult> pair, JSONObject res) {
        String cashOrderSerial;
        String accountMoney;

        if (resultCode == 0) {
            cashOrderSerial = JsonUtil.getString(res, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                pair.first = absentMessage("CashOrderSerial");
                return false;
            }
            accountMoney = JsonUtil.getString(res, "AccountMoney");
            if (TextUtils.isEmpty(accountMoney)) {
                pair.first = absentMessage("AccountMoney");
                return false;
            }

            accountMoney = accountMoney.trim();

            AccountBalanceResult result = new AccountBalanceResult();
            result.setCashOrderSerial(cashOrderSerial);

            AccountBalance accountBalance = new AccountBalance();
            // Called before the amount is filled in, so the override sets only ratio and currency
            // and never overwrites the parsed amount and unit below.
            adjustBalance(accountBalance);

            try {
                double d = Double.parseDouble(accountMoney);
                long money = PayAmountUtils.toCents(d);
                // The balance is stored as amount divided by unit. Starting from cents with unit
                // 100, each trailing zero removed divides both by 10, at most twice. If toCents
                // gives 1250 for "12.50", one pass gives 125 with unit 10; 200 for "2" gives
                // 20/10, then 2/1, and stops. A zero balance skips the loop and stays 0 with unit
                // 100.
                int unit = 100;
                // ensure the number of digits is as small as possible, like 0.1, 2, 50
                while (money != 0 && money % 10 == 0) {
                    money = money / 10;
                    unit = unit / 10;
                    if (unit == 1) {
                        break;
                    }
                }
                accountBalance.setAmount(money);
                accountBalance.setUnit(unit);

            } catch (Exception e) {
                pair.first = formatMessage("AccountMoney");
                return false;
            }

            result.setAccountBalance(accountBalance);

            pair.second = result;
        }

        return true;
    }

    /**
     * Hook for the factory subclasses; this version leaves the balance's ratio and currency at
     * their defaults.
     */
    protected void adjustBalance(AccountBalance balance) {
    }
}
