/*
 * Gathers static helpers of three kinds: ones that colour or size a range of a TextView's text,
 * ones that show a message, and ones that log an order. Most public methods are aliases that
 * forward to a few base methods. The message helpers either look up a string resource by name or
 * show a given text as it is. The fixed errors map to six resource names.
 */
package com.baidu.platformsdk.pay.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResUtil;
import com.baidu.platformsdk.utils.ToastUtils;

/**
 * The cashier's short messages and text highlights. A tip names its string resource; the fixed
 * errors share a few texts.
 */
public final class PayDialogs {

    /**
     * Private, so the class only serves its static methods.
     */
    private PayDialogs() {
    }

    /** Colours text[start, end). */
    public static void setColorSpan(TextView view, String text, int color, int start, int end) {
        // A new SpannableString replaces the view's text, so earlier spans on it are gone. Start
        // and end must lie within the text or setSpan throws IndexOutOfBoundsException. For
        // example, "Pay 10 yuan" with start 4 and end 6 colours "10".
        SpannableString span = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    public static void setColoredSpan(TextView view, String text, int color, int start, int end) {
        setColorSpan(view, text, color, start, end);
    }

    public static void setColoredText(TextView view, String text, int color, int start, int end) {
        setColorSpan(view, text, color, start, end);
    }

    public static void setHighlightedText(TextView view, String text, int color, int start, int end) {
        setColorSpan(view, text, color, start, end);
    }

    public static void highlightText(TextView view, String text, int color, int start, int end) {
        setColorSpan(view, text, color, start, end);
    }

    /** Colours text[start, end) and sets its size (px). */
    public static void setColorSizeSpan(TextView view, String text, int color, int start, int end, float size) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size is cast to int, so 14.7f becomes 14 px.
        span.setSpan(new AbsoluteSizeSpan((int) size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    public static void setHighlightText(TextView view, String text, int color, int start, int end, Float size) {
        // The boxed size is unboxed on this call, so it needs a value.
        setColorSizeSpan(view, text, color, start, end, size);
    }

    /** Shows the string resource of that name. */
    public static void showTip(Context context, String name) {
        // The name is a resource name, not an ID, and ResUtil looks it up on each call.
        ToastUtils.show(context, ResUtil.getString(context, name));
    }

    /**
     * showNotice, showToast and showResourceError all forward to showTip unchanged.
     */
    public static void showNotice(Context context, String name) {
        showTip(context, name);
    }

    public static void showToast(Context context, String name) {
        showTip(context, name);
    }

    public static void showResourceError(Context context, String name) {
        showTip(context, name);
    }

    /** Shows a text as it is, as the server sent it. */
    public static void showAlert(Context context, String text) {
        // Nothing is looked up. The caller's text is passed straight through.
        ToastUtils.show(context, text);
    }

    public static void showServerMessage(Context context, String text) {
        showAlert(context, text);
    }

    public static void showErrorMessage(Context context, String text) {
        showAlert(context, text);
    }

    /**
     * This is one of six fixed resource texts. Five public methods end here, including
     * showErrorDialog, which shows this same message.
     */
    public static void showNetworkError(Context context) {
        showTip(context, "bdp_paycenter_tips_network_error");
    }

    public static void showNetworkUnavailable(Context context) {
        showNetworkError(context);
    }

    public static void showErrorTip(Context context) {
        showNetworkError(context);
    }

    public static void showFailureTip(Context context) {
        showNetworkError(context);
    }

    public static void showErrorDialog(Context context) {
        showNetworkError(context);
    }

    /**
     * Seven methods share the request-failed text, among them showStartError and showSubmitFail.
     */
    public static void showRequestFailed(Context context) {
        showTip(context, "bdp_paycenter_tips_request_fail");
    }

    public static void showRequestError(Context context) {
        showRequestFailed(context);
    }

    public static void showRequestNotSent(Context context) {
        showRequestFailed(context);
    }

    public static void showStartError(Context context) {
        showRequestFailed(context);
    }

    public static void showStartFailedTip(Context context) {
        showRequestFailed(context);
    }

    public static void showFailureDialog(Context context) {
        showRequestFailed(context);
    }

    public static void showSubmitFail(Context context) {
        showRequestFailed(context);
    }

    public static void showPayFail(Context context) {
        showTip(context, "bdp_paycenter_tips_pay_fail");
    }

    public static void showPayFailed(Context context) {
        showPayFail(context);
    }

    public static void showPayError(Context context) {
        showPayFail(context);
    }

    /**
     * showExitDialog and showPayExitDialog also land here, so they show the data-error text rather
     * than opening a dialog.
     */
    public static void showArgsError(Context context) {
        showTip(context, "bdp_paycenter_tips_data_error");
    }

    public static void showDataError(Context context) {
        showArgsError(context);
    }

    public static void showParseErrorTip(Context context) {
        showArgsError(context);
    }

    public static void showExitDialog(Context context) {
        showArgsError(context);
    }

    public static void showPayExitDialog(Context context) {
        showArgsError(context);
    }

    public static void showInvalidAmount(Context context) {
        showTip(context, "bdp_paycenter_tips_input_amount_error");
    }

    public static void showInvalidInputTip(Context context) {
        showInvalidAmount(context);
    }

    /**
     * Shown when the passport is invalid, and also reached through showInvalidPassportTip.
     */
    public static void showSessionExpired(Context context) {
        showTip(context, "bdp_paycenter_tips_passport_invalid_passport");
    }

    public static void showInvalidPassportTip(Context context) {
        showSessionExpired(context);
    }

    public static void logOrder(Class<?> cls, Object order) {
        // The order is joined by string concatenation, so its toString is used, and a null order
        // logs "pay null".
        LogUtils.logClassMessage(cls, "pay " + order);
    }

    public static void logPayOrder(Class<?> cls, Object order) {
        logOrder(cls, order);
    }

    public static void logPayRequest(Class<?> cls, Object order) {
        logOrder(cls, order);
    }

    public static void logStart(Class<?> cls, Object info) {
        logOrder(cls, info);
    }

    /**
     * Despite the show prefix, this only logs and puts nothing on screen.
     */
    public static void showPayMessage(Class<?> cls, Object info) {
        logOrder(cls, info);
    }
}
