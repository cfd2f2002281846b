/*
 * Converts between yuan and cents and formats cent amounts as yuan text. It also checks balances
 * and typed amounts against prices and a 10,000,000-cent cap. For Double values it adds, subtracts
 * and multiplies exactly in decimal.
 */
package com.baidu.platformsdk.pay.model;

import android.annotation.SuppressLint;
import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

/**
 * String.format calls here use the default locale, so the decimal separator follows the device
 * setting.
 */
@SuppressLint("DefaultLocale")
public class PayAmountUtils {

    public static final int CENTS_PER_YUAN = 100;
    
    private PayAmountUtils() {
        // prevent instantizing.
    }

    /**
     * 账户余额折算为分
     */
    public static long balanceInCents(AccountBalance balance) {
        // The result is computed in float and truncated by the cast: amount 1 with unit 3 gives
        // 33.33, so 33 cents. Unit 0 gives an infinite float, which casts to Long.MAX_VALUE, or
        // NaN when the amount is 0, which casts to 0.
        return (long)(balance.getAmount() * balance.getRatio() * CENTS_PER_YUAN
                / balance.getUnit());
    }

    /**
     * @param accountBalance
     * @param price 商品价格，分
     * @return 剩余余额（分）
     */
    public static long balanceAfterDeduction(AccountBalance accountBalance, long price) {
        long balance = balanceInCents(accountBalance);
        // Negative when the price exceeds the balance.
        return balance - price;
    }

    public static Double subtractDecimal(Double old, Double price) {
        // Going through toString uses each Double's shortest decimal form, so 0.3 - 0.1 returns
        // 0.2 instead of 0.19999999999999998.
        BigDecimal oldDecimal = new BigDecimal(old.toString());
        BigDecimal priceDecimal = new BigDecimal(price.toString());
        oldDecimal = oldDecimal.subtract(priceDecimal);
        return oldDecimal.doubleValue();
    }

    public static boolean isBalanceSufficient(AccountBalance balance, long price) {
        long change = balanceAfterDeduction(balance, price);
        // A balance exactly equal to the price counts as sufficient.
        return change >= 0;
    }

    /**
     * 分转为元的文本，忽略符号
     */
    public static String formatYuan(long cents) {
        cents = Math.abs(cents);
        // 1200 gives "12", 1250 gives "12.5", and 1255 gives "12.55".
        if (cents % CENTS_PER_YUAN == 0) {
            return String.format("%d", (int) (cents / CENTS_PER_YUAN));
        } else if (cents % 10 == 0) {
            return String.format("%.1f", cents / 100f);
        } else {
            return String.format("%.2f", cents / 100f);
        }
    }

    public static String[] formatYuanList(List<Long> cents) {
        if (cents == null) {
            return new String[0];
        }
        String[] yuans = new String[cents.size()];
        for (int i = 0; i < cents.size(); i++) {
            yuans[i] = formatYuan(cents.get(i));
        }
        return yuans;
    }

    public static String formatYuanText(long cents) {
        return formatYuan(cents);
    }

    public static String ceilYuanText(long cents) {
        // Rounds up: 1201 cents gives "13", while -150 rounds toward zero to "-1".
        return String.valueOf((int)Math.ceil(cents / 100D));
    }

    public static String truncateYuanText(long cents) {
        // Integer division truncates toward zero, so 1299 gives "12".
        return String.valueOf(cents / CENTS_PER_YUAN);
    }

    public static String formatBalance(AccountBalance balance) {
        long cents = balanceInCents(balance);
        return formatYuanText(cents);
    }

    public static long yuanToCents(double yuan) {
        // Rounds instead of truncating: 0.29 × 100 is 28.999999999999996 as a double, which
        // becomes 29.
        return Math.round(yuan * CENTS_PER_YUAN);
    }

    public static long toCents(double yuan) {
        return yuanToCents(yuan);
    }

    public static int[] toIntArray(List<Integer> vals) {
        if (vals == null) {
            return new int[0];
        }
        int[] result = new int[vals.size()];
        for (int i = 0; i < vals.size(); i++) {
            result[i] = vals.get(i);
        }
        return result;
    }

    // 金额上限为10000000分
    public static boolean exceedsLimit(float yuan) {
        long cents = floatYuanToCents(yuan);
        // The test is strictly greater, so exactly 100000 yuan is still within the cap.
        return 10000000L < cents;
    }

    /**
     * Math.round on a float returns an int that is widened here; products beyond Integer.MAX_VALUE
     * saturate at that value, which still lies above the cap.
     */
    public static long floatYuanToCents(float yuan) {
        // Rounded to the nearest cent, so a typed 0.29 is 29 cents (float can't hold it exactly).
        return Math.round(yuan * CENTS_PER_YUAN);
    }

    public static boolean isAmountAbove(float inputYuan, long lowerBound) {
        // Compares the unrounded float product, unlike floatYuanToCents, so a value just under a
        // whole cent is not rounded up; the comparison is strict.
        return inputYuan * CENTS_PER_YUAN > lowerBound;
    }

    public static boolean isAmountBelow(float inputYuan, long upperBound) {
        return inputYuan * CENTS_PER_YUAN < upperBound;
    }

    public static Double addDecimal(Double old, Double diff) {
        BigDecimal oldDecimal = new BigDecimal(old.toString());
        BigDecimal priceDecimal = new BigDecimal(diff.toString());
        oldDecimal = oldDecimal.add(priceDecimal);
        return oldDecimal.doubleValue();
    }

    public static long clampToLimit(long cents) {
        // Caps at 10000000 cents; smaller values, negatives included, pass through unchanged.
        return 10000000L > cents ? cents
                : 10000000L;
    }

    public static boolean checkAmountPositive(Context context, int value) {
        // Zero counts as not positive and shows the same tip as a negative value.
        if (0 >= value) {
            PayDialogs.showTip(context, "bdp_paycenter_tips_input_need_over_zero");
            return false;
        } else {
            return true;
        }
    }
    
    public static Double multiplyDecimal(Double old, Double diff) {
        // Also exact in decimal: 1.1 × 3.0 gives 3.3, not 3.3000000000000003.
        BigDecimal oldDecimal = new BigDecimal(old.toString());
        BigDecimal priceDecimal = new BigDecimal(diff.toString());
        oldDecimal = oldDecimal.multiply(priceDecimal);
        return oldDecimal.doubleValue();
    }
}
