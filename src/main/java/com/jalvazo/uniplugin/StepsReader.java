/*
 * Abstract base for step readers: a shared runtime-permission helper plus empty hooks that
 * subclasses override. permission stores the array in the permissions field before
 * findDeniedPermissions reads it, so the field must be set first. Requests use code 1, the code
 * StepModule.onRequestPermissionsResult answers. The hook methods do nothing here and never invoke
 * the callback unless a subclass overrides them.
 */
package com.jalvazo.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class StepsReader {
    /**
     * Starts empty and is replaced on each permission call.
     */
    public String[] permissions = {
    };


    /**
     * 找出拒绝的权限
     *
     * @param context
     * @return
     */
    private List<String> findDeniedPermissions(Context context) {
        List<String> deniedPermission = new ArrayList<>();
        // Below target SDK 23 the list stays empty, so nothing is requested.
        if (context.getApplicationInfo().targetSdkVersion >= 23) {
            Log.d("StepsReader", "findDeniedPermissions permissions.length = " + permissions.length);
            for (String permission : permissions) {
                try {
                    int result = context.checkSelfPermission(permission);
                    // Found by reflection on the context's runtime class. For a context without
                    // this method, getMethod throws, the catch block logs it and the permission is
                    // skipped even when not granted.
                    Method shouldShowRequestPermissionRationaleMethod = context.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
                    if (result != PackageManager.PERMISSION_GRANTED || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(context, permission)) {
                        deniedPermission.add(permission);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return deniedPermission;
    }


    /**
     * 请求权限
     *
     * @param context
     */
    public int permission(Context context, String[] permissions) {
        // Must precede findDeniedPermissions, which iterates this field.
        this.permissions = permissions;
        if (context.getApplicationInfo().targetSdkVersion >= 23) {
            List<String> deniedPermissions = findDeniedPermissions(context);
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                String[] array = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                // Requires an Activity context; the result arrives asynchronously in that
                // Activity's onRequestPermissionsResult with code 1.
                ActivityCompat.requestPermissions((Activity) context, array, 1);
            }
        }
        // Returns 0 whether or not a request was launched.
        return 0;
    }

    public void getAuthorizationCode(Activity activity, UniJSCallback callback) {
    }

    public void authBackCall(int requestCode, int resultCode, Intent data) {
    }

    public void getHealthAppAuthorization(Activity activity, UniJSCallback callback) {
    }

    public void cancelAuth(Activity activity, UniJSCallback callback) {
    }

    public void getSteps(long startTime, long endTime, Activity context, UniJSCallback callback) {
    }
}
