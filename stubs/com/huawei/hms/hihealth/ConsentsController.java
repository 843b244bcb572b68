/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth;

import com.huawei.hmf.tasks.Task;

public class ConsentsController {
    /** Withdraws the authorization and the granted scopes. */
    public Task<Void> cancelAuthorization(boolean deleteData) {
        HuaweiHealthApp.authorized = false;
        HuaweiHealthApp.grantedScopes.clear();
        return Task.succeeded(null);
    }
}
