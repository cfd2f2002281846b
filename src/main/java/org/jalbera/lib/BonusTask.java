package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

/**
 * Runnable that reports amount and count to UMGameAgent.bonus when run.
 */
class BonusTask implements Runnable {
    private final double amount;
    private final int count;

    BonusTask(double paramDouble, int paramInt) { 
        this.amount = paramDouble; 
        this.count = paramInt; 
    }

    public void run() { 
    	UMGameAgent.bonus(this.amount, this.count); 
    }
    
  }
