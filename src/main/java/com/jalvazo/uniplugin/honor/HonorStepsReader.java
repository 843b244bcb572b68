/*
 * Signs the user in to a Honor ID with the step-read scope and reads step samples from Honor
 * Health Kit. getSignInAccountInfo first tries a silent sign-in. When that fails with certain
 * status codes, it opens the interactive sign-in screen, and the host must pass that screen's
 * result to setUserInfo. Both paths store the account in signInAccountInfoHonor, which isLogin
 * checks and getSteps reads. getSteps trades the account's authorization code for an access token
 * through getAccessToken and HttpUtils, then runs the Health Kit query with that token and hands
 * DailyStep items to a StepsCallback.
 */
package com.jalvazo.uniplugin.honor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.jalvazo.uniplugin.StepsReader;
import com.jalvazo.uniplugin.model.DailyStep;
import com.hihonor.cloudservice.common.ApiException;
import com.hihonor.cloudservice.support.account.HonorIdSignInManager;
import com.hihonor.cloudservice.support.account.request.SignInOptionBuilder;
import com.hihonor.cloudservice.support.account.request.SignInOptions;
import com.hihonor.cloudservice.support.account.result.SignInAccountInfo;
import com.hihonor.cloudservice.support.api.entity.auth.Scope;
import com.hihonor.cloudservice.tasks.OnFailureListener;
import com.hihonor.cloudservice.tasks.OnSuccessListener;
import com.hihonor.cloudservice.tasks.Task;
import com.hihonor.mcs.fitness.health.HealthKit;
import com.hihonor.mcs.fitness.health.data.HonorSignInAccount;
import com.hihonor.mcs.fitness.health.data.SampleData;
import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.exception.HealthKitException;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HonorStepsReader extends StepsReader {
    /**
     * Used as the client id of every sign-in option built here and as the app id of the
     * HonorSignInAccount in getSteps, so both sides name the same app.
     */
    public static final String APP_ID = "YOUR_HONOR_APP_ID";
    private static final String TAG = "HonorStepsReader";
    /** The setting that points at the code2token server; its default is the backend's URL. */
    public static final String CODE2TOKEN_URL_PROPERTY = "honor.code2token.url";
    private final ContentResolver resolver;

    /**
     * Null until a silent sign-in succeeds or setUserInfo parses a successful result. isLogin
     * treats any non-null value as signed in, and getSteps reads its authorization code and
     * openId. It is written only from sign-in callbacks, and cancelAuth leaves it as it is.
     */
    SignInAccountInfo signInAccountInfoHonor = null;
    public HonorStepsReader(ContentResolver resolver) {
        Log.e(TAG, "HonorStepsReader: " );
        this.resolver = resolver;
    }

    /**
     * The JS callback is invoked only on the silent sign-in success path, with code 1 when isAuth
     * is true and 0 otherwise. When the interactive screen is opened instead, the account arrives
     * later through setUserInfo and this callback is not called.
     */
    public void getSignInAccountInfo(Context context,UniJSCallback callback, boolean isAuth) {
        List<Scope> scopeList = new ArrayList<>();
        // cancelAuth and jumpAuthorization build the same single step.read scope, so all three
        // requests name the same permission.
        scopeList.add(new Scope("https://www.hihonor.com/healthkit/step.read"));
        SignInOptionBuilder builder = new SignInOptionBuilder(SignInOptions.DEFAULT_AUTH_REQUEST_PARAM).setClientId(APP_ID).setScopeList(scopeList);
        SignInOptions options = builder.createParams();
        HonorIdSignInManager.getService(context, options).silentSignIn()
                .addOnSuccessListener(new OnSuccessListener<SignInAccountInfo>() {
                    @Override
                    public void onSuccess(SignInAccountInfo signInAccountInfo) {
                        signInAccountInfoHonor = signInAccountInfo;
                        JSONObject callbackJson = new JSONObject();
                        callbackJson.put("code", isAuth ? 1 : 0);
                        callbackJson.put("statusTxt", "已授权");
                        callback.invoke(callbackJson);
                        Log.e(TAG, "onSuccess: ");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ApiException apiException = (ApiException) e;
                        // Status 55 or 31 sends the user to the interactive sign-in screen, and
                        // any other status is only logged. Here context must be an Activity, since
                        // jumpAuthorization casts it.
                        if (apiException.getStatusCode() == 55 || apiException.getStatusCode() == 31) {
                            // 无法静默登录，需要用户手动登录
                            jumpAuthorization(context);
                        } else {
                            Log.e(TAG, "error : " + apiException.getMessage());
                        }
                    }
                });
        Log.e(TAG, "requestPermissions: 3");

    }


    public void requestPermissions(Context context, UniJSCallback callback) {
        // Passes isAuth as false, so a successful silent sign-in reports code 0 to the caller.
        getSignInAccountInfo(context,callback,false);
    }

    public void cancelAuth(Context context, UniJSCallback callback) {
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope("https://www.hihonor.com/healthkit/step.read"));
        SignInOptions options = new SignInOptionBuilder(SignInOptions.DEFAULT_AUTH_REQUEST_PARAM).setClientId(APP_ID).setScopeList(scopeList).createParams();
        Log.e(TAG, "cancelAuth: " );
        // Nothing here resets signInAccountInfoHonor, so isLogin keeps returning 1 after this
        // call.
        HonorIdSignInManager.getService(context,options).cancelAuthorization();
    }

    public void jumpAuthorization(Context context) {
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(new Scope("https://www.hihonor.com/healthkit/step.read"));
        SignInOptionBuilder builder = new SignInOptionBuilder(SignInOptions.DEFAULT_AUTH_REQUEST_PARAM).setClientId(APP_ID).setScopeList(scopeList);
        SignInOptions options = builder.createParams();
        Intent intent = HonorIdSignInManager.getService(context, options).getSignInIntent();
        // The cast requires context to be an Activity. The screen's result comes back to that
        // Activity's onActivityResult under request code 1001, which setUserInfo matches.
        Activity activity = (Activity) context;
        ActivityCompat.startActivityForResult(activity, intent, 1001, null);
    }

    public void setUserInfo(int requestCode, int resultCode, Intent data) {
        Task<SignInAccountInfo> accountInfoTask = null;
        // Other request codes are ignored, so the host can pass every activity result here. On
        // failure any earlier account is kept, and details are logged only for an ApiException.
        if(1001==requestCode){
            accountInfoTask = HonorIdSignInManager.parseAuthResultFromIntent(resultCode, data);
            if (accountInfoTask.isSuccessful()) {
                signInAccountInfoHonor = accountInfoTask.getResult();
            } else {
                Exception e = accountInfoTask.getException();
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    Log.e(TAG, "errCode : " + apiException.getStatusCode() + " , errMsg = " + apiException.getMessage());
                }
            }

        }
    }

    public int isLogin() {
        // Returns 1 when an account is stored and 0 otherwise. Nothing here checks whether that
        // account's grant is still valid.
        int isAuth = 0;
        if(signInAccountInfoHonor!=null){
            isAuth = 1;
        }
        return isAuth;
    }

    /**
     * Posts the authorization code as the form field named code and reports either the token or an
     * IOException through callback. The callbacks run on the OkHttp thread that delivered the
     * response, so getSteps continues on that thread.
     */
    private void getAccessToken(String code, HttpUtils.HttpResponseCallback callback) {
        try {
            Map<String,String> params = new HashMap<>();
            params.put("code",code);
            Log.e(TAG, "getAccessToken: params:"+params.keySet() );
            // A system property, when set, replaces the default server address. doPostFormData
            // returns at once, and the outcome arrives in the anonymous callback.
            HttpUtils.doPostFormData(System.getProperty(CODE2TOKEN_URL_PROPERTY, "https://api.health-sync.example/honor/health/code2token"),params,new HttpUtils.HttpResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // Only status 1 counts as success, and then data.access_token is passed on.
                    // Any other status, for example 0, becomes an IOException with a fixed
                    // message, and the full response is logged.
                    int status = jsonObject.getInteger("status");
                    if(status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String accessToken = data.getString("access_token");
                        Log.e(TAG, "getAccessToken: accessToken received" );
                        callback.onSuccess(accessToken);
                    }else{
                        Log.e(TAG, "getAccessToken: error:"+result );
                        callback.onError(new IOException("获取access_token失败"));
                    }
                }

                @Override
                public void onError(IOException e) {
                    callback.onError(e);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "getAccessToken: "+e.getMessage() );
           callback.onError(e);
        }
    }
    /**
     * Reports an error when not signed in. Otherwise it fetches a token, then queries step samples
     * between startTime and endTime, at most 100 records sorted per the order flag. Only the
     * returned list is read, and an empty list is reported as such; query failures and token
     * failures go to onError.
     */
    public void getSteps(long startTime, long endTime,Context context, StepsCallback callback) {
        // Checked before any network call, so a missing account fails at once with an IOException.
        if(isLogin() == 0) {
            Log.e(TAG, "请先登录");
            callback.onError(new IOException("请先登录"));
            return;
        }
        /* 指定查询时间范围 */
        QueryRequest request = new QueryRequest(204, startTime, endTime); // 204为步数数据类型ID
        /* 设置结果集排序顺序 */
        request.setOrderBy(QueryRequest.ORDER_ASCENDING);
        /* 设置查询结果单页数据量 */
        request.setPageSize(100);
        Log.e(TAG, "getSteps: signInAccountInfoHonor1:"+signInAccountInfoHonor );
        // Every call requests a fresh token from the same stored authorization code. The request
        // built above is captured and reused inside the callback.
        getAccessToken(signInAccountInfoHonor.getAuthorizationCode(), new HttpUtils.HttpResponseCallback() {
            @Override
            public void onSuccess(String result) {
                //获取access_token
                String accessToken = result;
                Log.e(TAG, "getSteps: accessToken onSuccess" );
                /* 指定授权账号 */
                HonorSignInAccount account = new HonorSignInAccount(APP_ID, signInAccountInfoHonor.openId, accessToken);
                //执行查询
                HealthKit.getDataStoreClient(context)
                        .querySampleData(account, request)
                        .addOnSuccessListener(queryResponse -> {
                            List<SampleData> dataList = queryResponse.getDataList();
                            if (dataList != null) {
                                LinkedList<DailyStep> steps = new LinkedList<>();
                                /* 获取结果集方法 */
                                for (SampleData data : dataList) {   // 返回数据结果
                                    DailyStep item = new DailyStep();
                                    item.timestamp = data.getStartTime();
                                    item.step = data.getInteger("steps");
                                    steps.add(item);
                                }
                                callback.onSuccess(steps);
                            }
                        })
                        .addOnFailureListener(e -> {

                            /* 查询失败回调 */
                            HealthKitException exception = (HealthKitException) e;
                            int errorCode = exception.getErrorCode();
                            String errorMessage = e.getMessage();
                            Log.e(TAG, "errorCode : " + errorCode + " , errorMsg = " + errorMessage);
                            callback.onError(e);
                        });
            }

            @Override
            public void onError(IOException e) {
                // Token failures, both transport errors and a status other than 1, end here
                // without any query.
                callback.onError(e);
            }
        });

    }

}
