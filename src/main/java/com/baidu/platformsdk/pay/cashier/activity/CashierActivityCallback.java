/*
 * Asks the server for the cashier's announcements and, on success, stores its activity list, makes
 * the answer's action info the dispatcher's current pay mode and asks the dispatcher to refresh
 * its part of the page.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.coder.AnnounceMessage;
import com.baidu.platformsdk.pay.coder.AnnounceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cashier's activity notices; the pay-mode page shows them once they are there. A
 * notice promotion (ActionInfo) becomes the cashier's current pay mode.
 */
public class CashierActivityCallback {

    private PaymodeViewControllerDispatcher dispatcher;
    private List<AnnounceMessage> notices = new ArrayList<AnnounceMessage>();

    public CashierActivityCallback(PaymodeViewControllerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void loadActivities() {
        PayAction.queryAnnouncements(dispatcher.getContext(), new ICallback<AnnounceResult>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, AnnounceResult data) {
                // destroy clears the dispatcher, so an answer arriving after it is dropped; a
                // failed or empty answer leaves the earlier notices in place.
                if (dispatcher == null || resultCode != 0 || data == null) {
                    return;
                }
                // A missing list becomes an empty one, so notices is never null and isShowNotices
                // needs no null check.
                notices = data.getActivities() == null ? new ArrayList<AnnounceMessage>() : data.getActivities();
                dispatcher.setCurrentPayMode(data.getActionInfo());
                dispatcher.dispatchPartOperation(PaymodeViewControllerDispatcher.PART_OP_REFRESH);
            }
        });
    }

    public List<AnnounceMessage> getNotices() {
        return notices;
    }

    public List<AnnounceMessage> getActivities() {
        return notices;
    }

    public boolean isShowNotices() {
        return !notices.isEmpty();
    }

    public void destroy() {
        dispatcher = null;
    }
}
