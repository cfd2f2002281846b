/*
 * Requests an account balance from the pay server and turns the JSON reply into a balance object.
 * Three factories set the balance type (Baidu beans, Kubi, 91 beans), the act id, and a subclass
 * whose applyBalanceDefaults fixes ratio and currency; buildBody then sends the token, type and
 * amount. On status 0 tryRecover checks the required fields, builds the voucher and kudian entries
 * and the two flags, then the amount and unit, and wraps the balance by type: BalanceResult for
 * Baidu, Bean91Result for 91, the bare AccountBalance for Kubi. The first missing or malformed
 * field stops parsing with its message in pair.first.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.PayMode;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.protocol.ProtocolCoder;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceProtocol extends ProtocolCoder<Object> {
    /**
     * These type codes go out as the BalanceType string in the body and are also set as the
     * currency in applyBalanceDefaults.
     */
    private static final int TYPE_BAIDU = 0;
    private static final int TYPE_KUBI = 1;
    private static final int TYPE_91 = 2;
    /**
     * Act id for Kubi and 91 requests, and for Baidu beans unless
     * ProtocolConstants.newBalanceProtocol selects 401.
     */
    private static final short CMD_ACCOUNT_BALANCE = 301;
    private String accessToken;
    private int balanceType;
    private long money;
    private final String requestName = "PayPasswordSet";

    private AccountBalanceProtocol(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static AccountBalanceProtocol newBaiduBeanInstance(Context context, String accessToken, long money) {
        // Each factory makes an anonymous subclass so that applyBalanceDefaults sets ratio 1.0 and
        // the currency of its own type; the fields are then assigned directly on the new instance.
        AccountBalanceProtocol protocol = new AccountBalanceProtocol(context, ProtocolConstants.payUrl, ProtocolContext.create()) {
            @Override
            protected void applyBalanceDefaults(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(TYPE_BAIDU);
            }
        };
        // The flag is read when the instance is built, so changing it later does not affect this
        // request.
        protocol.setActId(ProtocolConstants.newBalanceProtocol ? (short) 401 : CMD_ACCOUNT_BALANCE);
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.accessToken = accessToken;
        protocol.balanceType = TYPE_BAIDU;
        protocol.money = money;
        return protocol;
    }

    public static AccountBalanceProtocol newKubiInstance(Context context, String accessToken, long money) {
        AccountBalanceProtocol protocol = new AccountBalanceProtocol(context, ProtocolConstants.payUrl, ProtocolContext.create()) {
            @Override
            protected void applyBalanceDefaults(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(TYPE_KUBI);
            }
        };
        protocol.setActId(CMD_ACCOUNT_BALANCE);
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.accessToken = accessToken;
        protocol.balanceType = TYPE_KUBI;
        protocol.money = money;
        return protocol;
    }

    public static AccountBalanceProtocol newBean91Instance(Context context, String accessToken, long money) {
        AccountBalanceProtocol protocol = new AccountBalanceProtocol(context, ProtocolConstants.payUrl, ProtocolContext.create()) {
            @Override
            protected void applyBalanceDefaults(AccountBalance balance) {
                balance.setRatio(1.0F);
                balance.setCurrency(TYPE_91);
            }
        };
        protocol.setActId(CMD_ACCOUNT_BALANCE);
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.accessToken = accessToken;
        protocol.balanceType = TYPE_91;
        protocol.money = money;
        return protocol;
    }

    @Override
    protected boolean tryRecover(ProtocolContext protocolContext, int statusCode, MutablePair<String, Object> pair,
            JSONObject response) {
        // Any non-zero status skips all parsing and returns true with no result set.
        if (statusCode == 0) {
            String money = JsonUtil.optString(response, "AccountMoney");
            AccountBalance balance = null;
            // AccountMoney is the only top-level field that must be present; an empty or missing
            // value fails at once.
            if (TextUtils.isEmpty(money)) {
                pair.first = absentMessage("AccountMoney");
                return false;
            }
            // Trimmed so that surrounding whitespace does not make Double.parseDouble fail further
            // down.
            money = money.trim();
            balance = new AccountBalance();
            JSONArray vouchersArray = JsonUtil.optJSONArray(response, "VouchersList");
            // A missing or empty VouchersList means setVouchers is never called on the balance.
            if (vouchersArray != null && vouchersArray.length() > 0) {
                List<Voucher> vouchers = new ArrayList<>();
                balance.setVouchers(vouchers);
                JSONObject voucherObj;
                for (int i = 0; i < vouchersArray.length(); i++) {
                    Voucher.VoucherType voucherType = null;
                    voucherObj = vouchersArray.optJSONObject(i);
                    // Every entry must be an object with VouchersMoney, ExpireTime and ActionInfo;
                    // the first entry lacking one fails the whole reply, even if earlier entries
                    // were added.
                    if (voucherObj == null) {
                        pair.first = absentMessage("VouchersList");
                        return false;
                    }
                    Number vouchersMoney = JsonUtil.optNumber(voucherObj, "VouchersMoney");
                    if (vouchersMoney == null) {
                        pair.first = absentMessage("VouchersMoney");
                        return false;
                    }
                    String expireTime = JsonUtil.optString(voucherObj, "ExpireTime");
                    if (TextUtils.isEmpty(expireTime)) {
                        pair.first = absentMessage("ExpireTime");
                        return false;
                    }
                    String actionInfo = JsonUtil.optString(voucherObj, "ActionInfo");
                    if (TextUtils.isEmpty(actionInfo)) {
                        pair.first = absentMessage("ActionInfo");
                        return false;
                    }
                    Number typeNum = JsonUtil.optNumber(voucherObj, "VoucherType");
                    // VoucherType is optional: 1 maps to Original_Voucher, 2 to Balance_Voucher,
                    // and any other value or a missing field leaves the type null.
                    if (typeNum != null) {
                        switch (typeNum.intValue()) {
                            case 1:
                                voucherType = Voucher.VoucherType.Original_Voucher;
                                break;
                            case 2:
                                voucherType = Voucher.VoucherType.Balance_Voucher;
                                break;
                        }
                    }
                    // These remaining fields are optional and are stored as read, without checks.
                    String conditionAvalibleDesc = JsonUtil.optString(voucherObj, "conditionAvalibleDesc");
                    String aboutToExpire = JsonUtil.optString(voucherObj, "AboutToExpire");
                    String useType = JsonUtil.optString(voucherObj, "UseType");
                    String voucherName = JsonUtil.optString(voucherObj, "VoucherName");
                    String ableUser = JsonUtil.optString(voucherObj, "AbleUser");
                    String differMoneyInfo = JsonUtil.optString(voucherObj, "DiffConditionMoney");
                    Voucher voucher = new Voucher();
                    voucher.setMoney(vouchersMoney.doubleValue());
                    voucher.setExpireTime(expireTime);
                    voucher.setType(voucherType);
                    voucher.setActionInfo(PayMode.parseVoucherActionInfo(actionInfo));
                    voucher.setConditionAvailableDesc(conditionAvalibleDesc);
                    voucher.setAboutToExpire(aboutToExpire);
                    voucher.setUseType(useType);
                    voucher.setVoucherName(voucherName);
                    voucher.setAbleUser(ableUser);
                    voucher.setDiffConditionMoney(differMoneyInfo);
                    vouchers.add(voucher);
                }
            }
            // VoucherIsSupFloat 0 enables the balance; any other value and a missing field both
            // disable it.
            Number voucherFloatNum = JsonUtil.optNumber(response, "VoucherIsSupFloat");
            if (voucherFloatNum != null) {
                if (voucherFloatNum.intValue() == 0) {
                    balance.setEnabled(true);
                } else {
                    balance.setEnabled(false);
                }
            } else {
                balance.setEnabled(false);
            }
            // The same rule applies to KudianSupFloat, stored as the pending flag: only 0 sets it
            // true.
            Number kudianFloatNum = JsonUtil.optNumber(response, "KudianSupFloat");
            if (kudianFloatNum != null) {
                if (kudianFloatNum.intValue() == 0) {
                    balance.setPending(true);
                } else {
                    balance.setPending(false);
                }
            } else {
                balance.setPending(false);
            }
            // The array variable is reused for KudianList, whose entries pass the same
            // required-field checks as the vouchers.
            vouchersArray = JsonUtil.optJSONArray(response, "KudianList");
            if (vouchersArray != null && vouchersArray.length() > 0) {
                List<Kudian> kudianItems = new ArrayList<>();
                balance.setKudiItems(kudianItems);
                for (int i = 0; i < vouchersArray.length(); i++) {
                    Kudian.KudianType kudianType = null;
                    JSONObject kudianObj = vouchersArray.optJSONObject(i);
                    if (kudianObj == null) {
                        pair.first = absentMessage("KudianList");
                        return false;
                    }
                    Number kudianNum = JsonUtil.optNumber(kudianObj, "KudianMoney");
                    if (kudianNum == null) {
                        pair.first = absentMessage("KudianMoney");
                        return false;
                    }
                    String expireTime = JsonUtil.optString(kudianObj, "ExpireTime");
                    if (TextUtils.isEmpty(expireTime)) {
                        pair.first = absentMessage("ExpireTime");
                        return false;
                    }
                    String actionInfo = JsonUtil.optString(kudianObj, "ActionInfo");
                    if (TextUtils.isEmpty(actionInfo)) {
                        pair.first = absentMessage("ActionInfo");
                        return false;
                    }
                    // KudianType 1 maps to Original_Kudian and 2 to Balance_Kudian; other values
                    // or none leave the type null.
                    Number kudianTypeNum = JsonUtil.optNumber(kudianObj, "KudianType");
                    if (kudianTypeNum != null) {
                        switch (kudianTypeNum.intValue()) {
                            case 1:
                                kudianType = Kudian.KudianType.Original_Kudian;
                                break;
                            case 2:
                                kudianType = Kudian.KudianType.Balance_Kudian;
                                break;
                        }
                    }
                    Kudian kudian = new Kudian();
                    kudian.setMoney(kudianNum.doubleValue());
                    kudian.setExpireTime(expireTime);
                    kudian.setType(kudianType);
                    kudian.setActionInfo(PayMode.parseKudianActionInfo(actionInfo));
                    kudianItems.add(kudian);
                }
            }
            // Sets ratio and currency from the factory's subclass after the lists and flags are
            // parsed and before the amount; the base version does nothing.
            applyBalanceDefaults(balance);
            boolean hasError = false;
            long amount = 0;
            try {
                // Any exception here, such as a non-numeric string in Double.parseDouble, is
                // turned into a format error on AccountMoney below.
                amount = PayAmountUtils.yuanToCents(Double.parseDouble(money));
                int unit = 100;
                // Trailing zeros are stripped at most twice while unit drops from 100 to 10 to 1,
                // so amount divided by unit keeps its value: 1250 becomes 125 with unit 10, 1200
                // becomes 12 with unit 1, and 1234 or 0 stay as they are with unit 100.
                while (amount != 0 && amount % 10 == 0) {
                    amount /= 10;
                    unit /= 10;
                    if (unit == 1) {
                        break;
                    }
                }
                balance.setAmount(amount);
                balance.setUnit(unit);
            } catch (Exception e) {
                hasError = true;
            }

            if (hasError) {
                pair.first = formatMessage("AccountMoney");
                return false;
            }

            // Baidu bean replies also need PayPasswordSet as 0, 1 or 2, copied unchanged into the
            // result; any other number or a non-integer string fails as a format error.
            if (balanceType == TYPE_BAIDU) {
                BalanceResult br = new BalanceResult();
                br.setBalance(balance);
                String pps = JsonUtil.optString(response, "PayPasswordSet");
                try {
                    int passwordStatus = Integer.parseInt(pps);
                    if (passwordStatus == 0) {
                        br.setPayPasswordState(0);
                    } else if (passwordStatus == 1) {
                        br.setPayPasswordState(1);
                    } else if (passwordStatus == 2) {
                        br.setPayPasswordState(2);
                    } else {
                        pair.first = formatMessage("PayPasswordSet");
                        return false;
                    }
                } catch (Exception e) {
                    pair.first = formatMessage("PayPasswordSet");
                    return false;
                }
                pair.second = br;
                return true;
            } else if (balanceType == TYPE_91) {
                Bean91Result nineOneResult = new Bean91Result();
                nineOneResult.setBalance(balance);
                String pps = JsonUtil.optString(response, "PayPasswordSet");
                try {
                    int passwordStatus = Integer.parseInt(pps);
                    if (passwordStatus == 0) {
                        nineOneResult.setPayPasswordSet(false);
                    } else if (passwordStatus == 2) {
                        nineOneResult.setPayPasswordSet(true);
                    } else {
                        pair.first = formatMessage("PayPasswordSet");
                        return false;
                    }
                } catch (Exception e) {
                    pair.first = formatMessage("PayPasswordSet");
                    return false;
                }
                pair.second = nineOneResult;
                return true;
            } else {
                // Kubi replies get the AccountBalance itself, with no PayPasswordSet check.
                pair.second = balance;
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Hook called once per successfully parsed list section, before the amount is set; each
     * factory's subclass overrides it.
     */
    protected void applyBalanceDefaults(AccountBalance balance) {

    }

    @Override
    protected JSONObject buildBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("AccessToken", accessToken);
        // Type and amount are sent as strings, for example a money value of 500 goes out as "500".
        json.put("BalanceType", String.valueOf(balanceType));
        json.put("Money", String.valueOf(money));

        return json;
    }

    @Override
    protected String getUrl() {
        // Uses ProtocolConstants.payUrl when it is non-empty at call time, otherwise the base
        // class URL.
        return !TextUtils.isEmpty(ProtocolConstants.payUrl) ? ProtocolConstants.payUrl : super.getUrl();
    }
}
