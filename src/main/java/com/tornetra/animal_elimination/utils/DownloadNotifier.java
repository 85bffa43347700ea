/*
 * Posts the app's notifications: plain alerts that open a PendingIntent when tapped, and a
 * download progress notification built from a custom layout. showDownloadNotification creates the
 * single ongoingNotification instance, and updateProgress and showDownloadComplete then edit and
 * repost it under NOTIFICATION_ID, so it must run first. On Android O and later each path first
 * registers its channel: a high-importance one for alerts and a silent one for downloads. The
 * NotificationManager is fetched lazily and kept. Two static helpers check whether notifications
 * are allowed and open the matching system settings screen.
 */
package com.tornetra.animal_elimination.utils;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tornetra.animal_elimination.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import unnamed.Logger;

/**
 * Extends ContextWrapper so the wrapped context supplies system services, resources and the
 * package name to every builder here.
 */
public class DownloadNotifier extends ContextWrapper {

    public static final int NOTIFICATION_ID = 1000;
    public static final int SECONDARY_NOTIFICATION_ID = 1001;

    public static final String CHANNEL_NAME = "点点成语";
    public static final String CHANNEL_ID = "1000";
    private static final String DOWNLOAD_CHANNEL_ID = "download_notify";
    private static final String DOWNLOAD_CHANNEL_NAME = "下载通知";

    private NotificationManager notificationManager;
    /**
     * The one progress notification kept between calls. It is null until showDownloadNotification
     * runs, and its contentView holds the custom layout that later calls rewrite.
     */
    private Notification ongoingNotification;
    /**
     * Content intent for the finished download. If it is still null at completion,
     * showDownloadComplete fills it with an empty broadcast and keeps it.
     */
    private PendingIntent pendingIntent;

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public DownloadNotifier(Context context) {
        super(context);
    }

    /**
     * 创建通知
     */
    public void showNotification(PendingIntent pendingIntent, int notificationId, String title, String content, long time) {
        // On O+ the default channel is created before each post, because a notification on a
        // channel that does not exist is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createDefaultChannel();

            Notification notification = buildNotificationBuilder(pendingIntent,title,content,time)
                    .build();

            // Posting again with the same notificationId replaces the earlier notification instead
            // of adding a second one.
            getNotificationManager().notify(notificationId, notification);
        } else {
            // Below O there are no channels, so the compat builder without a channel id is used,
            // and sound and vibration come from setDefaults.
            Notification notification = buildCompatBuilder(pendingIntent,title,content,time)
                    .build();
            getNotificationManager().notify(notificationId, notification);
        }
    }

    /**
     * 创建默认渠道
     *
     */
    public void createDefaultChannel(){
        // Needs API 26 because NotificationChannel does, so callers must check the version first.
        // Registering the same id again does not change the importance chosen the first time.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getNotificationManager() {
        // Fetched once on first use and reused by every post and cancel.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Needs API 26 for the channel-id constructor. The notification goes on CHANNEL_ID, so the
     * default channel must exist before it is posted. On those versions the channel's settings,
     * not setDefaults, decide sound and vibration.
     */
    public Notification.Builder buildNotificationBuilder(PendingIntent pendingIntent, String title, String content, long time){
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setWhen(time)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent);
    }

    public NotificationCompat.Builder buildCompatBuilder(PendingIntent pendingIntent, String title, String content, long time){
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setWhen(time)
                .setContentIntent(pendingIntent);
    }


    /**
     * 显示进度通知
     *
     */
    public void showDownloadNotification() {
        // The download channel has no lights, vibration or sound and is shown in full on the lock
        // screen, so the repeated progress reposts do not alert the user each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(DOWNLOAD_CHANNEL_ID, DOWNLOAD_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setSound(null, null);

            getNotificationManager().createNotificationChannel(notificationChannel);
            // 设置自定义通知布局
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), DOWNLOAD_CHANNEL_ID);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_download);
            builder.setCustomContentView(remoteViews);

            // 设置小图标，未设置不显示
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // 设置分组提醒方式
            builder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);

            // Kept in the field so updateProgress and showDownloadComplete can change its layout
            // and repost it.
            ongoingNotification = builder.build();

        } else {
            // Below O the notification is filled in field by field on a bare Notification, using
            // the same custom layout as its contentView.
            ongoingNotification = new Notification();
            // 设置状态栏提示文字
            ongoingNotification.tickerText = "开始下载";
            // 设置小图标，未设置不显示
            ongoingNotification.icon = R.mipmap.ic_launcher;
            // 加载自定义布局
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_download);
            ongoingNotification.contentView = remoteViews;

            ongoingNotification.defaults = 8;
        }

        // Shown under NOTIFICATION_ID, the id that the progress and completion calls reuse so that
        // they replace this notification.
        getNotificationManager().notify(NOTIFICATION_ID, ongoingNotification);
    }

    /**
     * 更新通知
     *
     * @param progress 百分比
     */
    public synchronized void updateProgress(int progress) {
        // Does nothing until showDownloadNotification has created the notification. Progress is a
        // percentage against a bar maximum of 100: for 42 the text reads 42% and the bar shows 42
        // of 100.
        if (ongoingNotification != null) {
            Logger.d("progress}" + progress);
            ongoingNotification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
            ongoingNotification.contentView.setProgressBar(R.id.pb_download, 100, progress, false);

            // Reposting the same instance under the same id is what makes the new text and bar
            // appear; changing the RemoteViews alone does not update the shade.
            getNotificationManager().notify(NOTIFICATION_ID, ongoingNotification);
        }
    }


    /**
     * Expects showDownloadNotification to have run, since ongoingNotification is used here without
     * a null check. It is synchronized, like updateProgress, so a late progress update cannot
     * interleave with the completion edits.
     */
    public synchronized void showDownloadComplete() {
        Intent intent = new Intent();

        // A PendingIntent set through setPendingIntent takes precedence. Otherwise an empty
        // broadcast with request code 0 and no flags is made and stored, so later calls reuse it.
        if(pendingIntent==null)
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // The held instance is reposted under NOTIFICATION_ID with the completion; a tap removes it.
        ongoingNotification.contentIntent = pendingIntent;
        // 完成，可替换成下载完成文字
        ongoingNotification.contentView.setTextViewText(R.id.tv_download_tip, "下载完成");
        ongoingNotification.contentView.setTextViewText(R.id.tv_progress, "100%");
        // The bar is set to full regardless of the last progress reported.
        ongoingNotification.contentView.setProgressBar(R.id.pb_download, 100, 100, false);

        // 自动取消
        ongoingNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // The flags were assigned rather than OR-ed just before this post, so FLAG_AUTO_CANCEL is
        // the only flag the notification carries.
        getNotificationManager().notify(NOTIFICATION_ID, ongoingNotification);
    }

    public void cancelNotification(int id) {
        // getNotificationManager creates the manager on first use, so this also works before
        // anything was posted.
        if (getNotificationManager() != null) {
            getNotificationManager().cancel(id);
        }
    }

    /**
     * 检查通知权限是否已开启
     */
    public static boolean isNotificationEnabled(Context context) {
        // From KITKAT on, NotificationManagerCompat gives the answer directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // Otherwise the op code is read from the static OP_POST_NOTIFICATION field and
                // passed, with the app's uid and package, to checkOpNoThrow through reflection.
                // Only MODE_ALLOWED counts as enabled.
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any reflection failure is printed and reported as disabled.
            return false;
        }
    }

    /**
     * 打开通知权限开启页面
     */
    public static void openNotificationSettings(Context context) {

        Intent intent = new Intent();

        // O and later take the package in EXTRA_APP_PACKAGE. From LOLLIPOP up to just below O, the
        // same action reads the plain app_package and app_uid extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Before LOLLIPOP the app details page is opened through a package: URI.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }


}
