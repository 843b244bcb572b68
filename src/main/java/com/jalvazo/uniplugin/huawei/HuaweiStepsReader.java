/*
 * Reads step counts from Huawei Health through HMS Health Kit and answers uni-app JS callbacks
 * with JSON objects that carry a code plus statusTxt or msg and data. getAuthorizationCode opens
 * the authorization screen under request code 1002 and keeps the callback in authCallback. The
 * host must forward the activity result to authBackCall, which checks the granted scopes and
 * answers that callback. getHealthAppAuthorization checks the grant and cancelAuth revokes it.
 * getSteps reads daily step totals for a range of Shanghai dates and may retry with a narrower
 * range, while getSteps2 reads raw step deltas starting one day after startTime and logs each
 * point.
 */
package com.jalvazo.uniplugin.huawei;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.jalvazo.uniplugin.StepsReader;
import com.jalvazo.uniplugin.model.DailyStep;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.DataController;
import com.huawei.hms.hihealth.HuaweiHiHealth;
import com.huawei.hms.hihealth.SettingController;
import com.huawei.hms.hihealth.data.DataType;
import com.huawei.hms.hihealth.data.Field;
import com.huawei.hms.hihealth.data.SamplePoint;
import com.huawei.hms.hihealth.data.SampleSet;
import com.huawei.hms.hihealth.options.ReadOptions;
import com.huawei.hms.hihealth.result.HealthKitAuthResult;
import com.huawei.hms.hihealth.result.ReadReply;
import com.huawei.hms.support.api.entity.auth.Scope;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class HuaweiStepsReader extends StepsReader {
    private static final String TAG = "HuaweiStepsReader";
    private final ContentResolver resolver;
    /**
     * Built from the Activity passed to the constructor, and rebuilt from the given activity when
     * null. authBackCall relies on it already being set when a result arrives.
     */
    private SettingController mSettingController = null;
    /**
     * Must be the request code the host passes to authBackCall; any other code is ignored there.
     */
    private final int REQUEST_AUTH = 1002;

    /**
     * Holds only the most recent caller of getAuthorizationCode. It is not cleared after use, so a
     * later result with code 1002 answers the same callback again.
     */
    private UniJSCallback authCallback;

    public HuaweiStepsReader(ContentResolver resolver, Activity context) {
        Log.e(TAG, "HuaweiStepsReader: " );
        this.resolver = resolver;
        mSettingController = HuaweiHiHealth.getSettingController(context);
    }

    @Override
    public void getAuthorizationCode(Activity activity, UniJSCallback callback) {
        // Stored before the screen opens, because the answer arrives later through authBackCall
        // and not as a return value.
        this.authCallback = callback;
        if (mSettingController == null) {
            mSettingController = HuaweiHiHealth.getSettingController(activity);
        }
        // Open the HUAWEI Health app authorization screen.
        String[] scopes = new String[] { "https://www.huawei.com/healthkit/step.read", "https://www.huawei.com/healthkit/historydata.open.year"};
        // This only builds the intent; nothing counts as granted until the screen's result is
        // parsed in authBackCall.
        Intent intent = mSettingController.requestAuthorizationIntent(scopes, true);
        Log.i(TAG, "start authorization activity");

        // activity must be the one whose onActivityResult forwards to authBackCall.
        ActivityCompat.startActivityForResult(activity,intent,REQUEST_AUTH,null);
    }

    @Override
    public void authBackCall(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "authBackCall: "+requestCode );
        if (requestCode == REQUEST_AUTH) {
            // Three outcomes feed one reply. A null result gives code -1 with errorCode 0. A kit
            // success gives 0 only when the granted scopes include step.read. A kit failure gives
            // -1 with the kit's error code.
            HealthKitAuthResult result = mSettingController.parseHealthKitAuthResultFromIntent(data);
            boolean success = false;
            int errorCode = 0;
            if (result == null) {
                // The screen was dismissed: reported as not authorized.
                Log.w(TAG, "authorization fail 111");
            } else if (result.isSuccess()) {
                Log.i(TAG, "authorization success 222");
                int size = 0;
                if (result.getAuthAccount() != null && result.getAuthAccount().getAuthorizedScopes() != null) {
                    size = result.getAuthAccount().getAuthorizedScopes().size();
                    Set<Scope> resultScopes = result.getAuthAccount().getAuthorizedScopes();
                    Log.i(TAG, "authorization scope size " + size);
                    // A grant that lacks step.read still reports -1 with errorCode 0 even though
                    // the kit call succeeded. The year history scope is not checked.
                    success =  resultScopes.contains(new Scope("https://www.huawei.com/healthkit/step.read"));
                }
            } else {
                try {
                    // toJson can throw JSONException, in which case only the error code is logged;
                    // errorCode is set either way.
                    Log.e(TAG, "authorization fail, errorCode:" + result.getErrorCode() + " errorMsg:" + result.toJson());
                } catch (JSONException e) {
                    Log.e(TAG, "authorization fail, errorCode:" + result.getErrorCode());
                }
                errorCode = result.getErrorCode();
            }
            if(authCallback != null){
                JSONObject authBack = new JSONObject();
                // Success here is code 0, whereas getHealthAppAuthorization uses 1 for authorized,
                // so callers must read the codes per method.
                authBack.put("code", success ? 0 : -1);
                authBack.put("statusTxt", success ? "已授权" : "未授权");
                authBack.put("errorCode", errorCode);
                authCallback.invoke(authBack);
            }
        }
    }

    @Override
    public void getHealthAppAuthorization(Activity activity, UniJSCallback callback) {
        Log.i(TAG, "getHealthAppAuthorization ");
        HuaweiHiHealth.getSettingController(activity).getHealthAppAuthorization()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        JSONObject authBack = new JSONObject();
                        authBack.put("code", -2);
                        authBack.put("statusTxt", "授权获取失败");
                        callback.invoke(authBack);
                        Log.i("TAG", "getHealthAppAuthorization failed" + e.toString());
                    }
                }).addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean == true) {
                            // Operations to be performed upon a successful callback.
                            JSONObject authBack = new JSONObject();
                            authBack.put("code", 1);
                            authBack.put("statusTxt", "已授权");
                            callback.invoke(authBack);

                        } else {
                            JSONObject authBack = new JSONObject();
                            authBack.put("code", -1);
                            authBack.put("statusTxt", "未授权");
                            callback.invoke(authBack);
                        }
                        Log.i("TAG", "getHealthAppAuthorization is " + (aBoolean ? "success" : "failed"));
                    }
                });
    }
    //取消授权
    @Override
    public void cancelAuth(Activity activity,UniJSCallback callback) {
        if (mSettingController == null) {
            mSettingController = HuaweiHiHealth.getSettingController(activity);
        }
        // Success replies with code 0 and failure with -1, each with a msg and data set to null.
        HuaweiHiHealth.getConsentsController(activity).cancelAuthorization(true)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "cancelAuthorization success");

                        // Operations to be performed upon a successful callback.
                        Log.i(TAG, "clearUserData success");
                        JSONObject authBack = new JSONObject();
                        authBack.put("code", 0);
                        authBack.put("msg", "取消授权成功");
                        authBack.put("data" , null);
                        callback.invoke(authBack);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "cancelAuthorization exception");
                        JSONObject authBack = new JSONObject();
                        authBack.put("code", -1);
                        authBack.put("msg", "取消授权失败");
                        authBack.put("data" , null);
                        callback.invoke(authBack);
                        // Operations to be performed upon a failed callback.
                    }
                });

    }

    // 转换为 yyyyMMdd 格式的日期整数（北京时间）
    private int timestampToDateInt(long timestamp) {
        // A new formatter is made on each call and fixed to Asia/Shanghai, so the day number does
        // not depend on the device's zone. A timestamp at 23:30 UTC already falls on the next day
        // here, since Shanghai is UTC+8.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return Integer.parseInt(simpleDateFormat.format(new Date(timestamp)));
    }

    public void getSteps2(long startTime, long endTime, Activity context, UniJSCallback callback) {
        DataController dataController = HuaweiHiHealth.getDataController(context);
        // Moves startTime forward by one day, 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in
        // an int. A three-day range therefore reads only its last two days.
        long startTime2 = startTime + 1000 * 60 * 60 * 24;
        try {
            //设置查询参数
            ReadOptions readOptions =
                    new ReadOptions.Builder().read(DataType.DT_CONTINUOUS_STEPS_DELTA)
                            .setTimeRange(startTime2, endTime, TimeUnit.MILLISECONDS).build();
            //异步方式获取数据
            Task<ReadReply> readReplyTask = dataController.read(readOptions);
            // Points are only logged with their type, start, end and field values, and the
            // callback is answered with code 0 once all sets have been walked.
            readReplyTask.addOnSuccessListener(new OnSuccessListener<ReadReply>() {
                @Override
                public void onSuccess(ReadReply readReply) {
                    LinkedList<DailyStep> result  =new LinkedList<DailyStep>();
                    Log.i(TAG, "Successfully read from HMS core");// Obtain data by calling getSampleSets.
                    List<SampleSet> sampleSets = readReply.getSampleSets();
                    for (SampleSet sampleSet : sampleSets) {
                        // Log formatting here uses the device's default zone, unlike
                        // timestampToDateInt.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (SamplePoint samplePoint : sampleSet.getSamplePoints()) {
                            Log.i(TAG, "Sample point type: " + samplePoint.getDataType().getName());
                            Log.i(TAG, "Start: " + dateFormat.format(new Date(samplePoint.getStartTime(TimeUnit.MILLISECONDS))));
                            Log.i(TAG, "End: " + dateFormat.format(new Date(samplePoint.getEndTime(TimeUnit.MILLISECONDS))));
                            for (Field field : samplePoint.getDataType().getFields()) {
                                Log.i(TAG, "Field: " + field.getName() + " Value: " + samplePoint.getFieldValue(field));
                            }
                        }
                    }
                    JSONObject authBack = new JSONObject();
                    authBack.put("code", 0);
                    authBack.put("msg", "成功获取步数");
                    authBack.put("data", result);
                    callback.invoke(authBack);
                }
            });
            readReplyTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Operations to be performed upon a failed callback.
                    Log.i("DataController", "Failed to read a SampleSet from HMS core:" + e.getMessage());
                    JSONObject authBack = new JSONObject();
                    authBack.put("code", -1);
                    authBack.put("msg", "获取步数失败");
                    authBack.put("data", null);
                    callback.invoke(authBack);

                }
            });

        } catch (Exception e) {
            Log.e(TAG, "getSteps exception");
            Log.e(TAG, e.toString());
            Log.e(TAG, e.getMessage());
            JSONObject authBack = new JSONObject();
            authBack.put("code", -1);
            authBack.put("msg", "获取步数失败");
            authBack.put("data", null);
            callback.invoke(authBack);
        }
    }
    @Override
    public void getSteps(long startTime, long endTime,Activity context, UniJSCallback callback) {
        // Both ends become yyyyMMdd integers in Shanghai time. readDailySummation takes dates
        // rather than timestamps, so the time within a day is dropped.
        int start = timestampToDateInt(startTime);
        // Subtracting 1 ms treats endTime as exclusive, so an endTime exactly at Shanghai midnight
        // maps to the previous day. Seven whole days from midnight give an end six day numbers
        // after start when both fall in one month.
        int end = timestampToDateInt(endTime - 1);
        Log.i(TAG,"getSteps start:" + startTime + " " + start + " end:" + end );
        Log.i(TAG,"getSteps start:" + start + " end:" + end );
        try {
            Task<SampleSet> resultTask = HuaweiHiHealth.getDataController(context)
                    .readDailySummation(DataType.DT_CONTINUOUS_STEPS_DELTA, start, end);

            Log.i(TAG,"getSteps Task " );
            // Each attempt's success or failure branch invokes callback once, and a retry replies
            // to the same callback.
            resultTask.addOnSuccessListener(new OnSuccessListener<SampleSet>() {
                @Override
                public void onSuccess(SampleSet sampleSet) {
                    Log.i(TAG, "Successfully read daily summation from HMS core");
                    // A null set gets code -2, kept apart from the -1 used for read failures.
                    if (sampleSet != null) {
                        LinkedList<DailyStep> result  = new LinkedList<>();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                        // 获得当日的汇总步数
                        for(SamplePoint samplePoint : sampleSet.getSamplePoints()) {
                            // Only the field named steps is taken; each match adds one DailyStep
                            // stamped with the point's start in milliseconds.
                            for (Field field : samplePoint.getDataType().getFields()) {

                                if("steps".equals(field.getName())) {
                                    Log.i(TAG, "Start: " + dateFormat.format(new Date(samplePoint.getStartTime(TimeUnit.MILLISECONDS))));

                                    Log.i(TAG, "Field: " + field.getName() + " Value: " + samplePoint.getFieldValue(field));

                                    DailyStep dailyStep = new DailyStep();
                                    dailyStep.step = samplePoint.getFieldValue(field).asIntValue();
                                    dailyStep.timestamp = samplePoint.getStartTime(TimeUnit.MILLISECONDS);
                                    result.add(dailyStep);

                                }
                            }
                        }
                        // The list keeps the order of the returned points and is empty when no
                        // point has a steps field.
                        JSONObject authBack = new JSONObject();
                        authBack.put("code", 0);
                        authBack.put("msg", "成功获取步数");
                        authBack.put("data" , result);
                        callback.invoke(authBack);
                    } else {
                        JSONObject authBack = new JSONObject();
                        authBack.put("code", -2);
                        authBack.put("msg", "获取步数失败");
                        authBack.put("data" , null);
                        callback.invoke(authBack);
                    }
                }
            });
            resultTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Operations to be performed upon a failed callback.
                    Log.i(TAG, "readDailySummation onFailure: " + e.toString());
                    Log.i(TAG, "readDailySummation onFailure: " + e.getMessage());
                    // The retry check compares the message text exactly with the string 50065, so
                    // a null message always leads to the -1 reply.
                    String errorMessage = e.getMessage();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // These dates use the device's default zone, while start and end above use
                    // Asia/Shanghai. endTime is exclusive, as above.
                    String startTimeStr = dateFormat.format(new Date(startTime));
                    String endTimeStr = dateFormat.format(new Date(endTime - 1));
                    Log.i(TAG, "startTimeStr " + startTimeStr);
                    Log.i(TAG, "endTimeStr " + endTimeStr);
                    // On error "50065" with start and the last millisecond before endTime on
                    // different local dates, it retries with a narrower range. The retry covers
                    // the last 7 days when the span is longer than 7 days, otherwise only the
                    // final millisecond before endTime, which a second failure answers with -1.
                    // The retry reports to the same callback.
                    if (Objects.equals(errorMessage, "50065") && !startTimeStr.equals(endTimeStr)) {
                        //超过7天时只查询最后7天，否则只查询最后一天
                        long oldEndTime = endTime;
                        // Int arithmetic: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in
                        // an int. For example, a failing ten-day range retries with its last seven
                        // days. If that also fails with 50065, its span equals 7 days rather than
                        // exceeding it, so the next retry covers only endTime - 1 to endTime, and
                        // a third failure replies -1.
                        if(oldEndTime - startTime > 7 * 24 * 60 * 60 * 1000 ) {
                            getSteps(oldEndTime - 7 * 24 * 60 * 60 * 1000,oldEndTime,context,callback);
                        } else {
                            getSteps(oldEndTime - 1,oldEndTime,context,callback);
                        }
                    } else {
                        JSONObject authBack = new JSONObject();
                        authBack.put("code", -1);
                        authBack.put("msg", "获取步数失败");
                        authBack.put("data", null);
                        callback.invoke(authBack);
                    }
                }
            });
        } catch (Exception e) {
            // Synchronous failures from getDataController or readDailySummation reply -1 directly,
            // without the 50065 retry.
            Log.e(TAG, "getSteps exception");
            Log.e(TAG, e.toString());
            Log.e(TAG, e.getMessage());
            JSONObject authBack = new JSONObject();
            authBack.put("code", -1);
            authBack.put("msg", "获取步数失败");
            authBack.put("data" , null);
            callback.invoke(authBack);
        }
    }
}
