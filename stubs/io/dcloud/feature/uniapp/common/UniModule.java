/*
 * Stand-in for the uni-app host's module base class: the uni-app runtime that loads this plug-in
 * is not served. The host sets both instances to the page's SDK instance and forwards the
 * Activity's results and lifecycle to the overriding methods.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }
}
