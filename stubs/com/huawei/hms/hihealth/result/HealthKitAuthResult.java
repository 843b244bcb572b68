/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth.result;

import com.huawei.hms.support.api.entity.auth.Scope;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/** The outcome of the authorization screen; error code 0 means success. */
public class HealthKitAuthResult {
    private final int errorCode;
    private final AuthAccount authAccount;

    public HealthKitAuthResult(int errorCode, Set<Scope> authorizedScopes) {
        this.errorCode = errorCode;
        this.authAccount = authorizedScopes == null ? null : new AuthAccount(authorizedScopes);
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public AuthAccount getAuthAccount() {
        return authAccount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("errorCode", errorCode).toString();
    }

    /** The authorized account: the scopes the user granted. */
    public static class AuthAccount {
        private final Set<Scope> authorizedScopes;

        AuthAccount(Set<Scope> authorizedScopes) {
            this.authorizedScopes = authorizedScopes;
        }

        public Set<Scope> getAuthorizedScopes() {
            return authorizedScopes;
        }
    }
}
