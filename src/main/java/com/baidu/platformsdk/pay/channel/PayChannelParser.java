/*
 * Turns a server JSON reply into a list of PayChannel groups, each holding the pay entries that
 * passed validation. parseChannels walks the "PaymentChannel" array and hands each group object to
 * the GroupParser registered under that group's "ID" in a shared static map.
 * GroupParser.parseGroup checks the group's own fields, then calls createChannel for every item of
 * its "Channel" array. createChannel runs fillChannel for the fields all entries share, then the
 * subclass's parseChannel for the group-key check and type-specific info. Invalid groups or
 * entries are logged and dropped instead of failing the whole parse, and the private helpers at
 * the end turn comma-separated strings into sorted amount and length lists.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.gamecard.GameCardChannelInfo;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardChannelInfo;
import com.baidu.platformsdk.pay.channel.yibao.common.CardLimitRules;
import com.baidu.platformsdk.pay.model.PayAmountUtils;
import com.baidu.platformsdk.pay.model.SimpleChannelInfo;
import com.baidu.platformsdk.protocol.MutablePair;
import com.baidu.platformsdk.utils.JsonUtil;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no state of their own; every lookup goes through the static registry, so one
 * instance can be reused for any number of replies.
 */
public class PayChannelParser {
    /**
     * Maps a group's "ID" value to the parser for that group. It is filled once in the static
     * block and only read afterwards, and a group whose ID has no entry here is skipped by
     * parseChannels.
     */
    private static Map<String, GroupParser<?>> parsers = new HashMap<String, GroupParser<?>>();
    
    static {
        // Each subclass later tags its entries through setParserName with the same string it is
        // registered under here, so a key has to be renamed in both places together.
        parsers.put("AliPay", new Ali());
        parsers.put("TencentPay", new Tencent());
        parsers.put("Mo9Pay", new Mo9());
        parsers.put("RechargeCardPay", new YiBaoMobileCard());
        parsers.put("Bean91Pay", new Bean91());
        parsers.put("KubiPay", new KuBi());
        parsers.put("BaiduBeanPay", new BaiduBean());
        parsers.put("GameCardPay", new GameCard());
        parsers.put("QuickPay", new QuickPay());
        parsers.put("QQWalletPay", new QQWalletPay());
        parsers.put("YiBaoCashCardPay", new YiBaoCashCardPay());
        parsers.put("WeixinWallet", new WeiXinPay());   // 微信钱包
    }

    /**
     * Returns groups in the order they appear in the array. The result is never null, and it is
     * empty when the array is missing.
     */
    public List<PayChannel> parseChannels(Context context, JSONObject object) {
        List<PayChannel> channels = new ArrayList<PayChannel>();
        try {
            // optJSONArray yields null both when the key is absent and when its value is not an
            // array, and both cases return an empty list here.
            JSONArray array = object.optJSONArray("PaymentChannel");
            if (array == null) {
                LogUtils.logError(PayChannelParser.class.getSimpleName(), "PaymentChannel absent");
                return channels;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject channelJson = (JSONObject)array.get(i);
                // A missing or empty ID drops only this group, and the loop goes on with the next
                // one.
                String channelId = JsonUtil.getString(channelJson, "ID");
                if (TextUtils.isEmpty(channelId)) {
                    LogUtils.logError(PayChannelParser.class.getSimpleName(), "ID absent:" + channelJson.toString());
                } else {
                    // The lookup needs an exact, case-sensitive match with one of the registry
                    // keys.
                    GroupParser<?> parser = parsers.get(channelId);
                    if (parser == null) {
                        LogUtils.logError(PayChannelParser.class.getSimpleName(), "Parser absent:" + channelId);
                    } else {
                        PayChannel channel = parser.parseGroup(context, channelId, channelJson);
                        // parseGroup returns null for a group that fails validation or ends up
                        // with no usable entries, so such groups are left out instead of being
                        // added empty.
                        if (channel != null) {
                            channels.add(channel);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The try wraps the whole loop, so a JSONException stops parsing and the groups
            // collected up to that point are still returned below.
            e.printStackTrace();
        }
        return channels;
    }
    
    /**
     * T is the type of info object a subclass attaches to each entry. The base class does all the
     * shared group and entry parsing and leaves only parseChannel to be overridden.
     */
    @SuppressWarnings("rawtypes")
    abstract static class GroupParser<T> {
        /**
         * Builds the outer group PayChannel, whose ID is the registry key and whose children are
         * the parsed entries. Name and a non-empty Channel array are required, while
         * SpecialOfferDesc and ActionType are optional.
         */
        PayChannel parseGroup(Context context, String channelId, JSONObject object) {
            final PayChannel channel = new PayChannel();
            channel.setId(channelId);

            // A missing or empty Name rejects the whole group before any of its entries are
            // parsed.
            String name = JsonUtil.getString(object, "Name");
            if (TextUtils.isEmpty(name)) {
                LogUtils.logError(GroupParser.class.getSimpleName(), "Name absent:" + object.toString());
                return null;
            }
            channel.setName(name);
            
            // When SpecialOfferDesc is absent or empty the setter is not called.
            String specialOfferDesc = JsonUtil.getString(object, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(specialOfferDesc)) {
            	channel.setSpecialOfferDesc(specialOfferDesc);
            }
            
            String actionTypeStr = JsonUtil.getString(object, "ActionType");
            if (!TextUtils.isEmpty(actionTypeStr)) {
                // Worked cases: "3" is stored as 3. "7" parses but lies outside 0 to 4, so 0 is
                // stored and the mismatch is logged. "abc" throws, is logged, and leaves the
                // action type unset.
                try {
                    int actionType = Integer.parseInt(actionTypeStr);
                    switch (actionType) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            channel.setActionType(actionType);
                            break;
                        
                        default:
                            channel.setActionType(0);
                            LogUtils.logError(GroupParser.class.getSimpleName(), "ActionType format mismatch:" + object.toString());
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.logError(GroupParser.class.getSimpleName(), "ActionType format mismatch:" + object.toString());
                }
            }
            
            // The same null-when-absent-or-wrong-type rule applies as in parseChannels, and a
            // group without a Channel array is rejected as a whole.
            JSONArray array = object.optJSONArray("Channel");
            if (array == null) {
                LogUtils.logError(GroupParser.class.getSimpleName(), "Channel absent:" + object.toString());
                return null;
            } else {
                final List<PayChannel> channels = new ArrayList<PayChannel>(1);
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // getJSONObject throws JSONException for an element that is not an object,
                        // and only that entry is logged and skipped. A null from createChannel
                        // drops an entry that failed validation.
                        PayChannel config = createChannel(context, array.getJSONObject(i));
                        if (config != null) {
                            channels.add(config);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.logError(GroupParser.class.getSimpleName(), "Channel mismatch:" + object.toString());
                    }
                }
                
                // A group is kept only if at least one entry survived. A Channel array that is
                // empty, or whose entries all failed, gives null, the same as an absent one.
                if (channels.size() > 0) {
                    channel.setChannels(channels);
                    return channel;
                } else {
                    LogUtils.logError(GroupParser.class.getSimpleName(), "Channel absent:" + object.toString());
                    return null;
                }
            }
        }
        
        /**
         * Entry construction runs in two fixed steps. fillChannel must succeed before parseChannel
         * is called, and parseChannel receives the group key read back from the config after
         * filling. A failure in either step returns null and discards the entry.
         */
        PayChannel<T> createChannel(Context context, JSONObject object) {
            final PayChannel<T> config = new PayChannel<T>();
            if (!fillChannel(context, object, config)) {
                return null;
            }
            
            return parseChannel(context, config.getGroupKey(), object, config) ? config : null;
        }
        
        /**
         * Fills the fields that every entry type shares and returns false at the first invalid
         * one, leaving config partly filled; the caller then discards it. PayID and PayType are
         * required, and every other field here is optional.
         */
        boolean fillChannel(Context context, JSONObject object, PayChannel<?> config) {
            // optString gives an empty string instead of failing when ID or Name is missing, so
            // these two fields never reject an entry.
            config.setId(object.optString("ID"));
            config.setName(object.optString("Name"));
            String payId = JsonUtil.getString(object, "PayID");
            if (TextUtils.isEmpty(payId)) {
                LogUtils.logError(PayChannelParser.class.getSimpleName(), "PayID absent:" + object.toString());
                return false;
            }
            config.setPayId(payId);
            
            String type = JsonUtil.getString(object, "PayType");
            if (TextUtils.isEmpty(type)) {
                LogUtils.logError(PayChannelParser.class.getSimpleName(), "PayType absent:" + object.toString());
                return false;
            }
            config.setPayType(type);
            
            String limit;
            // An absent or blank AmountLimit is accepted and yields the full range from 0 to
            // Long.MAX_VALUE. Only a value that is present but malformed rejects the entry.
            MutablePair<Boolean, MutablePair<Long, Long>> amountLimitParsed = parseAmountLimit(limit = JsonUtil.getString(object, "AmountLimit"));
            if (amountLimitParsed.first == Boolean.FALSE) {
                LogUtils.logError(PayChannelParser.class.getSimpleName(), "AmountLimit format error:" + limit);
                return false;
            }
            // The card subclasses may later overwrite this maximum with the largest value of their
            // own AmountList.
            config.setAmountMin(amountLimitParsed.second.first);
            config.setAmountMax(amountLimitParsed.second.second);
            
            // The variable limit is reused for each raw string read below. A QueryTime that is
            // present but not a whole number, such as "5s", rejects the entry, and when it is
            // absent the setter is never called.
            limit = JsonUtil.getString(object, "QueryTime");
            if (!TextUtils.isEmpty(limit)) {
                limit = limit.trim();
                try {
                    config.setQueryTime(Integer.parseInt(limit));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logError(PayChannelParser.class.getSimpleName(), "QueryTime format error:" + limit);
                    return false;
                }
            }
            
            String text;
            // The hint text is never left null, because an absent value is stored as an empty
            // string.
            if (!TextUtils.isEmpty(text = JsonUtil.getString(object, "HintText"))) {
                config.setHintText(text);
            } else {
                config.setHintText("");
            }
            
            // The value is trimmed before the emptiness test, so a blank list counts as absent and
            // the amounts stay unset.
            limit = JsonUtil.getString(object, "AmountList");
            if (limit != null) {
                limit = limit.trim();
            }
            if (!TextUtils.isEmpty(limit)) {
                // A lone comma parses as success with an empty list, and that list is stored as it
                // is. Only a bad number rejects the entry.
                MutablePair<Boolean, List<Long>> amountListParsed = parseLongList(limit);
                if (amountListParsed.first == Boolean.FALSE) {
                    LogUtils.logError(PayChannelParser.class.getSimpleName(), "AmountList format error:" + limit);
                    return false;
                }
                config.setAmounts(amountListParsed.second);
            }
            
            return true;
        }
        
        /**
         * This default rejects every entry, so a subclass that does not override it produces
         * groups with no entries, which parseGroup turns into null. The overrides return true only
         * after they set the info object and the parser name.
         */
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<T> config) {
            return false;
        }
    }
    
    /**
     * Accepts two group keys and gives both the shared SimpleChannelInfo instance. Any other key
     * drops the entry.
     */
    static class Ali extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("AliKuai".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
            } else if ("AliFast".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
            } else {
                return false;
            }
            // Both accepted keys share one parser name, the key this class is registered under.
            config.setParserName("AliPay");
            return true;
        }
    }
    
    /**
     * Accepts one exact group key, attaches the shared SimpleChannelInfo singleton and tags the
     * entry with its registry key. Any other key returns false, and parseGroup drops the entry.
     */
    static class Tencent extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("TencentWap".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
                config.setParserName("TencentPay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Follows the same single-key pattern. It reads nothing from the JSON beyond what fillChannel
     * already took.
     */
    static class Mo9 extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("Mo9Credit".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
                config.setParserName("Mo9Pay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Handles card entries. BankID and a non-empty AmountList are required. The card-number and
     * card-password length lists are optional, but when present each must parse to at least one
     * value.
     */
    static class YiBaoMobileCard extends GroupParser<MobileCardChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<MobileCardChannelInfo> config) {
            if ("RechargeCard".equals(groupKey)) {
                MobileCardChannelInfo info = new MobileCardChannelInfo();
                String bankId = JsonUtil.getString(object, "BankID");
                if (TextUtils.isEmpty(bankId)) {
                    LogUtils.logError(YiBaoMobileCard.class.getSimpleName(), "BankID absent:" + object.toString());
                    return false;
                }
                info.setBankId(bankId);
                
                // Unlike in fillChannel, the list is mandatory here, and it is parsed again into
                // the info object.
                String amountList = JsonUtil.getString(object, "AmountList");
                if (amountList != null) {
                    amountList = amountList.trim();
                }
                if (TextUtils.isEmpty(amountList)) {
                    LogUtils.logError(YiBaoMobileCard.class.getSimpleName(), "AmountList absent:" + object.toString());
                    return false;
                }
                MutablePair<Boolean, List<Long>> amountListParsed = parseLongList(amountList);
                // The size check rejects a value like "," that parses successfully but holds no
                // amounts.
                if (amountListParsed.first == Boolean.FALSE || amountListParsed.second.size() <= 0) {
                    LogUtils.logError(YiBaoMobileCard.class.getSimpleName(), "AmountList format error:" + amountList);
                    return false;
                }
                info.setAmountList(amountListParsed.second);
                // parseLongList sorts in ascending order, so the last element is the largest
                // amount. For "100,30,50" the list becomes the converted 30, 50 and 100, and the
                // maximum comes from 100. This replaces the maximum set from AmountLimit.
                config.setAmountMax(amountListParsed.second.get(amountListParsed.second.size() - 1));
                
                String cardNoLengthLimit = JsonUtil.getString(object, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    MutablePair<Boolean, List<Integer>> cardNoLengthLimitParsed = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthLimitParsed.first == Boolean.FALSE || cardNoLengthLimitParsed.second.size() <= 0) {
                        LogUtils.logError(YiBaoMobileCard.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLengthLimit);
                        return false;
                    }
                    // When this field is absent, no card-number length rule is set on the info.
                    info.setCardNoLengthLimit(cardNoLengthLimitParsed.second);
                }
                
                String cardPswLengthLimit = JsonUtil.getString(object, "CardPswLengthLimit");
                if (cardPswLengthLimit != null) {
                    cardPswLengthLimit = cardPswLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardPswLengthLimit)) {
                    MutablePair<Boolean, List<Integer>> cardPswLengthLimitParsed = parseIntList(cardPswLengthLimit);
                    if (cardPswLengthLimitParsed.first == Boolean.FALSE || cardPswLengthLimitParsed.second.size() <= 0) {
                        LogUtils.logError(YiBaoMobileCard.class.getSimpleName(), "CardPswLengthLimit format error:" + cardPswLengthLimit);
                        return false;
                    }
                    info.setCardPswLengthLimit(cardPswLengthLimitParsed.second);
                }
                
                // The info is attached only after every check above has passed, so a rejected
                // entry never reaches the group.
                config.setInfo(info);
                config.setParserName("RechargeCardPay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Another single-key parser with no extra fields. The shared SimpleChannelInfo instance is the
     * same object in every entry that uses it.
     */
    static class Bean91 extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("Bean91".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
                config.setParserName("Bean91Pay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Same single-key rule. The parser name is the registry key, so the entry can be traced back
     * to this parser.
     */
    static class KuBi extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("Kubi".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
                config.setParserName("KubiPay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Accepts just its one key and reads no fields of its own.
     */
    static class BaiduBean extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("BaiduBean".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
                config.setParserName("BaiduBeanPay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Works like the mobile card parser but also requires a Ratio parsed as a double. A Ratio such
     * as "0.9" is stored, while an absent or non-numeric one rejects the entry.
     */
    static class GameCard extends GroupParser<GameCardChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<GameCardChannelInfo> config) {
            if ("GameCard".equals(groupKey)) {
                final GameCardChannelInfo info = new GameCardChannelInfo();
                String bankId = JsonUtil.getString(object, "BankID");
                if (TextUtils.isEmpty(bankId)) {
                    LogUtils.logError(GameCard.class.getSimpleName(), "BankID absent:" + object.toString());
                    return false;
                }
                info.setBankId(bankId);
                
                // This value is not trimmed before the empty test, but parseLongList trims before
                // splitting.
                String amountList = JsonUtil.getString(object, "AmountList");
                if (TextUtils.isEmpty(amountList)) {
                    LogUtils.logError(GameCard.class.getSimpleName(), "AmountList absent:" + object.toString());
                    return false;
                }
                
                final MutablePair<Boolean, List<Long>> amountListParsed = parseLongList(amountList);
                if (amountListParsed.first == Boolean.FALSE || amountListParsed.second.size() <= 0) {
                    LogUtils.logError(GameCard.class.getSimpleName(), "AmountList format error:" + amountList);
                    return false;
                }
                info.setAmountList(amountListParsed.second);
                // The largest listed amount, taken from the end of the sorted list, becomes the
                // entry's maximum.
                config.setAmountMax(amountListParsed.second.get(amountListParsed.second.size() - 1));
                
                String ratio = JsonUtil.getString(object, "Ratio");
                if (TextUtils.isEmpty(ratio)) {
                    LogUtils.logError(GameCard.class.getSimpleName(), "Ratio absent:" + object.toString());
                    return false;
                } else {
                    try {
                        info.setRatio(Double.parseDouble(ratio));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(GameCard.class.getSimpleName(), "Ratio format error:" + ratio);
                        return false;
                    }
                }
                
                String cardNoLengthLimit = JsonUtil.getString(object, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    MutablePair<Boolean, List<Integer>> cardNoLengthLimitParsed = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthLimitParsed.first == Boolean.FALSE || cardNoLengthLimitParsed.second.size() <= 0) {
                        LogUtils.logError(GameCard.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLengthLimit);
                        return false;
                    }
                    info.setCardNoLengthLimit(cardNoLengthLimitParsed.second);
                }
                
                String cardPswLengthLimit = JsonUtil.getString(object, "CardPswLengthLimit");
                if (cardPswLengthLimit != null) {
                    cardPswLengthLimit = cardPswLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardPswLengthLimit)) {
                    MutablePair<Boolean, List<Integer>> cardPswLengthLimitParsed = parseIntList(cardPswLengthLimit);
                    if (cardPswLengthLimitParsed.first == Boolean.FALSE) {
                        LogUtils.logError(GameCard.class.getSimpleName(), "CardPswLengthLimit format error:" + cardPswLengthLimit);
                        return false;
                    }
                    info.setCardPswLengthLimit(cardPswLengthLimitParsed.second);
                }
                
                config.setInfo(info);
                config.setParserName("GameCardPay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Applies only to the credit-card group key. The card number, validity and checksum length
     * lists are all optional, and each one rejects the entry only when it is present but malformed
     * or empty after parsing.
     */
    static class QuickPay extends GroupParser<CardLimitRules> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<CardLimitRules> config) {
            if ("CreditCard".equals(groupKey)) {
                CardLimitRules info = new CardLimitRules();
                String cardNoLengthLimit = JsonUtil.getString(object, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    MutablePair<Boolean, List<Integer>> cardNoLengthLimitParsed = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthLimitParsed.first == Boolean.FALSE || cardNoLengthLimitParsed.second.size() <= 0) {
                        LogUtils.logError(QuickPay.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLengthLimit);
                        return false;
                    }
                    info.setCardNoLengthLimit(cardNoLengthLimitParsed.second);
                }
                
                String cardValidLengthLimit = JsonUtil.getString(object, "CardValidLengthLimit");
                if (cardValidLengthLimit != null) {
                    cardValidLengthLimit = cardValidLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardValidLengthLimit)) {
                    MutablePair<Boolean, List<Integer>> cardValidLengthLimitParsed = parseIntList(cardValidLengthLimit);
                    if (cardValidLengthLimitParsed.first == Boolean.FALSE || cardValidLengthLimitParsed.second.size() <= 0) {
                        LogUtils.logError(QuickPay.class.getSimpleName(), "CardNoLengthLimit format error:" + cardValidLengthLimit);
                        return false;
                    }
                    info.setCardValidLengthLimit(cardValidLengthLimitParsed.second);
                }
                
                String cardChecksumLengthLimit = JsonUtil.getString(object, "CardChecksumLengthLimit");
                if (cardChecksumLengthLimit != null) {
                    cardChecksumLengthLimit = cardChecksumLengthLimit.trim();
                }
                // Both branches below attach the same rules and parser name; the second one first
                // adds the parsed checksum lengths.
                if (TextUtils.isEmpty(cardChecksumLengthLimit)) {
                    config.setInfo(info);
                    config.setParserName("QuickPay");
                    return true;
                } else {
                    MutablePair<Boolean, List<Integer>> cardChecksumLengthLimitParsed = parseIntList(cardChecksumLengthLimit);
                    if (cardChecksumLengthLimitParsed.first == Boolean.FALSE || cardChecksumLengthLimitParsed.second.size() <= 0) {
                        LogUtils.logError(QuickPay.class.getSimpleName(), "CardChecksumLengthLimit format error:" + cardChecksumLengthLimit);
                        return false;
                    }
                    info.setCardChecksumLengthLimit(cardChecksumLengthLimitParsed.second);
                    config.setInfo(info);
                    config.setParserName("QuickPay");
                    return true;
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * Single-key parser with the shared info instance. Every other key drops the entry.
     */
    static class QQWalletPay extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("QQWallet".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
                config.setParserName("QQWalletPay");
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Reads only a card-number length list. Without that list the entry is still accepted,
     * carrying a fresh CardLimitRules with no setter called.
     */
    static class YiBaoCashCardPay extends GroupParser<CardLimitRules> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<CardLimitRules> config) {
            if ("YiBaoCashCard".equals(groupKey)) {
                CardLimitRules rules = new CardLimitRules();
                String cardNoLengthLimit = JsonUtil.getString(object, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    MutablePair<Boolean, List<Integer>> cardNoLengthLimitParsed = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthLimitParsed.first == Boolean.FALSE || cardNoLengthLimitParsed.second.size() <= 0) {
                        LogUtils.logError(QuickPay.class.getSimpleName(), "CardNoLengthLimit format error:" + cardNoLengthLimit);
                        return false;
                    }
                    rules.setCardNoLengthLimit(cardNoLengthLimitParsed.second);
                }
                
                config.setInfo(rules);
                config.setParserName("YiBaoCashCardPay");
                return true;
            }
            
            return false;
        }
    }
    
    /**
     * The parser name set here is the same string as the accepted group key and the registry key.
     */
    static class WeiXinPay extends GroupParser<SimpleChannelInfo> {
        @Override
        boolean parseChannel(Context context, String groupKey, JSONObject object,
                PayChannel<SimpleChannelInfo> config) {
            if ("WeixinWallet".equals(groupKey)) {
                config.setInfo(SimpleChannelInfo.INSTANCE);
                config.setParserName("WeixinWallet");
                return true;
            } else {
                return false;
            }
        }
    }
    
    // Parses "min,max"; an empty value means no limit, an empty side keeps its default.
    private static MutablePair<Boolean, MutablePair<Long, Long>> parseAmountLimit(String string) {
        // The outer trim means " 10,20 " parses like "10,20". A blank string returns success with
        // the range 0 to Long.MAX_VALUE.
        if (string != null) {
            string = string.trim();
        }
        if (TextUtils.isEmpty(string)){
            return new MutablePair<Boolean, MutablePair<Long, Long>>(Boolean.TRUE, new MutablePair<Long, Long>(0L, Long.MAX_VALUE));
        }
        
        // Only the first comma splits the value. "10,20" takes min from "10" and max from "20",
        // "10," keeps max at Long.MAX_VALUE, and ",20" keeps min at 0. "100", with no comma, is a
        // format error.
        int start = string.indexOf(",");
        if (start == -1) {
            return new MutablePair<Boolean, MutablePair<Long,Long>>(Boolean.FALSE, null);
        }
        
        long min = 0L;
        long max = Long.MAX_VALUE;
        
        String minStr = string.substring(0, start);
        if (!TextUtils.isEmpty(minStr)) {
            minStr = minStr.trim();
            try {
                // Both bounds go through yuanToCents, so the stored limits are the converted
                // values, not the raw decimal text.
                min = PayAmountUtils.yuanToCents(Double.parseDouble(minStr));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed side returns FALSE with a null pair, so callers test first before they
                // touch second.
                return new MutablePair<Boolean, MutablePair<Long,Long>>(Boolean.FALSE, null);
            }
        }
        
        String maxStr = string.substring(start + 1);
        if (!TextUtils.isEmpty(maxStr)) {
            maxStr = maxStr.trim();
            try {
                max = PayAmountUtils.yuanToCents(Double.parseDouble(maxStr));
            } catch (Exception e) {
                e.printStackTrace();
                return new MutablePair<Boolean, MutablePair<Long,Long>>(Boolean.FALSE, null);
            }
        }
        
        return new MutablePair<Boolean, MutablePair<Long,Long>>(Boolean.TRUE,
                new MutablePair<Long, Long>(min, max));
    }
    
    /**
     * Splits on commas, parses each piece as an int and sorts the result in ascending order, so
     * "19,16" yields [16, 19]. One bad piece makes the whole result FALSE with a null list.
     */
    private static MutablePair<Boolean, List<Integer>> parseIntList(String string) {
        string = string.trim();
        final List<Integer> intList = new ArrayList<Integer>(1);
        
        // String.split drops trailing empty pieces, so "16,19," parses like "16,19", and a lone
        // "," gives an empty list with TRUE. An empty piece in the middle, as in "16,,19", fails.
        final String[] strings = string.split(",");
        for (int i = 0; i < strings.length; i++) {
            try {
                // Integer.parseInt does not skip spaces, so "16, 19" fails here even though the
                // whole string was trimmed.
                intList.add(Integer.parseInt(strings[i]));
            } catch (Exception e) {
                e.printStackTrace();
                return new MutablePair<Boolean, List<Integer>>(Boolean.FALSE, null);
            }
        }
        Collections.sort(intList);
        return new MutablePair<Boolean, List<Integer>>(Boolean.TRUE, intList);
    }
    
    // Parses a comma-separated amount list, converting each amount and sorting the result.
    private static MutablePair<Boolean, List<Long>> parseLongList(String string) {
        // Trimming and splitting follow the same rules as in parseIntList.
        string = string.trim();
        final List<Long> longList = new ArrayList<Long>(1);
        
        final String[] strings = string.split(",");
        for (int i = 0; i < strings.length; i++) {
            try {
                // Double.parseDouble accepts spaces around each piece, so "10, 20" is accepted.
                // Each value is converted by yuanToCents before sorting, so callers find the
                // largest amount at the end of the list.
                longList.add(PayAmountUtils.yuanToCents(Double.parseDouble(strings[i])));
            } catch (Exception e) {
                e.printStackTrace();
                return new MutablePair<Boolean, List<Long>>(Boolean.FALSE, null);
            }
        }
        Collections.sort(longList);
        return new MutablePair<Boolean, List<Long>>(Boolean.TRUE, longList);
    }
}
