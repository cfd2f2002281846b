/*
 * Runnable that passes an amount and a count to UMGameAgent.bonus, letting the caller choose the
 * thread.
 */
package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

class BonusTask implements Runnable {
    private final double amount;
    private final int count;

    BonusTask(double amount, int count) { 
        this.amount = amount; 
        this.count = count; 
    }

    public void run() { 
    	UMGameAgent.bonus(this.amount, this.count); 
    }
    
  }
