/*
 * Passes the SDK's payment outcome callbacks to JalbeRaJNIHelper: cancel, failure and success each
 * post the matching recharge event, and failure posts the same event whatever its message.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;

class PayListener
  implements SsjjFNPayListener
{
  final ProductPayTask owner;
  
  PayListener(ProductPayTask owner)
  {
    this.owner = owner;
  }
  
  public void onCancel()
  {
    JalbeRaJNIHelper.postHummingbirdRechargeCancelledEvent();
  }
  
  public void onFailed(String message)
  {
    JalbeRaJNIHelper.postHummingbirdRechargeFailedEvent();
  }
  
  public void onSucceed()
  {
    JalbeRaJNIHelper.postHummingbirdRechargeSuccessfulEvent();
  }
}
