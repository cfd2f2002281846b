/*
 * Runnable that reports buying quantity units of itemId at price through UMGameAgent.buy, then
 * writes a debug line tagged for the Umeng SDK.
 */
package org.jalbera.lib;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

class BuyTask implements Runnable {
    private final int quantity;
    private final String itemId;
    private final double price;

    BuyTask(String itemId, int quantity, double price) {
      this.itemId = itemId;
      this.quantity = quantity; 
      this.price = price;
    }
    
    public void run() { 
    	UMGameAgent.buy(this.itemId, this.quantity, this.price); 
    	Log.d("Umeng sdk", "start level...");
    }
  }
