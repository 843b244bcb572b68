/*
 * Bridges Android location features to uni-app JavaScript: permission state queries and prompts, a
 * one-shot read of cached fixes, a notification, and a background location service that streams
 * updates. Permission state is built by getLocationPermissionStatus as a text label, which
 * authorizationStatus and getStatus map by exact string match to the numeric codes -1, 1 and 2. A
 * permission request stores its JS callback in a field, shows the system prompt under a request
 * code, and onRequestPermissionsResult later answers and clears that stored callback. start
 * registers a receiver for "LOCATION_UPDATE" broadcasts and then starts LocationService. Each
 * broadcast location is passed through CoordinateConverter and pushed to the kept-alive start
 * callback. stop, destroy and activity destruction all go through releaseAll.
 */
package com.jalvazo.location;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Every context and application lookup goes through the inherited mWXSDKInstance field, and only
 * start checks that field for null before use.
 */
public class AMapModule extends UniModule{
    String TAG = "AMapModule";
    /**
     * Non-null only while registered: start tests it to avoid registering twice, and releaseAll
     * nulls it after unregistering.
     */
    private BroadcastReceiver locationReceiver;
    /**
     * Holds the callback from the latest start call, and a later start replaces it. Each broadcast
     * location reaches it through invokeAndKeepAlive, so it can be called many times.
     */
    private UniJSCallback jsCallback; // 保存 JS 回调
    /**
     * Created by the first createNotification call and reused after that; releaseAll clears it
     * only if it exists.
     */
    Notify notify = null;
    private Context getContext(){
        return mWXSDKInstance.getContext();
    }

    private ApplicationInfo getApplicationInfo(){
        return mWXSDKInstance.getContext().getApplicationInfo();
    }

    // 定位权限获取
    /**
     * 获取当前 App 的安卓定位权限状态
     *
     * @param context 建议传入 Activity 上下文
     * @return 权限状态描述
     */
    public String getLocationPermissionStatus(Context context) {
        // Both grants are read up front, and fine is tested first. When fine and coarse are both
        // granted, the result is the fine-location label without the coarse suffix.
        int fineLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (fineLocation == PackageManager.PERMISSION_GRANTED) {
            // 已有精准定位权限，判断后台定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int backgroundLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                if (backgroundLocation == PackageManager.PERMISSION_GRANTED) {
                    return "始终允许"; // 应用内和后台都可用
                } else {
                    return "仅在使用时允许"; // 只能前台定位
                }
            } else {
                // Android 10 以下，没有后台定位权限的概念
                return "始终允许";
            }
        } else if (coarseLocation == PackageManager.PERMISSION_GRANTED) {
            // 只有粗略定位权限，同样判断后台定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int backgroundLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                if (backgroundLocation == PackageManager.PERMISSION_GRANTED) {
                    return "始终允许（粗略位置）";
                } else {
                    return "仅在使用时允许（粗略位置）";
                }
            } else {
                return "始终允许（粗略位置）";
            }
        } else {
            // Neither grant is held. The rationale check needs an Activity, so any other context
            // gets the plain denied label. The rationale call returns false both after the user
            // chose not to be asked again and before any request was made, so those two cases
            // share one label.
            if (context instanceof Activity) {
                // 判断用户是否选择了“不再询问”
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) context, Manifest.permission.ACCESS_FINE_LOCATION);
                if (shouldShow) {
                    return "拒绝（可再次询问）";
                } else {
                    return "拒绝（不再询问）";
                }
            }
            return "拒绝";
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject authorizationStatus() throws Exception {
        Log.d(TAG, "开始获取定位权限状态");
        // Runs off the UI thread and returns synchronously. The label-to-number mapping depends on
        // exact string equality with the labels above. For example, coarse-only access without
        // background on Android 10 or later gives the coarse when-in-use label, which maps to 2. A
        // label matching no case would give 0.
        String status = this.getLocationPermissionStatus(getContext());
        Log.d(TAG, status);
        int state = 0;
        switch (status){
            case "始终允许": case "始终允许（粗略位置）":
                state = 1;
                break;
            case "仅在使用时允许": case "仅在使用时允许（粗略位置）":
                state = 2;
                break;
            case "拒绝（不再询问）":  case "拒绝（可再次询问）": case "拒绝":
                state = -1;
                break;
            default:
                state = 0;
                break;
        }
        JSONObject result = new JSONObject();
        // code is always 0 here; the outcome is carried by status and message.
        result.put("code", 0);
        result.put("status", state); // 状态, -1 未授权, 1 全时段授权 2 仅使用时授权
        result.put("message", status); // 状态说明
        return result;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject authorizationLocationAccuracy() throws Exception {
        Log.d(TAG, "获取当前授权位置精度");
        int accuracy = -1;
        String accuracyTxt = "";
        // Fine takes precedence. With fine granted the result is 1, even if coarse is also
        // granted. Coarse alone gives 2, and neither gives -1.
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            accuracy = 1;
            accuracyTxt = "高精度位置";
        } else if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            accuracy = 2;
            accuracyTxt = "低精度位置";
        } else {
            accuracy = -1;
            accuracyTxt = "无位置权限";
        }

        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("accuracy", accuracy); // 精度, -1 无位置权限, 1 高精度 2 低精度
        result.put("accuracyTxt", accuracyTxt); // 精度说明
        return result;
    }

    // 请求权限
    // JS回调
    private UniJSCallback jsCallbackWhenInUseAuthorization = null;
    /**
     * Each of these two fields holds at most one pending callback. A new request of the same kind
     * replaces it before the result arrives, and onRequestPermissionsResult nulls it after
     * answering.
     */
    private UniJSCallback jsCallbackAlwaysAuthorization = null;
    /**
     * 请求在使用定位权限
     * @param callback 授权结果回调
     */
    @UniJSMethod(uiThread = true)
    public void requestWhenInUseAuthorization(final UniJSCallback callback) {
        Integer status = this.getStatus();
        // Both 1 (always) and 2 (when in use) count as already granted, so no prompt is shown and
        // the callback gets that status at once.
        if(status >= 1){
            JSONObject result = new JSONObject();
            result.put("status", status);
            result.put("statusTxt", "已授权"); // 定位服务授权状态(-1未授权 1已总是授权 2已使用时授权)
            result.put("code", 0);
            callback.invoke(result);
            return;
        }
        jsCallbackWhenInUseAuthorization = callback; // 保存回调
        Log.d(TAG, "请求在使用时定位权限");
        // Fine and coarse are both requested so the user may grant approximate location only.
        // onRequestPermissionsResult counts any single granted entry as success.
        String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The context is cast to Activity for the prompt. The answer comes back through
        // onRequestPermissionsResult with request code 1001.
        ActivityCompat.requestPermissions((Activity) this.getContext(), LOCATION_PERMISSION, REQUEST_FOREGROUND_LOCATION);
    }

    /**
     * 请求始终允许定位权限
     * @param callback 授权结果回调
     */
    @UniJSMethod(uiThread = true)
    public void requestAlwaysAuthorization(UniJSCallback callback) {
        Integer status = this.getStatus();
        // A prompt is made when status is not already 1. Otherwise the callback is answered
        // immediately with status 1. Below Android 10 there is no background permission, so the
        // foreground location permissions are asked for instead.
        if (status != 1){
            jsCallbackAlwaysAuthorization = callback; // 保存回调
            Log.d(TAG, "请求在始终权限");
            String[] ALWAYS_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // The answer arrives through onRequestPermissionsResult with request code 1002, where
            // any granted entry is reported as status 1.
            ActivityCompat.requestPermissions((Activity) this.getContext(), ALWAYS_PERMISSION, REQUEST_BACKGROUND_LOCATION);
        }else{
            JSONObject result = new JSONObject();
            result.put("status", 1);
            result.put("statusTxt", "已授权"); // 定位服务授权状态(-1未授权 1已总是授权 2已使用时授权)
            result.put("code", 0);
            callback.invoke(result);
        }
    }
    /**
     * Uses the same mapping as authorizationStatus but returns only the number. The request
     * methods use it to decide whether a prompt is needed.
     */
    private int getStatus(){
        String status = this.getLocationPermissionStatus(getContext());
        switch (status){
            case "始终允许": case "始终允许（粗略位置）":
                return 1;
            case "仅在使用时允许": case "仅在使用时允许（粗略位置）":
                return 2;
            case "拒绝（不再询问）":  case "拒绝（可再次询问）": case "拒绝":
                return -1;
            default:
                return 0;
        }
    }

    /**
     * 单次定位（取最后已知位置）
     * @param options 定位配置参数
     * @param callback 定位结果回调函数
     */
    @UniJSMethod(uiThread = true)
    public void requestLocation(JSONObject options, final UniJSCallback callback) {
        Log.d(TAG, "开始单次定位");
        // Only cached fixes are read and no new updates are requested, so the result can be empty
        // when no enabled provider has a stored fix.
        LocationManager locationManager = (LocationManager) getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // 检查权限
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With neither permission granted, the callback gets code -1.
            JSONObject data = new JSONObject();
            data.put("code", -1);
            data.put("message", "无位置权限");
            callback.invoke(data);
            return;
        }

        // 执行单次定位请求
        Log.d(TAG, "执行单次");
        // A SecurityException is logged, and the callback gets code -1.
        try {
            // 首先尝试获取最后已知位置
            Location lastKnownLocation = null;
            // The GPS fix is taken first. A network fix then replaces it if there is no GPS fix,
            // or if the network fix has a smaller accuracy radius or is newer. For example, GPS at
            // 10 m with time 1000 and network at 30 m with time 2000 picks network, because it is
            // newer.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation != null) {
                    Log.d(TAG, "使用GPS最后位置");
                }
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLocation != null &&
                        (lastKnownLocation == null || networkLocation.getAccuracy() < lastKnownLocation.getAccuracy() ||
                                networkLocation.getTime() > lastKnownLocation.getTime())) {
                    lastKnownLocation = networkLocation;
                    Log.d(TAG, "使用网络最后位置");
                }
            }
            Log.d(TAG, "获取到单次定位1");
            // With a fix the callback gets code 0 and converted values. Without one it gets code
            // -1 with all coordinates, speed and accuracy set to 0.
            if (lastKnownLocation != null) {
                JSONObject data = new JSONObject();
                data.put("type", "gcj02");
                // Conversion is applied before reporting, and the result is labelled "gcj02".
                Location convertedLocation = CoordinateConverter.wgs84ToGcj02(lastKnownLocation);
                Log.d(TAG, "获取到单次定位"+convertedLocation.getLongitude()+","+convertedLocation.getLatitude());
                data.put("code", 0);
                data.put("type", "gcj02"); // 坐标类型暂定 gcj02
                data.put("longitude", convertedLocation.getLongitude());
                data.put("latitude", convertedLocation.getLatitude());
                data.put("speed", convertedLocation.getSpeed());
                data.put("accuracy", convertedLocation.getAccuracy());
                callback.invoke(data);
            }else{
                JSONObject data = new JSONObject();
                data.put("type", "gcj02"); // 坐标类型暂定 gcj02
                data.put("code", -1);
                data.put("longitude", 0);
                data.put("latitude", 0);
                data.put("speed", 0);
                data.put("accuracy", 0);
                callback.invoke(data);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "权限异常: " + e.getMessage());
            JSONObject data = new JSONObject();
            data.put("code", -1);
            data.put("message", "无位置权限");
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void createNotification(JSONObject options, final UniJSCallback callback) {
        try {
            // Missing keys come back as null from fastjson's getString and are passed on as null.
            String title = options.getString("title");
            String content = options.getString("content");
            Log.e(TAG, "通知发送 ");
            Log.e(TAG, "通知发送 content " + content);
            Log.e(TAG, "通知发送 title " + title);
            // The Notify instance is built with the context of the first call and reused for later
            // calls.
            if(this.notify == null){
                this.notify = new Notify(getContext());
            }
            this.notify.createNotification(getContext(), title, content);
            JSONObject data = new JSONObject();
            data.put("code", 0);
            callback.invoke(data);
        } catch (SecurityException e) {
            Log.e(TAG, "通知发送异常: " + e.getMessage());
        }
    }

    /**
     * 后台定位服务
     * @param options 定位配置参数
     * @param locationCallback 监听事件返回数据回调函数
     */
    @UniJSMethod(uiThread = true)
    public void start(JSONObject options, UniJSCallback locationCallback) throws Exception {
        Log.d(TAG, "开始初始化定位服务");
        // When there is no context the method stops here. The callback, if given, gets code -1,
        // and no receiver or service is started.
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            Log.e(TAG, "Context is null");
            if (locationCallback != null) {
                JSONObject result = new JSONObject();
                result.put("code", -1);
                result.put("message", "Context is null");
                locationCallback.invoke(result);
            }
            return;
        }
        // The callback is stored and the receiver registered before the service starts, so early
        // broadcasts have somewhere to go. A repeated start replaces the callback and starts the
        // service again.
        jsCallback = locationCallback;
        // The receiver is registered once, before the service starts, so broadcasts sent right
        // after startup have a listener.
        if (locationReceiver == null) {
            registerLocationReceiver();
        }
        startLocationService();
    }

    /**
     * 停止后台定位服务
     * @param callback 停止结果回调
     */
    @UniJSMethod(uiThread = false)
    public void stop(JSCallback callback) {
        // Always replies with code 0; the callback is optional.
        releaseAll();
        JSONObject result = new JSONObject();
        if (callback != null) {
            result.put("code", 0);
            result.put("message", "已停止定位");
            callback.invoke(result);
        }
    }

    /**
     * 销毁后台定位服务
     * @param callback 销毁结果回调
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSCallback callback) {
        // Behaves exactly like stop: it releases everything and replies with the same message.
        releaseAll();
        JSONObject result = new JSONObject();
        if (callback != null) {
            result.put("code", 0);
            result.put("message", "已停止定位");
            callback.invoke(result);
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        //这个方法会在Activity的onCreate方法中执行，此回调方法类似一个生命周期方法。
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        //这个方法会在Activity的onResume方法中执行
    }

    /**
     * Shared by stop, destroy and activity destroy. It unregisters the location receiver, stops the
     * location service and clears the notification, if one was created.
     */
    private void releaseAll(){
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the null guard and the reset to null.
        if (locationReceiver != null) {
            getContext().unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
        Intent serviceIntent = new Intent(getContext(), LocationService.class);
        // stopService is harmless when the service is not running; it then just returns false.
        getContext().stopService(serviceIntent);
        if(notify != null){
            notify.clear();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Releasing here keeps the receiver and service from outliving the page whose context
        // registered them.
        releaseAll();
    }

    @UniJSMethod(uiThread = true)
    public void permission(final JSCallback jsCallback) {
        // Replies with a fixed message and code 0 without checking or requesting any permission.
        JSONObject info = new JSONObject();
        info.put("msg", "我要授权了呢！");
        info.put("code", 0);
        jsCallback.invoke(info);
    }

    // 定位权限 start
    private static final int REQUEST_FOREGROUND_LOCATION = 1001;
    private static final int REQUEST_BACKGROUND_LOCATION = 1002;
    /**
     * One granted entry is enough: for the foreground request, coarse location alone counts as
     * granted. An empty array, as when the request is interrupted, does not.
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns on the first granted entry. An empty array, which Android sends for an
        // interrupted request, returns false.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 注册广播接收器，接收来自前台服务的位置信息
     */
    private void registerLocationReceiver() {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits the receiver to this action. The extra must be a
                // parcelable Location, and a missing one is ignored.
                if ("LOCATION_UPDATE".equals(intent.getAction())) {
                    Location location = intent.getParcelableExtra("location");
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("LOCATION_UPDATE");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. ContextCompat applies the
        // flag in a way that works on older Android versions too.
        ContextCompat.registerReceiver(getContext(), locationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 启动定位服务
     */
    private void startLocationService() {
        Intent serviceIntent = new Intent(getContext(), LocationService.class);
        // From Android 8 (API 26) a background app must use startForegroundService. The started
        // service then has to call startForeground shortly after, or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(serviceIntent);
        } else {
            getContext().startService(serviceIntent);
        }
    }

    /**
     * 位置变化回调处理
     * @param location 服务广播的原始位置
     */
    private void onLocationChanged(Location location) {
        // 转换坐标系
        Location processedLocation = CoordinateConverter.wgs84ToGcj02(location);
        Log.d(TAG, "位置更新: " + processedLocation.getLatitude() + ", " + processedLocation.getLongitude());

        // 向 UniApp 发送位置更新
        JSONObject result = new JSONObject();
        // The broadcast location is converted before sending, so longitude and latitude are
        // reported in the "gcj02" type, matching requestLocation.
        result.put("code", 0); // 状态码，0表示成功
        result.put("type", "gcj02"); // 定位的坐标类型，wgs84-gps坐标，gcj02-火星坐标系
        result.put("longitude", processedLocation.getLongitude()); // 经度
        result.put("latitude", processedLocation.getLatitude()); // 纬度
        result.put("speed", processedLocation.getSpeed()); // 速度
        result.put("accuracy", processedLocation.getAccuracy()); // 精确位置
        // Before start stores a callback, updates are only logged. invokeAndKeepAlive leaves the
        // callback usable for the next update.
        if (jsCallback != null) {
            jsCallback.invokeAndKeepAlive(result);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both pending callbacks are answered from the same grantResults, whichever prompt
        // produced them. If both are pending, one prompt's result settles both.
        if (requestCode == REQUEST_FOREGROUND_LOCATION || requestCode == REQUEST_BACKGROUND_LOCATION) {
            if (jsCallbackWhenInUseAuthorization != null) {
                JSONObject result = new JSONObject();
                // Any granted entry counts as success. For the foreground prompt, coarse alone
                // therefore gives status 2.
                if (!verifyPermissions(grantResults)) {
                    result.put("status", -1);
                    result.put("statusTxt", "权限被拒绝");
                } else {
                    result.put("status", 2);
                    result.put("statusTxt", "已授权");
                }
                result.put("code", 0);
                jsCallbackWhenInUseAuthorization.invoke(result);
                // 清除回调引用
                jsCallbackWhenInUseAuthorization = null;
            }

            if (jsCallbackAlwaysAuthorization != null) {
                JSONObject result = new JSONObject();
                // Any granted entry gives status 1. Below Android 10 this means a foreground grant
                // is reported as full-time access, consistent with getLocationPermissionStatus.
                if (!verifyPermissions(grantResults)) {
                    result.put("status", -1);
                    result.put("statusTxt", "权限被拒绝");
                } else {
                    result.put("status", 1);
                    result.put("statusTxt", "已授权");
                }
                result.put("code", 0);
                jsCallbackAlwaysAuthorization.invoke(result);
                // 清除回调引用
                jsCallbackAlwaysAuthorization = null;
            }
        }
    }

    // 定位权限 end

}
