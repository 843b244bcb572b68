/*
 * Stand-in for the Honor ID sign-in service, backed by HonorIdApp's user state.
 */
package com.hihonor.cloudservice.support.account;

import android.content.Intent;

import com.hihonor.cloudservice.common.ApiException;
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo;
import com.hihonor.cloudservice.tasks.Task;

public class HonorIdSignInClient {
    HonorIdSignInClient() {
    }

    /**
     * Answers at once from HonorIdApp.signedIn, while the real client asks the phone's Honor ID
     * service.
     */
    public Task<SignInAccountInfo> silentSignIn() {
        if (!HonorIdApp.signedIn) {
            return Task.forException(
                    new ApiException(HonorIdApp.STATUS_SIGN_IN_REQUIRED, "sign in required"));
        }
        return Task.forResult(HonorIdApp.newAccount());
    }

    public Intent getSignInIntent() {
        return new Intent(HonorIdApp.ACTION_SIGN_IN);
    }

    public Task<Void> cancelAuthorization() {
        HonorIdApp.signedIn = false;
        return Task.forResult(null);
    }
}
