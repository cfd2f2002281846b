/*
 * Runnable that records a payment with the Umeng game agent and then writes a debug log line. It
 * passes price, currency type, amount, virtual coins and pay type in the same order the
 * constructor received them.
 */
package org.jalbera.lib;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

class LevelPayTask
  implements Runnable
{
  private final int amount;
  private final String currencyType;
  private final double price;
  private final int payType;
  private final double virtualCoins;
  
  LevelPayTask(double price, String currencyType, int amount, double virtualCoins, int payType)
  {
    this.price = price;
    this.currencyType = currencyType;
    this.amount = amount;
    this.virtualCoins = virtualCoins;
    this.payType = payType;
  }
  
  public void run()
  {
    UMGameAgent.pay(this.price, this.currencyType, this.amount, this.virtualCoins, this.payType);
    Log.d("Umeng sdk", "start level...");
  }
}
