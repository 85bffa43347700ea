/*
 * Lists running processes by reading /proc instead of a system API. listPids finds the numeric
 * entries, readProcessName takes the first field of cmdline, and readUid parses the Uid line of
 * status. The two getRunning methods join these with PackageManager data. They skip empty names
 * and names for which isProtectedApp is true. An exception for one pid is caught, so the loop
 * continues with the next pid.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obraren.sceneadsdk.lockscreen.model.ProcessAppInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.FileUtils;

/**
 * 进程读取工具类, read开头的函数读取失败时不抛出异常,
 * 用户需要自己查看返回值是否合法（进程名读取失败返回空字符串，uid读取失败返回-1）
 */

public class ProcessUtils
{

    /**
     * The trailing slash matters because callers append the pid and then "/" plus the file name.
     */
    private static final String PROC_DIR = "/proc/";   // 进程文件信息路径

    /**
     * One filter instance is shared by all listPids calls.
     */
    private static DigitNameFilter digitFilter = new DigitNameFilter();




    /**
     * 此函数将列出所有进程
     *
     * @return 所有正在运行的进程pid
     */
    public static List<String> listPids()
    {
        // Returns an empty list when /proc is not a directory or cannot be listed. Otherwise it
        // returns the fixed-size list from Arrays.asList, on which add or remove throws
        // UnsupportedOperationException.
        File fProcDir = new File(PROC_DIR);
        List<String> listPids;
        if (!fProcDir.isDirectory())
        {
            listPids = new ArrayList<String>();
        }
        else
        {
            String[] pids = fProcDir.list(digitFilter);
            if (pids != null)
            {
                listPids = Arrays.asList(pids);
            }
            else
            {
                listPids = new ArrayList<String>();
            }
        }
        return listPids;
    }


    /**
     * 读取/proc/$(pid)/下的cmdline文件，获得进程名；
     *
     * <pre>
     * <code>
     * cat /proc/1/cmdline
     * init
     * </code>
     * </pre>
     */
    public static String readProcessName(String procDir)
    {
        // procDir must end with "/", because "cmdline" is appended directly.
        String cmdlineStr = FileUtils.readText(procDir + "cmdline");

        if (!TextUtils.isEmpty(cmdlineStr))
        {
            // cmdline holds NUL-separated arguments. trim removes trailing NULs, since they are
            // below the space character, so "init\0" yields "init".
            String[] procName = cmdlineStr.trim().split("\0");
            return procName[0];
        }

        return "";
    }


    /**
     * 读取/proc/$(pid)/status文件，解析Uid行得到进程的uid，读取失败返回-1
     */
    public static int readUid(String procDir)
    {
        // procDir must end with "/", as in readProcessName.
        String statusStr = FileUtils.readText(procDir + "status");

        if (!TextUtils.isEmpty(statusStr))
        {
            String[] lines = statusStr.split(System.getProperty("line.separator"));
            for (int i = 0; i < lines.length; i++)
            {
                String line = lines[i];
                String[] content = null;
                // For a line such as "Uid:\t10123\t10123\t10123\t10123", the second
                // whitespace-separated token, 10123, is the real uid.
                if (line.contains("Uid:"))
                {
                    content = line.split("\\s+");
                    if (content.length >= 2)
                    {
                        try
                        {
                            return Integer.parseInt(content[1]);
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                        // Reached only after a parse failure, and it ends the search so -1 is
                        // returned. The first "Uid:" line with at least two tokens decides the
                        // result.
                        break;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * 获取包名和程序名
     */
    public static List<ProcessAppInfo> getRunningAppInfos(Context context)
    {
        // The process name is used as a package name. isProtectedApp returns true when that name
        // is not an installed package, so such processes are skipped before getApplicationInfo is
        // reached.
        PackageManager pm = context.getPackageManager();
        List<String> listPids = ProcessUtils.listPids();
        List<ProcessAppInfo> listAppInfos = new ArrayList<ProcessAppInfo>();
        for (int i = 0; i < listPids.size(); i++)
        {
            ProcessAppInfo appInfo = null;
            try
            {
                String procDir = PROC_DIR + listPids.get(i) + "/";
                String processName = readProcessName(procDir);

                if (!TextUtils.isEmpty(processName))    // 有的process 包名会为空
                {
                    if (isProtectedApp(context, processName))    // 忽略受保护的程序
                    {
                        continue;
                    }
                    appInfo = new ProcessAppInfo();
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(processName, PackageManager.GET_META_DATA);
                    appInfo.setAppName(pm.getApplicationLabel(applicationInfo).toString());
                    appInfo.setPackageName(processName);
                    appInfo.setApplicationInfo(applicationInfo);
                    listAppInfos.add(appInfo);
                }

            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return listAppInfos;
    }

    /**
     * 获取正在运行的进程信息
     */
    public static List<RunningAppProcessInfo> getRunningProcesses(Context context)
    {
        List<RunningAppProcessInfo> listRunningProcess = new ArrayList<RunningAppProcessInfo>();
        PackageManager pm = context.getPackageManager();
        List<String> listPids = ProcessUtils.listPids();
        RunningAppProcessInfo runningAppProcessInfo = null;
        for (int i = 0; i < listPids.size(); i++)
        {
            try
            {
                String procDir = PROC_DIR + listPids.get(i) + "/";
                // The filter guarantees digits, but a value too large for int still throws
                // NumberFormatException, which is caught so that pid is skipped.
                int pid = Integer.parseInt(listPids.get(i));
                String processName = readProcessName(procDir);

                if (!TextUtils.isEmpty(processName))    // 有的process 包名会为空
                {
                    if (isProtectedApp(context, processName))    // 忽略受保护的程序
                    {
                        continue;
                    }

                    runningAppProcessInfo = new RunningAppProcessInfo();
                    runningAppProcessInfo.pid = pid;
                    runningAppProcessInfo.processName = processName;
                    runningAppProcessInfo.uid = readUid(procDir);
                    runningAppProcessInfo.pkgList = pm.getPackagesForUid(readUid(procDir));
                    listRunningProcess.add(runningAppProcessInfo);
                }

            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return listRunningProcess;
    }

    /**
     * 判断是否受保护的程序
     */
    public static boolean isProtectedApp(Context context, String processName)
    {
        // Defaults to true, so any lookup failure counts as protected. Otherwise the result is
        // true exactly when bit 0x00200000 of the application flags is set.
        boolean isProtect = true;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            int flag = packageManager.getApplicationInfo(processName, 0).flags;
            isProtect = (flag & 0x00200000) == 0 ? false : true;

        }
        catch (Exception e)
        {
        }

        return isProtect;
    }


    static final class DigitNameFilter implements FilenameFilter
    {
        /**
         * The whole name must be digits: "1234" matches, while "self" and "12a" do not.
         */
        private static final String PATTERN_STR = "^[0-9]+$";
        private Pattern pid_pattern = Pattern.compile(PATTERN_STR);

        @Override
        public boolean accept(File dir, String filename)
        {
            return pid_pattern.matcher(filename).matches();
        }
    }

}
