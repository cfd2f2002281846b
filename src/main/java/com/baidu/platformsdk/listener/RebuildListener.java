package com.baidu.platformsdk.listener;

/**
 * A page asks for its data again (after a failed load).
 */
public interface RebuildListener {
    void onRebuild();
}
