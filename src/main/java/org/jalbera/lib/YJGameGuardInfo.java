package org.jalbera.lib;

/**
 * One entry of the cheat-process list that native code returns from
 * nativeGetHackerProcessInfoArray; native code fills it.
 */
public class YJGameGuardInfo {
}
