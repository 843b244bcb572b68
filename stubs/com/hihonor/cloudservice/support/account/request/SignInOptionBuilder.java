/*
 * Stand-in for the Honor ID sign-in options builder: starts from given options and replaces the
 * client id and scopes.
 */
package com.hihonor.cloudservice.support.account.request;

import com.hihonor.cloudservice.support.api.entity.auth.Scope;

import java.util.List;

public class SignInOptionBuilder {
    private String clientId;
    private List<Scope> scopeList;

    public SignInOptionBuilder(SignInOptions options) {
        this.clientId = options.clientId;
        this.scopeList = options.scopeList;
    }

    public SignInOptionBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public SignInOptionBuilder setScopeList(List<Scope> scopeList) {
        this.scopeList = scopeList;
        return this;
    }

    public SignInOptions createParams() {
        return new SignInOptions(clientId, scopeList);
    }
}
