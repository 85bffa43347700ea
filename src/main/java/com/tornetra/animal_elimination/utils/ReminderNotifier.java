/*
 * Posts timed reminder notifications. scheduleReminder starts an RxJava interval that fires every
 * 30 minutes. Each tick turns the current time into an hour string. For the hours matched in
 * showForHour, showReminder builds a launch PendingIntent for TransferActivity and hands it to
 * DownloadNotifier.showNotification with one of three fixed texts. The static showNotification
 * posts separately on its own silent channel under one fixed id.
 */
package com.tornetra.animal_elimination.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.TimeUtils;
import com.tornetra.animal_elimination.R;
import com.tornetra.animal_elimination.ui.activity.TransferActivity;

import io.reactivex.Observable;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import unnamed.NullableWrapper;

public class ReminderNotifier {

    private static final int NOTIFICATION_ID = 0x3562;

    public static void scheduleReminder(Context context) {

        // The first tick comes 30 minutes after the call, on RxJava's computation scheduler. The
        // subscription is not kept, so it cannot be disposed and lasts as long as the process.
        // Calling this twice runs two timers and doubles every reminder.
        Observable.interval(30, TimeUnit.MINUTES)
            .subscribe(interval -> onIntervalTick(context, interval));
    }


    private static void onIntervalTick(Context context, Long counter){

        NullableWrapper.of(DateTimeUtils.getCurrentTimeStamp(System.currentTimeMillis()))
                .executeIfPresent(hour -> showForHour(context, hour));

    }




    private static void showForHour(Context context, String hour){
        // The checks use contains, so the string only has to include the two digits somewhere.
        // When the hour matches but the install-day test fails, the whole first condition is
        // false, so the 16 and 17 branches are still tried.
        if (hour.contains("08") && !TimeUtils.isToday(PreferenceHelper.INSTANCE.getLong("user_first_install_time"))) {//首次安装当天不展示
            showReminder(context, 1);
        }else if (hour.contains("16")) {
            showReminder(context, 2);
        } else if (hour.contains("17")) {
            showReminder(context, 3);
        }
    }

    private static void showReminder(Context context, int type){

        Intent extras = new Intent();
        // A code from 1000 to 9999 serves as both the PendingIntent request code and the
        // notification id, so reminders usually stack as separate notifications. A repeated code
        // replaces the earlier one, and FLAG_CANCEL_CURRENT drops its old PendingIntent.
        int random = new Random().nextInt(9000) + 1000;
        Intent launchIntent = new Intent(context, TransferActivity.class);
        launchIntent.putExtras(extras);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, random, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // A type other than 1 to 3 posts nothing, although the PendingIntent has already been
        // made.
        switch (type) {
            case 1:
                new DownloadNotifier(context).showNotification(pendingIntent, random, "收利息啦", "存钱罐的红包可以领取啦，满0.3元即可提现", System.currentTimeMillis());
                break;
            case 2:
                new DownloadNotifier(context).showNotification(pendingIntent, random, "提现成功", "惊喜大红包等你领取，最高可领取200元", System.currentTimeMillis());
                break;
            case 3:
                new DownloadNotifier(context).showNotification(pendingIntent, random, "收到转账一笔", "送你红包一份，点击查看", System.currentTimeMillis());
                break;
        }

    }


    public static void showNotification(Context context, String title, String text, PendingIntent pendingIntent) {
        String channelId = "com.example.reminder";


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The channel is named after the title of the call that first creates it; later calls
            // with the same id only rename it. It must exist before the notify below, or nothing
            // is shown on O and later.
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);
        }


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Because NOTIFICATION_ID is fixed, each call replaces the previous notification from this
        // method.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

}
