/*
 * Stand-in for the Honor ID signed-in account: the authorization code and the user's openId.
 */
package com.hihonor.cloudservice.support.account.result;

public class SignInAccountInfo {
    public String openId;
    private final String authorizationCode;

    public SignInAccountInfo(String authorizationCode, String openId) {
        this.authorizationCode = authorizationCode;
        this.openId = openId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
