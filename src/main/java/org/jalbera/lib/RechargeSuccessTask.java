/*
 * Runnable that tells native code a recharge succeeded.
 */
package org.jalbera.lib;

class RechargeSuccessTask implements Runnable {
    RechargeSuccessTask() { }

    public void run() {
      JalbeRaJNIHelper.nativeHummingbirdRechargeSuccessful();
    }
  }
