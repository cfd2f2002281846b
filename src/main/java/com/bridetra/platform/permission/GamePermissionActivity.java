/*
 * Requests runtime permissions on behalf of PermissionUtil, then closes. The static listener must
 * be set before the activity starts; it is called once the helper reports that all permissions
 * have been handled, and the activity finishes right after. Permission and activity results are
 * passed to the helper, which drives the request flow.
 */
package com.bridetra.platform.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.util.PermissionUtil;

/**
 * 申请运行时权限的界面，由PermissionUtil.applyPermission启动
 */
public class GamePermissionActivity extends Activity {

    /**
     * Static, so that the caller can register the listener before launching the activity. It stays
     * set after the activity finishes until it is replaced.
     */
    private static PermissionUtil.OnApplyPermissionListener sCallBack;

    private PermissionUtil mPermissionUtil;

    public static void setCallBack(PermissionUtil.OnApplyPermissionListener callBack) {
        sCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionUtil = new PermissionUtil(this);
        // The helper's completion wraps the outer callback and adds finish(), so the screen closes
        // even when no callback is set.
        mPermissionUtil.setOnApplyPermissionListener(new PermissionUtil.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission() {
                if (sCallBack != null) {
                    sCallBack.onAfterApplyAllPermission();
                }
                finish();
            }
        });
        // Starts the request as soon as the activity is created; the results arrive in the two
        // overrides below.
        mPermissionUtil.requestPermissionsSimple();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer on to the helper, which decides whether more requests follow
        // or the flow is complete.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also forwarded, so the helper can handle results from screens it opens itself, such as a
        // settings page.
        mPermissionUtil.onActivityResult(requestCode, resultCode, data);
    }
}
