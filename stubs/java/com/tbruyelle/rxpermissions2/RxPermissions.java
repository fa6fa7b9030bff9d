/* Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), not served on Maven Central: only the members this app calls. */
package com.tbruyelle.rxpermissions2;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Answers permission questions the way Android does: a runtime permission through
 * ContextCompat.checkSelfPermission, the overlay permission (SYSTEM_ALERT_WINDOW) through
 * Settings.canDrawOverlays. requestEach shows no system dialog: it reports, for each name, the
 * grant state the system holds when the Observable is subscribed to.
 */
public class RxPermissions {

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    /** The fragment's activity is looked up at each call, so the fragment may attach later. */
    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity activity() {
        return activity != null ? activity : fragment.requireActivity();
    }

    public boolean isGranted(String permission) {
        Activity host = activity();
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // Before Android 6 the overlay permission is granted at install time.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(host);
        }
        return ContextCompat.checkSelfPermission(host, permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Emits one Permission per name, in order, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                List<Permission> answers = new ArrayList<>();
                for (String name : permissions) {
                    boolean granted = isGranted(name);
                    boolean rationale = !granted
                            && !Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name)
                            && ActivityCompat.shouldShowRequestPermissionRationale(activity(), name);
                    answers.add(new Permission(name, granted, rationale));
                }
                return Observable.fromIterable(answers);
            }
        });
    }
}
