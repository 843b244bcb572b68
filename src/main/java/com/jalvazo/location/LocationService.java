/*
 * Runs a foreground service that listens for GPS and network location fixes and rebroadcasts each
 * one as an app-scoped "LOCATION_UPDATE" intent with the Location under the "location" extra.
 * onCreate fetches the LocationManager, and each onStartCommand calls startLocationUpdates. That
 * method checks permission, promotes the service to foreground with the notification from
 * getNotification, and then registers this class as the listener. onDestroy calls stop, which
 * unregisters the listener and cancels the notification. getNotification and
 * cancelForegroundNotification share notificationManager and the channel flag.
 */
package com.jalvazo.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import uni.dcloud.io.uniplugin_module.R;

public class LocationService extends Service implements LocationListener {

    private static final String TAG = "LocationService";
    /**
     * Obtained once in onCreate, which runs before any onStartCommand; stop still checks it for
     * null before removing updates.
     */
    private LocationManager locationManager;

    private static final String CHANNEL_ID = "LocationChannel"; // 通知渠道ID
    private static final int NOTIFICATION_ID = 1; // 通知ID
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation"; // 通知名称
    /**
     * Set lazily by getNotification, and only on Android 8.0 and above, so on older versions
     * cancelForegroundNotification finds it null and cancels nothing.
     */
    private NotificationManager notificationManager = null;
    /**
     * Per-instance guard so repeated onStartCommand calls register the channel only once while
     * this service object lives.
     */
    private boolean isCreateChannel = false;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    /**
     * Every start command runs startLocationUpdates again. The intent is never read, so the null
     * intent a sticky restart can deliver does no harm.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 初始化定位服务
        startLocationUpdates();
        // 设置为START_STICKY以确保服务在系统杀死时自动重启
        return START_STICKY;
    }

    /**
     * The permission check must come before startForeground and the provider requests. If neither
     * permission is held, it returns without going foreground or registering anything. Any
     * exception inside the try is logged and swallowed, leaving the service running.
     */
    private void startLocationUpdates() {
        Log.d(TAG, "开始初始化定位服务");
        // 实现定位服务逻辑
        try {
            //高精度定位方式
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Start location failed checkSelfPermission");
                return;
            }

            // This sits in the same try as the requests, so if building the notification or going
            // foreground throws, neither provider is registered.
            startForeground(NOTIFICATION_ID, getNotification());
            // 使用高精度定位（GPS优先）
            // Below Android 12 the GPS provider needs fine location; with coarse alone only the
            // network provider is asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Minimum 5000 ms between updates and 5 m of movement. With no looper given, fixes
                // reach onLocationChanged on the thread that called this, the main thread for
                // onStartCommand.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this); // 5000毫秒更新一次，距离大于5米
            }
            // 同时使用网络定位作为补充
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        } catch (Exception e) {
            Log.e(TAG, "Start location failed", e);
        }

// 如果后续要停止服务，记得调用locationManager.removeUpdates(this);来移除定位监听
    }

    /**
     * removeUpdates drops this listener from both providers at once, because the same listener was
     * passed to both requests.
     */
    private void stop() {
        //先关闭定位
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        //再取消通知
        cancelForegroundNotification();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients must use startService or startForegroundService to
        // run it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and it is the only place the service stops location updates
        // and the notification.
        stop();
    }

    /**
     * 关闭前台通知
     */
    private void cancelForegroundNotification() {
        try {
            if (notificationManager != null) {
                // Uses NOTIFICATION_ID, the same id passed to startForeground, so this removes the
                // service's own notification.
                notificationManager.cancel(NOTIFICATION_ID);
                Log.d(TAG, "前台通知已取消");
            }
        } catch (Exception e) {
            Log.e(TAG, "取消前台通知失败: " + e.getMessage(), e);
        }
    }


    /**
     * setPackage limits delivery to receivers inside this app. Location is Parcelable, so the
     * whole fix travels as the extra.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: " + location);
        // 处理位置变化
        Intent locationIntent = new Intent("LOCATION_UPDATE");
        locationIntent.setPackage(getPackageName());
        locationIntent.putExtra("location", location);
        sendBroadcast(locationIntent);
    }

    /**
     * Provider status, enable and disable events are ignored; only fixes are forwarded.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // 处理位置提供者状态变化
    }

    @Override
    public void onProviderEnabled(String provider) {
        // 处理位置提供者启用事件
    }

    @Override
    public void onProviderDisabled(String provider) {
        // 处理位置提供者禁用事件
    }

    /**
     * Returns null when the package has no launch intent. On Android 8.0 and above it uses the
     * channel id package name plus "v3"; for package "a.b" that is "a.bv3". The CHANNEL_ID
     * constant is not used here.
     */
    private Notification getNotification() {
        // 首先检查并创建通知渠道（适用于Android 8.0及以上）
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // 渠道ID为包名加上"v3"
            String channelId = getPackageName() + "v3";
            // 创建通知渠道
            if (!isCreateChannel) {
                // Android keeps a channel's importance and sound as first created, so changing
                // these settings only takes effect under a new channel id.
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // 注意这里使用HIGH重要性以确保通知能够突出显示

                // 配置通知渠道的相关设置
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }

            builder = new Notification.Builder(this, channelId);
        } else {
            // Android 8.0 以下版本直接使用 Builder
            builder = new Notification.Builder(this);
        }

        // 获取启动当前应用的Intent
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // A null here reaches startForeground inside startLocationUpdates' try block.
        if (notificationIntent == null) {
            // 如果获取失败，返回null
            return null;
        }
        // NEW_TASK is required to launch an activity from a service context. RESET_TASK_IF_NEEDED
        // brings an existing app task forward. FLAG_IMMUTABLE below is required for PendingIntents
        // on Android 12 and above.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 创建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );


        // 设置应用图标（尝试获取应用的图标）
        try {
            // 优先使用配置的push_small，如果不存在则使用应用图标，如果都不存在则使用系统图标
            int smallIconRes = R.drawable.push_small;
            int appIconRes = getApplicationInfo().icon;

            // Fallback order: the module's push_small drawable, then the app icon, then a system
            // location icon. The catch block ends on the same system icon.
            if (smallIconRes != 0) {
                builder.setSmallIcon(smallIconRes);
            } else if (appIconRes != 0) {
                builder.setSmallIcon(appIconRes);
            } else {
                // 如果都不存在，使用系统默认图标
                builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
            }
        } catch (Exception e) {
            // 如果获取图标失败，使用系统默认图标
            builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
            Log.w(TAG, "无法设置应用图标，使用默认图标: " + e.getMessage());
        }

        // The title comes from getAppName and is empty when the label can't be resolved.
        // setPriority only matters below Android 8.0, where channels don't exist.
        builder
                .setContentTitle(getAppName(this))//设置通知标题
                .setOngoing(true) // 设置通知为持续通知，用户无法清除
                .setSound(null)
                .setSubText("正在运动中")//设置通知内容的子标题
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT);

        // On a device whose Build.MANUFACTURER equals this literal, the content text is left
        // unset; the same text still shows as the subtext.
        if (!Build.MANUFACTURER.equals("HUAWEI")) {
            builder.setContentText("正在运动中");//设置通知内容
        }
        builder.setShowWhen(true);


        return builder.build();
    }

    /**
     * 获取应用名称
     *
     * @param context
     * @return
     */
    private String getAppName(Context context) {
        // The label resource id can be 0 when the app label is a literal string. Then getString
        // throws, the error is caught and printed, and an empty string is returned.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
