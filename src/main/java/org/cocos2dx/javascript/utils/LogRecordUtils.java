/*
 * Appends timestamped records to one text file in the app's internal files directory, opening and
 * closing it on each call; a failed write goes to logcat and is otherwise dropped.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The game's log: one line per record, appended to a file in the app's files dir.
 */
public class LogRecordUtils {

    public static final String FILE_NAME = "cocos_log.txt";

    /**
     * Synchronized on the class, so records written from different threads of this process don't
     * interleave within the file.
     */
    public static synchronized void record(Context context, String tag, String content) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
            writer.write(time + " " + tag + ": " + content + "\n");
        } catch (IOException e) {
            Log.e("LogRecordUtils", "cannot write " + FILE_NAME, e);
        }
    }
}
