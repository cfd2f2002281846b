/*
 * Runnable that builds an SDK product from the stored purchase fields and the shared user id. It
 * then starts a payment on the current activity with a PayListener that reports the outcome.
 * Numeric fields become decimal strings, e.g. price 600 and count 2 become "600" and "2".
 */
package org.jalbera.lib;

import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.entity.SsjjFNProduct;

class ProductPayTask
  implements Runnable
{
  private final String callbackInfo;
  private final int level;
  private final int price;
  private final String productDesc;
  private final int productId;
  private final String productName;
  private final int roleId;
  private final String roleName;
  private final int productCount;
  private final int serverId;
  
  ProductPayTask(String productName, String productDesc, int price, int productCount, int productId, String callbackInfo, int serverId, String roleName, int roleId, int level)
  {
    this.productName = productName;
    this.productDesc = productDesc;
    this.price = price;
    this.productCount = productCount;
    this.productId = productId;
    this.callbackInfo = callbackInfo;
    this.serverId = serverId;
    this.roleName = roleName;
    this.roleId = roleId;
    this.level = level;
  }
  
  public void run()
  {
    SsjjFNProduct product = new SsjjFNProduct();
    // The user id is read from JalbeRaJNIHelper when run executes, not when the task is built.
    product.uid = JalbeRaJNIHelper.sdkOriginUserId;
    product.productName = this.productName;
    product.productDesc = this.productDesc;
    product.price = Integer.toString(this.price);
    product.productCount = Integer.toString(this.productCount);
    // Rate and coin name are fixed for every payment; only the fields above and below vary per
    // call.
    product.rate = 100;
    product.productId = Integer.toString(this.productId);
    product.coinName = "点券";
    product.callbackInfo = this.callbackInfo;
    product.serverId = Integer.toString(this.serverId);
    product.roleName = this.roleName;
    product.roleId = Integer.toString(this.roleId);
    product.level = Integer.toString(this.level);
    Log.d("HUMMING_BIRD", "PRICE:" + this.price + " COUNT:" + this.productCount);
    SsjjFNSDK.getInstance().pay(JalbeRaJNIHelper.activityRef.get(), product, new PayListener(this));
  }
}
