/*
 * Runnable that records a payment with the Umeng game agent using money, virtual coins and pay
 * type, then writes a debug log line.
 */
package org.jalbera.lib;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

class UmengPayTask
  implements Runnable
{
  private final double coins;
  private final double money;
  private final int payType;
  
  UmengPayTask(double money, double coins, int payType)
  {
    this.money = money;
    this.coins = coins;
    this.payType = payType;
  }
  
  public void run()
  {
    UMGameAgent.pay(this.money, this.coins, this.payType);
    Log.d("Umeng sdk", "start level...");
  }
}
