/*
 * Stand-in for the phone's Honor ID app: the real sign-in service is not served. This holds the
 * user's state; the example and tests use it to set the user and answer the sign-in screen.
 */
package com.hihonor.cloudservice.support.account;

import android.content.Intent;

import com.hihonor.cloudservice.support.account.result.SignInAccountInfo;

import java.util.UUID;

public class HonorIdApp {
    /** Action of the sign-in screen's Intent. */
    public static final String ACTION_SIGN_IN = "honorid.action.SIGN_IN";
    public static final String EXTRA_CODE = "honorid.extra.CODE";
    public static final String EXTRA_OPEN_ID = "honorid.extra.OPEN_ID";
    /** Silent sign-in needs the user to sign in on the screen first. */
    public static final int STATUS_SIGN_IN_REQUIRED = 31;
    /** The user declined or left the sign-in screen. */
    public static final int STATUS_CANCELLED = 1;
    public static final String DEFAULT_OPEN_ID = "honor-user";

    /** The phone's Honor ID user. */
    public static String openId = DEFAULT_OPEN_ID;
    static boolean signedIn = false;

    /** Plays the user on the sign-in screen and returns the screen's result Intent. */
    public static Intent answerSignIn(Intent signInIntent, boolean accept) {
        Intent result = new Intent();
        if (accept) {
            signedIn = true;
            SignInAccountInfo account = newAccount();
            result.putExtra(EXTRA_CODE, account.getAuthorizationCode());
            result.putExtra(EXTRA_OPEN_ID, account.openId);
        }
        return result;
    }

    public static void reset() {
        openId = DEFAULT_OPEN_ID;
        signedIn = false;
    }

    /** An account for the user with a fresh authorization code. */
    static SignInAccountInfo newAccount() {
        return new SignInAccountInfo(UUID.randomUUID().toString(), openId);
    }
}
