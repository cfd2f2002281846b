/*
 * Builds a centred vertical stack of a progress spinner, an error text and a retry button, and
 * switches between two states. Loading shows only the spinner, and error shows only the text and
 * the button. Hiding turns off the whole view and leaves the children as they were. The button
 * forwards its click to whichever listener is set.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The cashier's loading area: a spinner while loading, or an error text with a retry button.
 * Hidden when neither shows.
 */
public class PayCenterLoadingView extends LinearLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    private final ProgressBar progress;
    private final TextView errorText;
    private final Button retryButton;
    private OnRetryListener retryListener;

    public PayCenterLoadingView(Context context) {
        this(context, null);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        errorText = new TextView(context);
        retryButton = new Button(context);
        // The button shows the platform's OK text until setBtnText replaces it.
        retryButton.setText(android.R.string.ok);
        addView(progress);
        addView(errorText);
        addView(retryButton);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        // The view starts hidden, so nothing shows until a loading or error call.
        hideLoading();
    }

    public void startLoading() {
        showLoading();
    }

    public void stopLoading() {
        hideLoading();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        errorText.setVisibility(GONE);
        retryButton.setVisibility(GONE);
    }

    public void hideLoading() {
        // Only the container is hidden. The children keep their own visibility, which is why
        // isRetryVisible checks both.
        setVisibility(GONE);
    }

    public void showError() {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
    }

    public void showLoadError(String error) {
        // The text is set before switching, whereas showError alone keeps the previous text.
        errorText.setText(error);
        showError();
    }

    public void setBtnText(String text) {
        retryButton.setText(text);
    }

    public boolean isRetryVisible() {
        // True only while the view is shown in its error state.
        return getVisibility() == VISIBLE && retryButton.getVisibility() == VISIBLE;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }
}
