/*
 * Stand-in for the Honor ID sign-in options: the client id and scopes a sign-in asks for.
 */
package com.hihonor.cloudservice.support.account.request;

import com.hihonor.cloudservice.support.api.entity.auth.Scope;

import java.util.Collections;
import java.util.List;

public class SignInOptions {
    public static final SignInOptions DEFAULT_AUTH_REQUEST_PARAM =
            new SignInOptions(null, Collections.<Scope>emptyList());

    public final String clientId;
    public final List<Scope> scopeList;

    SignInOptions(String clientId, List<Scope> scopeList) {
        this.clientId = clientId;
        this.scopeList = scopeList;
    }
}
