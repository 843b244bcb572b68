/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.result.HealthKitAuthResult;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.HashSet;
import java.util.Set;

public class SettingController {
    /** The intent for the authorization screen; it carries the requested scopes. */
    public Intent requestAuthorizationIntent(String[] scopes, boolean healthAppAuth) {
        Intent intent = new Intent(HuaweiHealthApp.ACTION_AUTHORIZE);
        intent.putExtra(HuaweiHealthApp.EXTRA_SCOPES, scopes);
        return intent;
    }

    /** Reads the result intent made by HuaweiHealthApp.answerAuthorization. */
    public HealthKitAuthResult parseHealthKitAuthResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        int errorCode = data.getIntExtra(HuaweiHealthApp.EXTRA_ERROR_CODE, 0);
        String[] granted = data.getStringArrayExtra(HuaweiHealthApp.EXTRA_SCOPES);
        Set<Scope> scopes = null;
        if (granted != null) {
            scopes = new HashSet<Scope>();
            for (String uri : granted) {
                scopes.add(new Scope(uri));
            }
        }
        return new HealthKitAuthResult(errorCode, scopes);
    }

    public Task<Boolean> getHealthAppAuthorization() {
        return Task.succeeded(HuaweiHealthApp.authorized);
    }
}
