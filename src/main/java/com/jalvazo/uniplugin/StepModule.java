/*
 * Exposes uni-app JS methods to check and request step-count authorization, read daily step totals
 * and revoke authorization. Each method switches on Build.MANUFACTURER and hands off to a matching
 * reader or answers directly. Reader objects are created on first use and kept in fields, so
 * activity results forwarded by onActivityResult reach the instance that started the flow. One
 * permission branch parks its JS callback in jsCallbackStepAuthorization until
 * onRequestPermissionsResult answers request code 1. Replies are JSON objects carrying "code" and
 * "msg" or "statusTxt".
 */
package com.jalvazo.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.jalvazo.uniplugin.honor.HonorStepsReader;
import com.jalvazo.uniplugin.honor.StepsCallback;
import com.jalvazo.uniplugin.huawei.HuaweiStepsReader;
import com.jalvazo.uniplugin.model.DailyStep;
import com.jalvazo.uniplugin.model.MiStep;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

public class StepModule extends UniModule {
    String TAG = "StepModule";
    /**
     * Set only while a system permission dialog from permission() is pending. It is invoked once
     * and then cleared, and a second request before the answer overwrites the first callback.
     */
    UniJSCallback jsCallbackStepAuthorization = null;
    public static int REQUEST_CODE = 1000;

    /**
     * Created lazily by the init methods and reused for later calls and result forwarding.
     */
    HonorStepsReader honorStepsReader = null;
    HuaweiStepsReader huaweiStepsReader = null;

    /**
     * Ignores options and replies {"code":"success"} when a callback is given.
     */
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        //options为uni-app传递给原生的参数对象，数据类型为Object，默认为{}

        if (callback != null) {

            JSONObject res = new JSONObject();
            res.put("code", "success");
            callback.invoke(res);
        }

    }

    /**
     * Runs off the UI thread and returns its JSON straight to the JS caller.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject res = new JSONObject();
        res.put("code", "success");
        return res;
    }

    /**
     * The first two branches return early and leave answering the callback to their reader. The
     * others fill json and invoke the callback at the end, so callback must be non-null on those
     * paths.
     */
    @JSMethod(uiThread = true)
    public void getAuthStatus(UniJSCallback callback) {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        switch (Build.MANUFACTURER) {
            case "HONOR"://荣耀
                initHonorStepsReader();
                honorStepsReader.getSignInAccountInfo(getContext(), callback, true);
                return;
            case "HUAWEI"://华为
                initHuaweiStepsReader();
                huaweiStepsReader.getHealthAppAuthorization(getActivity(), callback);
                return;
            case "Xiaomi"://小米
                // 1 means granted; any other value is the raw checkSelfPermission result, for
                // example -1 when denied, so "msg" is chosen by comparing with 1.
                int code = getPermissionStatus(mUniSDKInstance.getContext());
                json.put("code", code);
                json.put("msg", code == 1 ? "已授权" : "权限被拒绝");
                break;
            case "OPPO"://OPPO
            default:
                json.put("code", 404);//待开发
                json.put("msg", "未开发");//待开发
                break;
        }

        Log.d(TAG, "getAuthStatus json:" + json.toJSONString());
        callback.invoke(json);
    }

    /**
     * 获取每日步数
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getDailySteps(JSONObject options, UniJSCallback callback) {

        // Normalises the requested range to whole days in a fixed UTC+8 zone and then dispatches
        // by manufacturer. The first branch is aggregated here; the others are delegated.
        System.out.println("getSteps" + Build.MANUFACTURER);

        LinkedList<DailyStep> list = new LinkedList<>();
        //默认起始时间为当前时间向前推30天
        long startTime = 0, endTime = 0;
        // fastjson's getLongValue yields 0 for a missing key, so an absent key and a null options
        // both fall back to the defaults below.
        if (options == null) {
            startTime = 0;
            endTime = 0;
        } else {
            startTime = options.getLongValue("startTime");
            endTime = options.getLongValue("endTime");
        }
        {//增加为空时 兼容
            if (startTime == 0) {
                // The L suffix keeps the product in long: 30*24*60*60*1000 = 2,592,000,000, which
                // would overflow int.
                startTime = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
            }
            if (endTime == 0) {
                endTime = System.currentTimeMillis();
            }
        }
        // 获取北京时区
        TimeZone beijingTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
        // 获取北京时区的日历实例
        Calendar beijingCalendar = Calendar.getInstance(beijingTimeZone);

        // 精确设置开始时间的时分秒毫秒为0
        beijingCalendar.setTimeInMillis(startTime);
        // Truncates to local midnight; a start of 15:30 on day D becomes 00:00 of D in UTC+8.
        beijingCalendar.set(Calendar.HOUR_OF_DAY, 0);
        beijingCalendar.set(Calendar.MINUTE, 0);
        beijingCalendar.set(Calendar.SECOND, 0);
        beijingCalendar.set(Calendar.MILLISECOND, 0);
        startTime = beijingCalendar.getTimeInMillis();

        // 精确设置结束时间的时分秒毫秒为0，并增加一天
        beijingCalendar.setTimeInMillis(endTime);
        beijingCalendar.set(Calendar.HOUR_OF_DAY, 0);
        beijingCalendar.set(Calendar.MINUTE, 0);
        beijingCalendar.set(Calendar.SECOND, 0);
        beijingCalendar.set(Calendar.MILLISECOND, 0);
        // The end becomes the midnight after the end day, an exclusive bound: an end at 10:00 on
        // day D becomes 00:00 of D+1, so all of D is included.
        beijingCalendar.add(Calendar.DAY_OF_MONTH, 1);
        endTime = beijingCalendar.getTimeInMillis();

        switch (Build.MANUFACTURER) {
            case "Xiaomi"://小米
                // The cast requires the SDK context to be an Activity, otherwise it throws
                // ClassCastException.
                Activity activity = (Activity) mUniSDKInstance.getContext();
                MiStepsReader miStepsRead = new MiStepsReader(activity.getContentResolver());
                LinkedList<MiStep> listSteps = miStepsRead.getSteps(startTime, endTime);
                // Current day window is [startTime, dayEnd); 86,400,000 ms fits in int.
                long dayEnd = startTime + 60 * 60 * 24 * 1000;
                int xmDailySteps = 0;
                //小米的数据是分段的，每一段可能是1或2个小时,而且数据不连续，需要按天统计并补空，这里采用空跳补全的方式
                for (MiStep step : listSteps) {

                    // Before adding a segment, every finished day is emitted, including zero days.
                    // For segments of 300 steps on day 1 and 200 steps on day 3, this yields day 1
                    // = 300 and day 2 = 0, then sums 200 into day 3. It relies on segments
                    // arriving in ascending begin time.
                    while (step.getMBeginTime() >= dayEnd) {
                        DailyStep dailyStep = new DailyStep();
                        dailyStep.timestamp = startTime;
                        dailyStep.step = xmDailySteps;
                        list.add(dailyStep); // 将累计的步数加到列表
                        startTime += 24 * 60 * 60 * 1000;
                        dayEnd += 24 * 60 * 60 * 1000;
                        xmDailySteps = 0; // 重置步数
                    }

                    // A segment that begins before the current day's start fails this check and is
                    // not counted.
                    if (startTime <= step.getMBeginTime() && step.getMBeginTime() < dayEnd) {
                        xmDailySteps += step.getMSteps();
                    }


                }
                // Adds the day holding the last segment. Days after it up to endTime are not
                // emitted, and an empty segment list yields one zero entry for the start day.
                DailyStep dailyStep = new DailyStep();
                dailyStep.timestamp = startTime;
                dailyStep.step = xmDailySteps;
                list.add(dailyStep); // 将累计的步数加到列表

                if (callback != null) {
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("msg", "成功获取步数");
                    json.put("data", list);
                    callback.invoke(json);
                }
                return;
            case "HONOR"://荣耀
                initHonorStepsReader();
                // The reply arrives asynchronously through StepsCallback.
                honorStepsReader.getSteps(startTime, endTime, getContext(), new StepsCallback() {
                    @Override
                    public void onSuccess(LinkedList<DailyStep> dataList) {
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            json.put("code", 0);
                            json.put("msg", "成功获取步数");
                            json.put("data", dataList);
                            callback.invoke(json);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        JSONObject json = new JSONObject();
                        json.put("code", -1);
                        json.put("msg", "获取步数失败");
                        json.put("data", null);
                        callback.invoke(json);
                    }
                });
                return;
            // Both spellings of the manufacturer string go to the same reader, which invokes
            // callback itself.
            case "huawei":
            case "HUAWEI"://华为
                initHuaweiStepsReader();
                huaweiStepsReader.getSteps(startTime, endTime, getActivity(), callback);
                return;
            case "OPPO"://OPPO
            default:
                // Any unlisted manufacturer gets code -1 with null data.
                if (callback != null) {
                    JSONObject json = new JSONObject();
                    json.put("code", -1);
                    json.put("msg", "获取步数失败");
                    json.put("data", null);
                    callback.invoke(json);
                }
                break;
        }


    }

    private ApplicationInfo getApplicationInfo() {
        return mWXSDKInstance.getContext().getApplicationInfo();
    }


    private Context getContext() {
        return mWXSDKInstance.getContext();
    }

    /**
     * Throws ClassCastException if the module's context is not an Activity.
     */
    private Activity getActivity() {
        return (Activity) mUniSDKInstance.getContext();
    }


    /**
     * 取消授权
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void cancelAuthorization(UniJSCallback callback) {
        // For any manufacturer without its own branch, the switch ends without invoking callback.
        switch (Build.MANUFACTURER) {
            case "HONOR"://荣耀
                initHonorStepsReader();
                honorStepsReader.cancelAuth(getContext(), callback);
                return;
            case "HUAWEI"://华为
                initHuaweiStepsReader();
                huaweiStepsReader.cancelAuth(getActivity(), callback);
                return;
            default://其他厂商待开发
            case "Xiaomi"://小米
            case "OPPO"://OPPO
        }
    }


    @JSMethod(uiThread = true)
    public void permission(UniJSCallback callback) {

        Log.e(TAG, "permission: " + Build.MANUFACTURER);

        // The first branch calls the same sign-in method as getAuthStatus but with the last
        // argument false.
        switch (Build.MANUFACTURER) {
            case "HONOR"://荣耀
                //荣耀没有 系统级 授权 只有应用内授权
                initHonorStepsReader();
                honorStepsReader.getSignInAccountInfo(mUniSDKInstance.getContext(), callback, false);
                return;
            case "HUAWEI"://华为
            case "huawei":
                initHuaweiStepsReader();
                huaweiStepsReader.getAuthorizationCode(getActivity(), callback);
                return;
            case "Xiaomi"://小米
                // If already granted, it answers at once. Otherwise it parks the callback and
                // triggers a request whose answer is expected in onRequestPermissionsResult under
                // request code 1.
                if (getPermissionStatus(mUniSDKInstance.getContext()) == 1) {
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("statusTxt", "已授权");

                    callback.invoke(json);
                    return;
                }
                jsCallbackStepAuthorization = callback;
                Activity activity = (Activity) mUniSDKInstance.getContext();
                MiStepsReader miStepsRead = new MiStepsReader(activity.getContentResolver());
                miStepsRead.requestPermissions(getContext());
                return;
            case "OPPO"://OPPO
            // Returns without invoking callback.
            default://其他厂商待开发
                return;
        }


    }

    /**
     * 获取计步权限状态
     *
     * @return
     */
    public int getPermissionStatus(Context context) {
        // API 29 is where ACTIVITY_RECOGNITION became a runtime permission. Granted maps to 1, not
        // PERMISSION_GRANTED (0), so callers must compare with 1.
        if (Build.VERSION.SDK_INT >= 29) {
            int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                return 1; // 已授权，返回1
            } else {
                return permission; // 未授权或拒绝授权，返回授权失败码
            }
        } else {
            return 1; // 不受权限控制，返回1
        }
    }

    /**
     * An empty grantResults, as when a request is interrupted, counts as denied.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is answered, the code StepsReader.permission requests with. Clearing
        // the field afterwards stops a later result from invoking the callback again.
        if (requestCode == 1 && jsCallbackStepAuthorization != null) {
            JSONObject json = new JSONObject();
            if (!verifyPermissions(grantResults)) {
                json.put("code", -1);
                json.put("statusTxt", "权限被拒绝");
            } else {
                json.put("code", 0);
                json.put("statusTxt", "已授权");
            }
            Log.d(TAG, "onRequestPermissionsResult: json " + json.toJSONString());
            jsCallbackStepAuthorization.invoke(json);
            jsCallbackStepAuthorization = null;
        }
        Log.d(TAG, "onRequestPermissionsResult: permissions" + String.join(",", permissions));
        Log.d(TAG, "onRequestPermissionsResult: grantResults" + Arrays.toString(grantResults));
        Log.d(TAG, "onRequestPermissionsResult:  requestCode" + requestCode);
    }

    /**
     * 初始化荣耀步数读取
     */
    private void initHonorStepsReader() {
        // Keeping one instance lets onActivityResult deliver sign-in results to the reader that
        // started the sign-in.
        if (honorStepsReader == null) {
            honorStepsReader = new HonorStepsReader(mUniSDKInstance.getContext().getContentResolver());
        }
    }

    /**
     * 初始化华为步数读取
     */
    private void initHuaweiStepsReader() {
        if (huaweiStepsReader == null) {
            // The content resolver and the Activity come from the same SDK context; the cast fails
            // if it isn't an Activity.
            huaweiStepsReader = new HuaweiStepsReader(mUniSDKInstance.getContext().getContentResolver(), (Activity) mUniSDKInstance.getContext());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result goes to each reader that exists, with no requestCode filtering
        // here.
        if (honorStepsReader != null) {
            honorStepsReader.setUserInfo(requestCode, resultCode, data);
        }
        if(huaweiStepsReader !=null){
            huaweiStepsReader.authBackCall(requestCode, resultCode, data);
        }
    }


}
