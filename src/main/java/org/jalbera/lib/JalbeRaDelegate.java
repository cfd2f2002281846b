package org.jalbera.lib;

import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;

/**
 * The helper's delegate for the union SDK: one object hears init, version check and account
 * events.
 */
interface JalbeRaDelegate extends SsjjFNInitListener, SsjjFNUpdateListener, SsjjFNUserListener {
}
