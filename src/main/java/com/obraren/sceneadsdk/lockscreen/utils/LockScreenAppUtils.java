/*
 * Decides whether this app should own the lock screen among installed lock screen apps. Apps are
 * found by querying activities for a fixed action and category. They are ranked through
 * getPriority and comparePriority, using PriorityStore first and then a built-in table. Each app
 * marks itself with a directory named after its package under LOCK_SCREEN_FLAG_DIR. isTopPriority
 * yields only to higher-ranked apps whose flag is absent. updateFlagFile creates or removes this
 * app's own flag. A screen-coordinate hit test for views is also provided.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.view.View;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.global.IConstants;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MainThreadRunner;
import unnamed.PriorityStore;

/**
 * 锁屏程序相关工具类
 */
public class LockScreenAppUtils {

    /**
     * An app's activity must declare both this category and the action below to be returned by
     * queryLockScreenActivities.
     */
    private static final String CATEGORY_LOCKSCREEN = "com.fafa.lockscreenaction.category";
    private static final String ACTION_LOCKSCREEN = "com.fafa.lockscreenaction";

    /**
     * 获取程序优先级
     */
    public static Integer getPriority(Context context, String pkg) {
        //先查已有的优先级配置，查不到再读自带的默认列表
        Integer priority = PriorityStore.getInstance().lookupPriority(pkg);
        if (priority != null) {
            return priority;
        }
        // The table is rebuilt on each call, and a package absent from it yields null.
        Map<String, Integer> priorityMap = new HashMap<String, Integer>() {{
            put("com.obraren.vipgift.all", 1000);
            put("com.obraren.jdd", 999);
            put("com.starbaba.starbaba", 998);
            put("com.obraren.finevideo", 997);
        }};
        return priorityMap.get(pkg);
    }

    /**
     * 比较两个程序的优先级 返回正数代表pkg1优先级高，返回负数代表pkg2优先级高，返回0 代表优先级相同
     */
    public static int comparePriority(Context context, String pkg1, String pkg2) {
        // Example: 1000 against 998 gives 2. When only one side has a priority, that side wins.
        // When neither has one, the names are compared as strings.
        Integer pri1 = getPriority(context, pkg1);
        Integer pri2 = getPriority(context, pkg2);

        if (pri1 != null && pri2 != null) {
            return pri1 - pri2;
        } else if (pri1 != null) {
            return 1;
        }
        else if(pri2 != null) {
            return -1;
        }
        else { //都未定义优先级，按名字排序
            return pkg1.compareTo(pkg2);
        }
    }

    /**
     * 是否有其它锁屏程序
     */
    public static boolean hasOtherLockScreenApp(Context context) {
        // This app's own entry is skipped, so any other package answering the query returns true.
        List<ResolveInfo> resolveInfoList = queryLockScreenActivities(context);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String pkg = resolveInfo.activityInfo.packageName;
            if (!pkg.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 锁屏程序中，自己是否为优先级最高的
     */
    public static boolean isTopPriority(Context context) {
        // This app's own entry compares as 0 against itself, whether or not it has a priority, so
        // it never causes a false result.
        List<ResolveInfo> resolveInfoList = queryLockScreenActivities(context);

        //存在优先级更高且没有标记文件的锁屏程序时，自己不是最高优先级
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String pkg = resolveInfo.activityInfo.packageName;
            boolean isFlagMissing = isFlagMissing(pkg);

            int result = comparePriority(context, pkg, context.getPackageName());
            if (result > 0 && isFlagMissing) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 when the package lookup throws, for example when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 删除或创建本程序的标记目录
     */
    public static void updateFlagFile(final boolean remove, boolean async) {
        // The application is fetched when the runnable executes, and nothing happens if it is null
        // at that time.
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                Context context = SceneAdSdk.getApplication();
                if (context == null) {
                    return;
                }
                String packageName = context.getPackageName();
                File flagFile = getFlagFile(packageName);

                if (remove) {
                    if (flagFile.exists()) {
                        flagFile.delete();
                    }
                } else {
                    if (!flagFile.exists()) {
                        // The flag is created as a directory via mkdirs, and isFlagMissing only
                        // checks that the path exists.
                        flagFile.mkdirs();
                    }
                }
            }
        };

        // When async is true, the work is handed to MainThreadRunner.runOnMainThread instead of
        // running on the calling thread.
        if(async) {
            MainThreadRunner.runOnMainThread(runnable);
        }
        else {
            runnable.run();
        }

    }

    public static boolean isFlagMissing(String pkg) {
        return !getFlagFile(pkg).exists();
    }

    private static File getFlagFile(String pkg) {
        // Path is the flag directory, the separator and the package name, one entry per package.
        return new File(IConstants.Path.LOCK_SCREEN_FLAG_DIR + File.separator + pkg);
    }

    private static List<ResolveInfo> queryLockScreenActivities(Context context) {
        Intent intent = new Intent(ACTION_LOCKSCREEN, null);
        intent.addCategory(CATEGORY_LOCKSCREEN);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * 判断某点是否落在view上
     */
    public static boolean isPointInView(View view, float x, float y) {
        // The rectangle uses on-screen coordinates, so x and y must also be screen coordinates and
        // not view-local ones.
        if (view == null) {
            return false;
        }
        //获取view在屏幕上的矩形区域
        RectF rectF = new RectF();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rectF.left = location[0];
        rectF.top = location[1];
        rectF.right = location[0] + view.getWidth();
        rectF.bottom = location[1] + view.getHeight();

        // A view at (100, 200) sized 50 by 40 gives the rectangle 100..150 by 200..240.
        // RectF.contains includes the left and top edges but excludes the right and bottom edges.
        return rectF.contains(x, y);
    }
}
