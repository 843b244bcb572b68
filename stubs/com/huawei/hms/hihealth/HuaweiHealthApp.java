/*
 * Stand-in for Huawei Health Kit: the phone's health app and its services are not served.
 */
package com.huawei.hms.hihealth;

import android.content.Intent;

import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The phone's health app, kept in memory: the hook for the example and the tests. */
public class HuaweiHealthApp {
    /** Error code in the result intent when the user declines. */
    public static final int ERROR_AUTH_DECLINED = 1;

    public static final String ACTION_AUTHORIZE = "com.huawei.hms.hihealth.AUTHORIZE";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_ERROR_CODE = "errorCode";

    static final List<SamplePoint> deltas = new ArrayList<SamplePoint>();
    static boolean authorized;
    static final Set<Scope> grantedScopes = new HashSet<Scope>();
    static final Deque<String> readFailures = new ArrayDeque<String>();

    public static void addStepDelta(long startMillis, long endMillis, int steps) {
        deltas.add(new SamplePoint(DataType.DT_CONTINUOUS_STEPS_DELTA, startMillis, endMillis, steps));
    }

    /** Plays the user on the authorization screen; returns the result intent. */
    public static Intent answerAuthorization(Intent authIntent, boolean accept) {
        Intent result = new Intent();
        if (accept) {
            String[] scopes = authIntent.getStringArrayExtra(EXTRA_SCOPES);
            authorized = true;
            for (String uri : scopes) {
                grantedScopes.add(new Scope(uri));
            }
            result.putExtra(EXTRA_SCOPES, scopes);
        } else {
            result.putExtra(EXTRA_ERROR_CODE, ERROR_AUTH_DECLINED);
        }
        return result;
    }

    /** The next readDailySummation not already set to fail fails with this message. */
    public static void failNextRead(String message) {
        readFailures.add(message);
    }

    public static void reset() {
        deltas.clear();
        authorized = false;
        grantedScopes.clear();
        readFailures.clear();
    }
}
