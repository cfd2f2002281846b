/*
 * Checks integer result codes against a list of codes and against the special values -1 and -2.
 */
package com.baidu.platformsdk.pay.model;

import java.util.List;

public class PayCodeUtils {

    /**
     * 判断code是否在一个集合中，集合为空时视为包含
     */
    public static boolean containsCode(int code, List<Integer> codes) {
        // A null or empty list means no restriction, so any code matches.
        if (null != codes && !codes.isEmpty()) {
            for (Integer desCode : codes) {
                if (code == desCode) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 判断返回码是否合法（非-1、-2）
     */
    public static boolean isValidCode(int code) {
        if (code == -1
                || code == -2) {
            return false;
        }

        return true;
    }
    
    /**
     * 判断返回码是否为失败（-1）
     */
    public static boolean isFailureCode(int code) {
        // Only -1 counts here; -2 is rejected by isValidCode but is not a failure.
        if (code == -1) {
            return true;
        }
        return false;
    }

    public static boolean isFailCode(int code) {
        return isFailureCode(code);
    }
}
