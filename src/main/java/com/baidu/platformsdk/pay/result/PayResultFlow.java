/*
 * Handles what follows a payment attempt: it either shows the result at once or polls the order
 * status until it settles or the timeout runs out. start() picks the path. On the polling path it
 * first reports the -3003 submit result, then ProcessHandler shows a loading dialog and posts
 * query messages to itself. Each query answer reaches onQueryResult, which either schedules the
 * next poll with a doubling delay or calls deliverResult, which runs showResult and hides the
 * loader. showResult builds the text, shows a PayResultDialog whose button finishes the activity,
 * and sets the activity's callback result.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.platformsdk.DiscardCallback;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.action.PayAction;
import com.baidu.platformsdk.analytics.EventBuilder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.OrderQueryResult;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatRecorder;
import com.baidu.platformsdk.widget.LoadingDialog;

public class PayResultFlow {
   private ViewControllerManager controllerManager;
   private ResultState resultState;
   private PayOrder payModel;
   /**
    * Length of the polling window, capped at 180 seconds. Zero makes start() show the result
    * directly.
    */
   private long timeoutMillis;
   private String tipText;
   /**
    * Read only by reportPaySuccess; if it is null, no success statistics are recorded.
    */
   private PayChannel payChannel;
   private ProcessHandler processHandler;
   private LoadingDialog loadingDialog;
   /**
    * Chooses between two success events for one channel type in reportPaySuccess. It stays 0 when
    * the seven-argument constructor is used.
    */
   private int payMode;

   public PayResultFlow(ViewControllerManager controllerManager, ResultState resultState,
                        PayOrder payOrder, PayChannel payChannel, int timeoutSeconds, String tipText, String orderId) {
      this.controllerManager = controllerManager;
      this.resultState = resultState;
      this.payModel = payOrder;
      // Seconds above 180 are clamped. For example, 300 gives 180000 ms and 30 gives 30000 ms.
      this.timeoutMillis = 1000 * (timeoutSeconds <= 180 ? timeoutSeconds : 180);
      this.tipText = tipText;
      this.payChannel = payChannel;
      // The handler uses the looper of the thread that builds this object, so polls and results
      // run on that thread.
      this.processHandler = new ProcessHandler(this, orderId);
      loadingDialog = new LoadingDialog(controllerManager.getActivity());
   }

    /**
     * Same as the constructor above, except that it also sets payMode.
     */
    public PayResultFlow(ViewControllerManager controllerManager, ResultState resultState,
                         PayOrder payOrder, PayChannel payChannel, int timeoutSeconds, String tipText, String orderId, int payMode) {
        this.controllerManager = controllerManager;
        this.resultState = resultState;
        this.payModel = payOrder;
        this.timeoutMillis = 1000 * (timeoutSeconds <= 180 ? timeoutSeconds : 180);
        this.tipText = tipText;
        this.payChannel = payChannel;
        this.processHandler = new ProcessHandler(this, orderId);
        loadingDialog = new LoadingDialog(controllerManager.getActivity());
        this.payMode = payMode;
    }

   public void start() {
      // Polling happens only when the timeout is non-zero and the state is not fail, cancel or
      // notSupport. A success state is therefore still confirmed against the server. Example:
      // timeoutSeconds 0 with success shows the success dialog right away.
      if (timeoutMillis != 0 && resultState != ResultState.fail && resultState != ResultState.cancel && resultState != ResultState.notSupport) {
         // Puts -3003 in place before polling starts; the showResult call at the end of polling
         // replaces it with the final code.
         setSubmitResult();
         processHandler.startProcess();
      } else {
         showResult(resultState, tipText, null);
      }
   }
   
   /**
    * Takes no polling path. If tipText is empty it is filled with the default submit string and
    * kept in the field. Then a submit dialog is shown and -3003 is reported. The submit dialog
    * ignores the message it is given, so this text only reaches the callback result.
    */
   public void showSubmitNotice() {
      if (TextUtils.isEmpty(tipText)) {
         // Context.getString takes a resource id, so ResourceHelper.getString returns an id here,
         // not text.
         tipText = controllerManager
                 .getActivity()
                 .getString(
                         ResourceHelper.getString(controllerManager.getActivity(),
                                 "bdp_passport_pay_submit"));
      }
      PayResultDialog submitDialog = new PayResultDialog(controllerManager.getActivity(), ResultState.submit,
              new SpannableString(tipText), null,
              new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                    controllerManager.finishActivity();
                 }
              });
      submitDialog.show();
      // The order info comes from the launching intent's "order" extra and goes back with the
      // result.
      PayOrderInfo payOrderInfo = (PayOrderInfo) controllerManager.getActivity().getIntent().getParcelableExtra("order");
      controllerManager.setActivityCallbackResult(-3003, tipText, payOrderInfo);   
   }

   /**
    * Works on a local copy, so tipText stays empty if it was empty and showResult can still apply
    * its own default later.
    */
   private void setSubmitResult() {
      PayOrderInfo payOrderInfo = (PayOrderInfo)controllerManager
              .getActivity().getIntent()
              .getParcelableExtra("order");
      String text = tipText;
      if (TextUtils.isEmpty(text)) {
         text = controllerManager.getActivity().getString(ResourceHelper.getString(controllerManager.getActivity(),
                 "bdp_passport_pay_submit"));
      }
      controllerManager.setActivityCallbackResult(-3003, text, payOrderInfo);
   }

   /**
    * Maps the state to a result code: 0 for success, -3002 for fail, cancel and notSupport, and
    * -3003 otherwise. An empty message is replaced with a default string for that state. The
    * dialog receives a spannable that may carry a product prefix, while the callback receives only
    * the plain content.
    */
   private void showResult(ResultState resultState, String message, String activityTip) {
      Context context = controllerManager.getActivity();
      String content = message;
      int resultCode;
      Spannable spannableContent;
      switch(resultState) {
      case success:
         reportPaySuccess();
         if (TextUtils.isEmpty(content)) {
            content = controllerManager
                    .getActivity()
                    .getString(
                            ResourceHelper.getString(
                                    controllerManager.getActivity(),
                                    "bdp_passport_pay"));
         }
         // With a product name, the text becomes the formatted success tip, then ", ", then the
         // content. For example, product "Gems" and content "Paid" give the tip containing Gems,
         // followed by ", Paid", with the first "Gems" coloured bdp_orange.
         String productName = payModel.getProductName();
         if (!TextUtils.isEmpty(productName)) {
            String notifyText = controllerManager
                    .getActivity()
                    .getString(
                            ResourceHelper.getString(
                                    controllerManager
                                            .getActivity(),
                                    "bdp_paycenter_pay_result_notify_success_tip"),
                            productName) + ", "
                    + content;
            int productNameIndex = notifyText.indexOf(productName);
            spannableContent = new SpannableString(notifyText);
            // indexOf returns -1 when the localized tip leaves out the product name; no colour
            // span is applied then.
            if (productNameIndex != -1) {
               spannableContent
                       .setSpan(
                               new ForegroundColorSpan(
                                       context.getResources()
                                               .getColor(
                                                       ResourceHelper
                                                               .getColor(context,
                                                                       "bdp_orange"))),
                               productNameIndex, productNameIndex
                               + productName.length(),
                               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
         } else {
            spannableContent = new SpannableString(content);
         }
         resultCode = 0;
         break;
      case fail:
      case cancel:
      case notSupport:
         if (TextUtils.isEmpty(content)) {
            content = controllerManager
                    .getActivity()
                    .getString(
                            ResourceHelper.getString(
                                    controllerManager.getActivity(),
                                    "bdp_passport_pay_fail"));
         }
         spannableContent = new SpannableString(content);
         resultCode = -3002;
         break;
      // Submit, and any state not named above, ends here.
      default:
         if (TextUtils.isEmpty(content)) {
            content = controllerManager.getActivity().getString(ResourceHelper
                    .getString(controllerManager.getActivity(),
                            "bdp_passport_pay_submit"));
         }
         spannableContent = new SpannableString(content);
         resultCode = -3003;
      }
      // Each call shows a new dialog; its button finishes the activity.
      new PayResultDialog(controllerManager.getActivity(), resultState,
              spannableContent, activityTip, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            controllerManager.finishActivity();
         }
      }).show();
      PayOrderInfo payOrderInfo = (PayOrderInfo) controllerManager
              .getActivity().getIntent()
              .getParcelableExtra("order");
      // Sends the code and the plain content back, not the spannable shown in the dialog.
      controllerManager.setActivityCallbackResult(resultCode, content,
              payOrderInfo);
   }
   
   /**
    * Records one overall success event, then at most one event chosen by channel type. Some types
    * go to StatRecorder by event name; others go to TagRecorder as a numbered event marked as
    * success. A channel type not listed records only the overall event.
    */
   private void reportPaySuccess() {
       if (payChannel == null) {
           return;
       }
       
       StatRecorder.getInstance(controllerManager.getActivity())
               .recordEvent("pay_success");
       if ("AliPay".equals(payChannel.getChannelType())) {
           // payMode 1 and 0 pick different events; any other mode records nothing further.
           if (payMode == 1) {
               StatRecorder.getInstance(controllerManager.getActivity())
                       .recordEvent("pay_alipayfast_success");
           } else if (payMode == 0) {
               StatRecorder.getInstance(controllerManager.getActivity())
               	.recordEvent("pay_alipayquick_success");
           }
       } else if ("WeixinWallet".equals(payChannel.getChannelType())) {
           StatRecorder.getInstance(controllerManager.getActivity())
                   .recordEvent("pay_wechat_success");
       } else if ("QQWalletPay".equals(payChannel.getChannelType())) {
           StatRecorder.getInstance(controllerManager.getActivity())
                   .recordEvent("pay_qqpurse_success");
       } else if ("QuickPay".equals(payChannel.getChannelType())) {
           TagRecorder.onTag(controllerManager.getActivity(),
           		EventBuilder.create(220).setSuccess(true));
       } else if ("YiBaoCashCardPay".equals(payChannel.getChannelType())) {
           TagRecorder.onTag(controllerManager.getActivity(),
           		EventBuilder.create(222).setSuccess(true));
       } else if ("KubiPay".equals(payChannel.getChannelType())) {
           TagRecorder.onTag(controllerManager.getActivity(),
           		EventBuilder.create(224).setSuccess(true));
       }
   }

   /**
    * Removes pending poll messages and hides the loader. A query that was already sent is not
    * withdrawn here.
    */
   public void release() {
      if (processHandler != null) {
         processHandler.destroy();
      }
      if (loadingDialog != null) {
         loadingDialog.loadStatusHide();
      }
   }
   
    /**
     * Runs the polling loop. Each MSG_POLL sends one order query, and the next poll is posted only
     * from that query's answer, so the queries run one after another.
     */
    private static class ProcessHandler extends Handler {
       private static final int MSG_POLL = 0;
       private static final int BACKOFF_FACTOR = 2;
       private static final long POLL_DELAY_MS = 2000;

       private String orderId;
       /**
        * Doubles after each pending answer (2 s, 4 s, 8 s and so on), and each wait is cut to the
        * time left.
        */
       private long pollDelayMs = POLL_DELAY_MS;
       private long startTimeMillis;
       private PayResultFlow owner;

       public ProcessHandler(PayResultFlow owner, String orderId) {
          this.owner = owner;
          this.orderId = orderId;
       }

       @Override
       public void handleMessage(Message message) {
          // The callback is wrapped so the controller manager can discard it. It is registered
          // below only when the query was actually sent.
          DiscardCallback discardCallback = DiscardCallback.wrapDiscard(new ICallback<OrderQueryResult>() {
             @Override
             public void onCallback(int resultCode, final String resultMsg, final OrderQueryResult orderQueryResult) {
                onQueryResult(resultCode, resultMsg, orderQueryResult);
             }
          });
          // A false return means no query started, so polling ends at once as submit.
          if (!PayAction.queryPayResult(owner.controllerManager.getActivity(), orderId,
                  discardCallback)) {
             deliverResult(ResultState.submit, null, null);
          } else {
             owner.controllerManager.appendDiscardCallback(discardCallback);
          }
       }

       public void startProcess() {
          // Resets the delay and the start time, so a new call gets a fresh window.
          owner.loadingDialog.loadStatusShow(ResourceHelper.getString(owner.controllerManager.getActivity(), "bdp_dialog_loading_pay_result"));
          pollDelayMs = POLL_DELAY_MS;
          startTimeMillis = SystemClock.elapsedRealtime();
          sendEmptyMessage(MSG_POLL);
       }

       private void onQueryResult(int resultCode, final String resultMsg, final OrderQueryResult orderQueryResult) {
          if (resultCode == 0 && orderQueryResult != null) {
             int status = orderQueryResult.getStatus();
             if (status == 0) {
                // Example with a 60000 ms timeout, ignoring query time: polls go out near 0, 2, 6,
                // 14 and 30 s. The next delay of 32 s is then cut to the roughly 30 s remaining,
                // and a pending answer after that ends as submit.
                long remainingTime = owner.timeoutMillis - (SystemClock.elapsedRealtime() - startTimeMillis);
                LogUtils.logDebug(getClass().getSimpleName(), "remainingTime:" + remainingTime);
                if (remainingTime > 0) {
                   long nextDelay = remainingTime > pollDelayMs ? pollDelayMs : remainingTime;
                   sendEmptyMessageDelayed(MSG_POLL, nextDelay);
                   pollDelayMs = (BACKOFF_FACTOR * pollDelayMs);
                } else {
                   // The order is still pending when time runs out, so it shows submit but keeps
                   // the activity tip from the last answer.
                   deliverResult(ResultState.submit, null, orderQueryResult.getActivityTip());
                }
             } else if (status == 1) {
                deliverResult(ResultState.success, orderQueryResult.getMessage(), orderQueryResult.getActivityTip());
             } else {
                deliverResult(ResultState.fail, orderQueryResult.getMessage(), null);
             }
          } else {
             // A failed query or a null result ends as submit, not fail.
             deliverResult(ResultState.submit, null, null);
          }
       }

       /**
        * Every end of polling passes through here, so the loader is hidden after the result dialog
        * is shown.
        */
       private void deliverResult(ResultState resultState, String message, final String activityText) {
          owner.showResult(resultState, message, activityText);
          owner.loadingDialog.loadStatusHide();
       }

       public void destroy() {
          removeMessages(MSG_POLL);
       }
    }
}
