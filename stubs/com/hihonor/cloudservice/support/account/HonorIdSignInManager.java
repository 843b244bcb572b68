/*
 * Stand-in for the Honor ID sign-in entry point: hands out the service and reads the sign-in
 * screen's result.
 */
package com.hihonor.cloudservice.support.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hihonor.cloudservice.common.ApiException;
import com.hihonor.cloudservice.support.account.request.SignInOptions;
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo;
import com.hihonor.cloudservice.tasks.Task;

public class HonorIdSignInManager {
    /**
     * Ignores the context and the options, while the real Honor ID SDK builds its client from
     * them, with their client id and scopes.
     */
    public static HonorIdSignInClient getService(Context context, SignInOptions options) {
        return new HonorIdSignInClient();
    }

    public static Task<SignInAccountInfo> parseAuthResultFromIntent(int resultCode, Intent data) {
        String code = data == null ? null : data.getStringExtra(HonorIdApp.EXTRA_CODE);
        if (resultCode != Activity.RESULT_OK || code == null) {
            return Task.forException(
                    new ApiException(HonorIdApp.STATUS_CANCELLED, "sign-in cancelled"));
        }
        return Task.forResult(
                new SignInAccountInfo(code, data.getStringExtra(HonorIdApp.EXTRA_OPEN_ID)));
    }
}
