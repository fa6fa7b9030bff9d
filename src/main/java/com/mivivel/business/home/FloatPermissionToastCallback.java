/*
 * Handles the result of a permission request made for a HomeFragment. On success it stores the
 * float-window setting as on, then adds the float window using the fragment's context. On failure
 * it checks the float permission directly: if it is held, a toast appears only when other
 * permissions remain in the list; if not, a toast asks for the float permission.
 */
package com.mivivel.business.home;

import android.Manifest;

import com.mivivel.R;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.util.List;

class FloatPermissionToastCallback implements PermissionUtil.RequestPermission {
    final HomeFragment fragment;

    FloatPermissionToastCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestPermissionSuccess() {
        PreferencesUtil.setFloatWindowStatus(true);
        FloatService.getInstance().addFloatWindow(fragment.getContext());
    }

    @Override
    public void onRequestPermissionFailure(List<String> permissions) {
        if (PermissionUtil.isGrantedFloatPermission()) {
            if (permissions.size() > 0) {
                ToastUtil.show(R.string.mine_more_about_us);
            }
        } else {
            ToastUtil.show(R.string.mine_float_window_request_permission);
        }
    }

    @Override
    public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
        if (PermissionUtil.isGrantedFloatPermission()) {
            // Removes every SYSTEM_ALERT_WINDOW entry from the caller's list in place; i-- keeps
            // the index on the element that shifted down, so for [SAW, SAW] both are removed.
            for (int i = 0; i < permissions.size(); i++) {
                if (permissions.get(i).equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    permissions.remove(i);
                    i--;
                }
            }
            if (permissions.size() > 0) {
                ToastUtil.show(R.string.toast_has_app_tips);
            }
        } else {
            ToastUtil.show(R.string.mine_float_window_request_permission);
        }
    }
}
