/*
 * Checks and requests four runtime permissions (phone state, coarse location, and external storage
 * read and write), keeps asking until all are granted, and then calls an
 * OnApplyPermissionListener. The static applyPermission only tests the permissions and, if any is
 * missing, launches GamePermissionActivity with the listener stored on that class. An instance
 * holds the activity, the list of PermissionBean entries and the listener.
 * requestPermissionsSimple fills the list and asks the system. The hosting activity must forward
 * onRequestPermissionsResult and onActivityResult here, so that a denial leads to a rationale
 * dialog or to the app settings page, followed by a new request.
 */
package com.bridetra.platform.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bridetra.platform.permission.GamePermissionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请公共类
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * 每个使用这个工具类的地方自己去实现
     */
    public interface OnApplyPermissionListener {
        /**
         * 申请完权限后的回调
         */
        void onAfterApplyAllPermission();
    }

    /**
     * Request code for the app settings page opened by openApplicationSettings; onActivityResult
     * reacts only to this value.
     */
    private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 99;

    /**
     * Group request codes stored in each PermissionBean. Only the phone and storage values are
     * matched in onRequestPermissionsResult, and requestPermissions always sends the phone value
     * for the whole batch.
     */
    public static final int PERMISSION_PHONE_GROUP_TAG = 10001;
    public static final int PERMISSION_LOCATION_GROUP_TAG = 20001;
    public static final int PERMISSION_STORAGE_GROUP_TAG = 30001;

    /**
     * Dialog texts shown, through findPermissionExplain, when a permission of the matching group
     * was denied but may still be asked for again.
     */
    public static final String EXPLAIN_PHONE = "需要读取手机信息的权限来标识您的身份";
    public static final String EXPLAIN_LOCATION = "需要读取地理位置信息来定位应用使用情况";
    public static final String EXPLAIN_STORAGE = "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据";

    /**
     * One permission to ask for: the group name used in the settings dialog text, the manifest
     * permission string, the rationale text and the group request code.
     */
    public static class PermissionBean {

        //名称
        public String name;

        //需申请的权限字符串
        public String permission;

        //说明
        public String explain;

        //请求码
        public int requestCode;

        public PermissionBean(String name, String permission, String explain, int requestCode) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
        }
    }

    private MyLogger mLog = MyLogger.getLogger(TAG);

    private Activity mActivity;

    /**
     * Permissions to check and request, in order. Each call to setRequestPermissionsSimple appends
     * the four fixed entries again, so calling check and then requestPermissionsSimple on the same
     * instance lists each permission twice. While the list is empty,
     * isAllRequestedPermissionGranted returns true.
     */
    private List<PermissionBean> mPermissionBeans = new ArrayList<>();

    /**
     * Called once all listed permissions are granted; if it is null, completion passes silently.
     */
    private OnApplyPermissionListener mOnApplyPermissionListener;

    /**
     * Returns true only when it has launched GamePermissionActivity because at least one of the
     * four permissions is missing. It returns false for a null activity, below API 23, or when
     * everything is already granted; in those cases the listener is not called, so the caller must
     * continue on its own.
     */
    public static boolean applyPermission(Activity activity, OnApplyPermissionListener onApplyPermissionListener) {
        if (activity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // A throwaway instance used only for check().
        PermissionUtil permissionUtil = new PermissionUtil(activity);
        boolean[] check = permissionUtil.check();
        boolean needToRequest = false;
        // Stops at the first denied entry; for example, check returning {true, false, true, true}
        // sets needToRequest at index 1.
        for (int i = 0; i < check.length && !needToRequest; i++) {
            if (!check[i]) {
                needToRequest = true;
            }
        }

        if (needToRequest) {
            Intent intent = new Intent(activity, GamePermissionActivity.class);
            // The listener is handed over through a static setter, so it has to be set before
            // startActivity.
            GamePermissionActivity.setCallBack(onApplyPermissionListener);
            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    public PermissionUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * 为Manifest中申请每个权限创建一个描述bean对象，并指定这个组
     *
     * @param permission 权限字符串
     * @return 描述bean
     */
    private PermissionBean createBean(String permission){
        // Maps a permission string to its group: phone state to phone, fine or coarse location to
        // location, and storage read or write to storage. Any other string also ends up in the
        // storage group, and a null string throws NullPointerException at equals.
        PermissionBean permissionBean = null;
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)){
            permissionBean = new PermissionBean("电话", permission, EXPLAIN_PHONE, PERMISSION_PHONE_GROUP_TAG);
        }else if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)||permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            permissionBean = new PermissionBean("地理位置", permission, EXPLAIN_LOCATION, PERMISSION_LOCATION_GROUP_TAG);
        }else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)||permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
            permissionBean = new PermissionBean("存储空间", permission, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG);
        }else{
            permissionBean = new PermissionBean("存储空间", permission, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG);
        }
        return permissionBean;
    }

    /**
     * 申请完权限后的回调
     */
    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mOnApplyPermissionListener = listener;
    }

    /**
     * 设置需要申请的权限组
     */
    private void setRequestPermissions(String[] p) {
        // A null or empty array leaves the list unchanged.
        if (p == null || p.length == 0) {
            return;
        }

        for (String permission : p) {
            mPermissionBeans.add(createBean(permission));
        }
    }

    /**
     * 设置需要申请的权限组
     */
    private void setRequestPermissionsSimple() {
        // Appends without clearing, so repeated calls duplicate entries.
        mPermissionBeans.add(new PermissionBean("电话", Manifest.permission.READ_PHONE_STATE, EXPLAIN_PHONE, PERMISSION_PHONE_GROUP_TAG));
        mPermissionBeans.add(new PermissionBean("地理位置", Manifest.permission.ACCESS_COARSE_LOCATION, EXPLAIN_LOCATION, PERMISSION_LOCATION_GROUP_TAG));
        mPermissionBeans.add(new PermissionBean("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG));
        mPermissionBeans.add(new PermissionBean("存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG));
    }

    /**
     * 配置好要申请的权限信息直接调起申请相应权限
     */
    public void requestPermissionsSimple() {
        // The list must be filled first, because requestPermissions with an empty list goes
        // straight to the listener.
        setRequestPermissionsSimple();
        requestPermissions();
    }

    /**
     * 检查是否具备需要申请的权限
     *
     * @return 是否已被允许了对应权限的布尔值，true已允许，false未允许
     */
    private boolean[] check() {

        // check fills the list itself, so its result covers the four fixed permissions in this
        // order.
        setRequestPermissionsSimple();

        boolean[] checked = new boolean[mPermissionBeans.size()];
        for (int i = 0; i < mPermissionBeans.size(); i++) {
            // With a null activity every entry stays false; applyPermission cannot reach this
            // because it rejects null first.
            if (mActivity != null) {
                checked[i] = ContextCompat.checkSelfPermission(mActivity, mPermissionBeans.get(i).permission) == PackageManager.PERMISSION_GRANTED;
            }
        }

        return checked;
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {

        try {
            // ps holds every listed permission, granted or not, so the whole set is requested
            // together once any one of them is missing.
            String[] ps = new String[mPermissionBeans.size()];
            String[] explains = new String[mPermissionBeans.size()];
            int[] codes = new int[mPermissionBeans.size()];
            for (int i = 0; i < ps.length; i++) {
                ps[i] = mPermissionBeans.get(i).permission;
                explains[i] = mPermissionBeans.get(i).explain;
                codes[i] = mPermissionBeans.get(i).requestCode;
            }

            for (PermissionBean bean : mPermissionBeans) {
                //到其中一个没权限后立马调用系统权限申请框
                if (ContextCompat.checkSelfPermission(mActivity, bean.permission) != PackageManager.PERMISSION_GRANTED) {

                    // All permissions go out under code 10001, which onRequestPermissionsResult
                    // handles; the method returns at once, and the outcome arrives in that
                    // callback.
                    ActivityCompat.requestPermissions(mActivity, ps, PERMISSION_PHONE_GROUP_TAG);
                    return;
                }
            }

            // Reached only when every listed permission is already granted, including the
            // empty-list case.
            if (mOnApplyPermissionListener != null) {
                mOnApplyPermissionListener.onAfterApplyAllPermission();
            }
        } catch (Throwable e) {
            mLog.e(e.getMessage());
        }
    }

    /**
     * 在Activity或者Fragment的onRequestPermissionsResult中调用
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 请求的结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 10001 and 30001 are ignored, including 20001.
        switch (requestCode) {
            case PERMISSION_PHONE_GROUP_TAG:
            case PERMISSION_STORAGE_GROUP_TAG:
                //单个权限失败的处理
                for (int i = 0; i < grantResults.length; i++) {

                    if (PackageManager.PERMISSION_DENIED == grantResults[i]) {//权限被拒
                        //当未被设置为“不再询问”时，进入判断
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)//用户忽略选择，拒绝授权
                                    .setTitle("权限申请")
                                    .setMessage(findPermissionExplain(permissions[i]))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions();
                                        }
                                    });
                            // The dialogs are not cancelable, so the user cannot dismiss them
                            // without continuing the flow.
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            // Here the system dialog would not appear again, so the user is sent
                            // to the app settings page, whose return arrives in onActivityResult
                            // with code 99.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)//勾选了不在提示，并选择拒绝授权
                                    .setTitle("权限申请")
                                    .setMessage("请在打开的窗口的权限中开启" + findPermissionName(permissions[i]) + "权限，以正常使用本应用")
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openApplicationSettings(REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.show();
                        }

                        return;
                    }
                }

                //全部权限通过，可以进行下一步操作
                if (isAllRequestedPermissionGranted()) {
                    if (mOnApplyPermissionListener != null) {
                        mOnApplyPermissionListener.onAfterApplyAllPermission();
                    }
                } else {//还有权限没通过
                    requestPermissions();//calling again
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在Activity或者Fragment的onActivityResult中调用
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_OPEN_APPLICATION_SETTINGS_CODE:

                // After the user returns from settings, the list is checked again. Anything still
                // missing triggers a new request; for a permission set to not ask again, that
                // request comes back denied and shows the settings dialog once more.
                if (isAllRequestedPermissionGranted()) {
                    if (mOnApplyPermissionListener != null) {
                        mOnApplyPermissionListener.onAfterApplyAllPermission();
                    }
                } else {
                    requestPermissions();
                }
                break;
        }
    }

    /**
     * 判断是否所有的权限都已经授予了
     *
     * @return true有所有权限
     */
    public boolean isAllRequestedPermissionGranted() {
        // Below API 23 permissions are granted at install, so this returns true without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mLog.d("The api level of system is lower than 23, so run app logic directly.");

        } else {
            // Returns false at the first missing permission; an empty list gives true.
            for (PermissionBean bean : mPermissionBeans) {
                if (ContextCompat.checkSelfPermission(mActivity, bean.permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean openApplicationSettings(int code) {
        try {
            // The package URI makes the settings app open this app's own details page.
            String pkg = "package:" + mActivity.getPackageName();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(pkg));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The return from settings goes to the activity's onActivityResult, which must pass
            // code 99 on to this class.
            mActivity.startActivityForResult(intent, code);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        // False means the settings page could not be started; the exception has already been
        // logged.
        return false;
    }

    /**
     * Returns the explanation of the first bean with this permission string, or null if none
     * matches.
     */
    private String findPermissionExplain(String permission) {
        if (mPermissionBeans != null) {
            for (PermissionBean bean : mPermissionBeans) {
                if (bean != null && bean.permission != null && bean.permission.equals(permission)) {
                    return bean.explain;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as findPermissionExplain, but returns the group name used in the settings dialog
     * text.
     */
    private String findPermissionName(String permission) {
        if (mPermissionBeans != null) {
            for (PermissionBean bean : mPermissionBeans) {
                if (bean != null && bean.permission != null && bean.permission.equals(permission)) {
                    return bean.name;
                }
            }
        }
        return null;
    }

}
