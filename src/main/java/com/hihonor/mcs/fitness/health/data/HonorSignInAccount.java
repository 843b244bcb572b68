package com.hihonor.mcs.fitness.health.data;

/**
 * The signed-in account whose data a call reads or writes: the app's id, the user's openId and
 * the access token traded for the user's authorization code.
 */
public class HonorSignInAccount {
    private final String appId;
    private final String userId;
    private final String accessToken;

    public HonorSignInAccount(String appId, String userId, String accessToken) {
        this.appId = appId;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
