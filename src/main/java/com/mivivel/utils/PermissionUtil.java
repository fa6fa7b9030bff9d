/*
 * Checks runtime permissions and requests them through RxPermissions, reporting the outcome
 * through the RequestPermission callbacks. requestPermission is the core path: it drops
 * permissions already granted, asks for the rest, and sorts denials into "may ask again" and
 * "never ask again" lists. The named helpers pass fixed permission sets to it. Overlay permission
 * is checked through Settings.canDrawOverlays on Android M and up, and through MIUIUtil app ops on
 * older MIUI or EMUI devices. requestFloatWindow chains an AndPermission overlay request before
 * the record-and-storage request.
 */
package com.mivivel.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.mivivel.MainApplication;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import timber.log.Timber;

/**
 * 权限帮助类
 */
public class PermissionUtil {

    /**
     * Tag used for the Timber debug lines written when a request result arrives.
     */
    public static final String TAG = "Permission";

    /**
     * Static helpers only; the constructor throws so no instance can be made.
     */
    private PermissionUtil() {
        throw new IllegalStateException("you can't instantiate me!");
    }

    /**
     * Register request permission callback
     */
    public interface RequestPermission {
        /**
         * Callback on request permission success
         */
        void onRequestPermissionSuccess();

        /**
         * Callback on request permission failure
         *
         * @param permissions permission list
         */
        void onRequestPermissionFailure(List<String> permissions);

        /**
         * Callback on request permission failure with ask never again
         *
         * @param permissions permission list
         */
        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }


    /**
     * 去请求授权
     */
    public static void requestPermission(final RequestPermission requestPermission,
                                          final RxPermissions rxPermissions,
                                          final RxErrorHandler errorHandler,
                                          final String... permissions) {
        // A null or empty permission list returns at once and calls no callback.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        final List<String> permissionsList = new ArrayList<>();
        //找出权限列表中没授权的添加进列表
        String tempPermission;
        // Only permissions not yet granted go into the request.
        for (String permission : permissions) {
            tempPermission = permission;
            if (!rxPermissions.isGranted(permission)) {
                permissionsList.add(tempPermission);
            }
        }
        // When everything is already granted, success is reported synchronously and no dialog is
        // shown.
        if (permissionsList.isEmpty()) {//如果请求的权限都已授权
            requestPermission.onRequestPermissionSuccess();
        } else {//弹出授权对话框
            // requestEach emits one Permission result per requested name. buffer collects them
            // into lists of up to permissions.length items, so onNext sees the results together.
            rxPermissions
                .requestEach(permissionsList.toArray(new String[permissionsList.size()]))
                .buffer(permissions.length)
                .subscribe(new ErrorHandleSubscriber<List<Permission>>(errorHandler) {
                    @Override
                    public void onNext(List<Permission> permissions) {
                        List<String> shouldShowRequestPermissionRationaleList = new
                            ArrayList<>();//正在拒绝
                        List<String> doNotShowRequestPermissionRationaleList = new
                            ArrayList<>();//永久拒绝
                        // Granted results are ignored. A denial whose rationale flag is set can
                        // still be asked again, and one without it is treated as "never ask
                        // again".
                        for (Permission permission : permissions) {
                            if (!permission.granted) {
                                if (permission.shouldShowRequestPermissionRationale) {
                                    shouldShowRequestPermissionRationaleList.add(permission.name);
                                } else {
                                    doNotShowRequestPermissionRationaleList.add(permission.name);
                                }
                            }
                        }
                        // Both failure callbacks can fire for the same request. For example,
                        // CAMERA denied with rationale and storage denied permanently gives
                        // onRequestPermissionFailure([CAMERA]) and then
                        // onRequestPermissionFailureWithAskNeverAgain([WRITE_EXTERNAL_STORAGE]).
                        if (shouldShowRequestPermissionRationaleList.size() > 0) {
                            Timber.tag(TAG).d("Request permissions failure");
                            requestPermission.onRequestPermissionFailure(shouldShowRequestPermissionRationaleList);//拒绝权限的权限
                        }
                        if (doNotShowRequestPermissionRationaleList.size() > 0) {
                            Timber.tag(TAG).d("Request permissions failure with ask never again");
                            requestPermission.onRequestPermissionFailureWithAskNeverAgain
                                (doNotShowRequestPermissionRationaleList);//用户勾选不再请求的权限
                        }
                        // Success is reported only when no result in the list was denied.
                        if (shouldShowRequestPermissionRationaleList.size() == 0 &&
                            doNotShowRequestPermissionRationaleList.size() == 0) {
                            Timber.tag(TAG).d("Request permissions success");
                            requestPermission.onRequestPermissionSuccess();//权限请求成功
                        }
                    }
                });
        }

    }

    /**
     * launch camera need permission
     * WRITE_EXTERNAL_STORAGE/CAMERA
     *
     * @param listener      callback listener {@link RequestPermission#onRequestPermissionSuccess()}
     * @param rxPermissions {@link RxPermissions}
     * @param errorHandler  {@link RxErrorHandler}
     */
    public static void launchCamera(final RequestPermission listener,
                                    final RxPermissions rxPermissions,
                                    RxErrorHandler errorHandler) {
        // Requests storage write and camera together, so one dialog sequence covers both.
        requestPermission(listener, rxPermissions, errorHandler,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }


    public static void externalStorage(final RequestPermission listener,
                                       final RxPermissions rxPermissions,
                                       RxErrorHandler errorHandler) {
        // Requests only WRITE_EXTERNAL_STORAGE.
        requestPermission(listener, rxPermissions, errorHandler,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public static void sendSms(final RequestPermission listener, final RxPermissions rxPermissions,
                               RxErrorHandler errorHandler) {
        // Requests only SEND_SMS.
        requestPermission(listener, rxPermissions, errorHandler, Manifest.permission.SEND_SMS);
    }

    public static void callPhone(final RequestPermission listener, final RxPermissions rxPermissions,
                                 RxErrorHandler errorHandler) {
        // Requests only CALL_PHONE.
        requestPermission(listener, rxPermissions, errorHandler, Manifest.permission.CALL_PHONE);

    }

    public static void readPhoneState(final RequestPermission listener,
                                      final RxPermissions rxPermissions,
                                      RxErrorHandler errorHandler) {
        // Requests only READ_PHONE_STATE.
        requestPermission(listener, rxPermissions, errorHandler,
            Manifest.permission.READ_PHONE_STATE);

    }


    /**
     * 录音授权和存储授权
     */
    public static boolean isGrantedExternalStorage(final RxPermissions rxPermissions) {
        // True only when both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are granted; isGrantedRecord
        // performs the same check.
        if (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) && rxPermissions.isGranted
            (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 录音授权和存储授权
     */
    public static boolean isGrantedRecord(final RxPermissions rxPermissions) {
        // Same two-permission check as isGrantedExternalStorage.
        if (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) && rxPermissions.isGranted
            (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 系统是否有弹窗权限
     */
    public static boolean isHasFloatWindowPermission(Context context,boolean bool) {

        // On M and up the system overlay setting decides. Below M, MIUI V5 to V8 and EMUI devices
        // use the app-op check, and any other device returns the bool argument unchanged. For
        // example, API 22 on another ROM with bool false gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bool = Settings.canDrawOverlays(context);
        } else if (MIUIUtil.isMIUIV5orV6orV7orV8() || SystemUtil.isEMUI()) {
            bool = MIUIUtil.isFloatWindowOpAllowed(context);
        }
        return bool;
    }


    /**
     * 在上面录音和存储的基础上加入是否有弹窗权限
     */
    public static boolean isGrantedFloatWindow(final RxPermissions rxPermissions) {
        // Overlay permission is checked only when both record and storage are granted, because of
        // the short-circuit && below.
        boolean isGrantedExternalStorage = false;
        if (rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) && rxPermissions.isGranted
            (Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isGrantedExternalStorage = true;
        }

        // Passes false as the default, so an older non-MIUI, non-EMUI device is always reported as
        // lacking overlay permission.
        return isGrantedExternalStorage && isHasFloatWindowPermission(MainApplication
            .getInstance().getBaseContext(),false);
    }

    public static void requestFloatWindow(final RequestPermission listener,
                                          final RxPermissions rxPermissions,
                                          RxErrorHandler errorHandler) {
        // Asks for overlay permission first; only after it is granted are record audio and storage
        // requested through requestPermission.
        AndPermission.with(MainApplication.getInstance().getBaseContext())
            .overlay()
            .onGranted(v -> {
                requestPermission(listener, rxPermissions, errorHandler,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            })
            .onDenied(v -> {
                // A denied overlay passes null rather than a list, so listeners must accept a null
                // permissions argument.
                listener.onRequestPermissionFailure(null);

            })
            .start();
    }

    /**
     * 跟之前的权限不同，单独写一个方法来处理弹框权限
     */
    public static boolean isGrantedFloatPermission() {
        // Uses the application context and a false default, as in isGrantedFloatWindow.
        return isHasFloatWindowPermission(MainApplication.getInstance().getBaseContext(),false);
    }


}
