/*
 * Posts and cancels one ongoing notification with a caller-supplied title and text on a fixed
 * high-importance channel. createNotification fetches the NotificationManager lazily and creates
 * the channel once per instance, and clear cancels by the current id. The id is static, so every
 * instance posts and cancels the same notification.
 */
package com.jalvazo.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 通知消息
 * <p>
 * Posts one ongoing notification on its own channel. Each call replaces the previous one with the
 * same id.
 */
public class Notify {
    private static final String TAG = "Notify";
    private static final String CHANNEL_ID = "location_update_channel"; // 通知渠道ID
    /**
     * Shared by all instances. createNotification may switch it to 2, and clear cancels whatever
     * value it holds at that moment.
     */
    private static int notificationId = 1;
    private static final String NOTIFICATION_CHANNEL_NAME = "跑步距离更新"; // 通知名称
    private NotificationManager notificationManager = null;
    private boolean isCreateChannel = false;
    /**
     * Stored by the constructor; createNotification reads its own Context argument instead of this
     * field.
     */
    private Context context;

    Notify(Context context) {
        this.context = context;
    }

    public void clear() {
        cancelForegroundNotification();
    }

    /**
     * 关闭前台通知
     */
    private void cancelForegroundNotification() {
        try {
            // Set only by createNotification, so clearing before that call cancels nothing.
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
                Log.d(TAG, "前台通知已取消");
            }
        } catch (Exception e) {
            Log.e(TAG, "取消前台通知失败: " + e.getMessage(), e);
        }
    }

    /**
     * Repeat calls post under the same id, so each replaces the previous notification. If the
     * package has no launch intent it returns without posting, though the manager and channel may
     * already be set up.
     */
    public void createNotification(Context context, String title, String description) {

        // On the matching manufacturer the id becomes 2, distinct from id 1, which LocationService
        // uses for its foreground notification in the same app.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            notificationId = 2;
        }

        // 首先检查并创建通知渠道（适用于Android 8.0及以上）
        Notification.Builder builder;
        // Fetched before the version check, so after any first call clear can cancel on every API
        // level.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道
            if (!isCreateChannel) {
                // High importance with lights, badge and sound all off, so updates appear without
                // alerting.
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH); // 注意这里使用HIGH重要性以确保通知能够突出显示
                // 配置通知渠道的相关设置
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }

            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Android 8.0 以下版本直接使用 Builder
            builder = new Notification.Builder(context);
        }

        // 获取启动当前应用的Intent
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (notificationIntent == null) {
            // 如果获取失败，直接返回
            return;
        }
        // NEW_TASK is needed because the intent may fire from outside an activity;
        // RESET_TASK_IF_NEEDED resumes the existing app task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 创建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );


        // 设置应用图标（尝试获取应用的图标）
        try {
            // 优先使用配置的push_small，如果不存在则使用应用图标，如果都不存在则使用系统图标
            int smallIconRes = R.drawable.push_small;
            int appIconRes = context.getApplicationInfo().icon;

            // Same fallback chain as LocationService: push_small, then the app icon, then a system
            // icon on failure.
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

        // setSound(null) silences pre-8.0 devices; on 8.0 and above the channel's null sound
        // governs.
        builder
                .setContentTitle(title)//设置通知标题
                .setContentText(description)//设置通知内容
                .setSound(null)
                .setOngoing(true) // 设置通知为持续通知，用户无法清除
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posting with an unchanged id updates the existing entry instead of stacking new ones.
        notificationManagerCompat.notify(notificationId, notification);
    }
}
