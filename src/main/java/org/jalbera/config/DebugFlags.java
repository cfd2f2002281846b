/*
 * Holds one compile-time constant, DEBUG, fixed at false; Java inlines such constants into the
 * code that reads them.
 */
package org.jalbera.config;

public final class DebugFlags {

   public static final boolean DEBUG = false;

}
