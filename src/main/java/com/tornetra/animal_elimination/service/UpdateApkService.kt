/*
 * Downloads an update APK in the background and, once the file's MD5 matches the server's
 * Content-Md5 header, opens the package installer. onHandleIntent reads the URL, target path and
 * new-version flag from the intent, builds the download task, then executes it with a speed-aware
 * listener. That listener shares state with the service. It creates the notifier when the task
 * starts and turns progress into whole percentages that ProgressRunnable shows through the update
 * handler. When the task ends, it checks the file, updates the notification, releases the handler
 * and notifier, and stops the service.
 */
package com.tornetra.animal_elimination.service

import android.app.IntentService
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.tornetra.animal_elimination.common.UpdateEventHandler
import com.tornetra.animal_elimination.utils.ArithHelper
import com.tornetra.animal_elimination.utils.DownloadNotifier
import com.tornetra.animal_elimination.utils.Md5Utils
import com.tornetra.animal_elimination.utils.PreferenceHelper
import unnamed.Logger
import java.io.File

class UpdateApkService(name: String) : IntentService(name) {

    constructor() : this("UpdateApkService")

    private var downloadTask: DownloadTask? = null
    private var downloadNotifier: DownloadNotifier? = null
    private var updateHandler: UpdateEventHandler? = null
    private val progressRunnable: ProgressRunnable = ProgressRunnable()
    /**
     * Set from the intent in onHandleIntent and read again by createInstallPendingIntent, which
     * assumes it is non-null.
     */
    private var filePath: String? = null
    /**
     * When true, a checked download is recorded under the preference key isNewVersionDownload.
     */
    private var hasNewVersion: Boolean = false

    override fun onHandleIntent(intent: Intent?) {
        val downloadUrl: String? = intent?.getStringExtra("downloadUrl")
        filePath = intent?.getStringExtra("downloadFilePath")
        //是否新版本标志
        hasNewVersion = intent?.getBooleanExtra("hasNewVersionReward", false) ?: false
        // Both extras must be non-empty; otherwise nothing is downloaded and the service stops at
        // once.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(downloadUrl)) {
            createDownloadTask(downloadUrl!!, File(filePath!!))
            startDownloadTask()
        } else {
            stopSelf()
        }
    }

    private fun startDownloadTask() {
        Logger.log("startDownloadTask")
        // Obtained before execution so progress callbacks have something to post to; finished and
        // nulled in taskEnd.
        updateHandler = UpdateEventHandler.obtain("UpdateEvent")
        downloadTask?.execute(object : DownloadListener4WithSpeed() {
            // Set by infoReady and used as the divisor in progress; until then it stays 0.
            private var totalLength: Long = 0
            private var contentMd5: String? = null //远程文件的MD5值
            override fun taskStart(task: DownloadTask) {
                downloadNotifier = DownloadNotifier(this@UpdateApkService)
                downloadNotifier?.showDownloadNotification()
            }

            override fun taskEnd(
                task: DownloadTask,
                cause: EndCause,
                realCause: Exception?,
                taskSpeed: SpeedCalculator
            ) {
                // Stays null when the file is missing, which then fails the digest check below.
                var fileMd5: String? = null

                val file = task.file
                if (file?.exists() == true) {
                    fileMd5 = Md5Utils.calculator.computeMd5(task.file!!)
                    // Line breaks are stripped so the digest compares against the header value as
                    // a plain string.
                    fileMd5 = fileMd5?.replace("\n", "")
                }

                // The install intent is built only when both digests agree; if the server sent no
                // Content-Md5 header, contentMd5 stays null and no installer is offered.
                if (fileMd5 != null && fileMd5 == contentMd5) {

                    downloadNotifier?.pendingIntent = createInstallPendingIntent()

                    if (hasNewVersion) {
                        PreferenceHelper.putBoolean("isNewVersionDownload", true)//如果是新版本下载，记录为true
                    }
                }

                // Only a download that completed is shown as complete; any other end drops the
                // progress notification.
                if (cause == EndCause.COMPLETED) {
                    downloadNotifier?.showDownloadComplete()
                } else {
                    downloadNotifier?.cancelNotification(DownloadNotifier.NOTIFICATION_ID)
                }
                // Handler and notifier are released before stopSelf, so a ProgressRunnable that
                // runs afterwards finds a null notifier and does nothing.
                updateHandler?.finish()
                downloadNotifier = null
                updateHandler = null
                stopSelf()
            }

            override fun connectStart(
                task: DownloadTask,
                blockIndex: Int,
                requestHeaderFields: Map<String, List<String>>
            ) {
            }


            override fun connectEnd(
                task: DownloadTask,
                blockIndex: Int,
                responseCode: Int,
                responseHeaderFields: Map<String, List<String>>
            ) {
                try {
                    // Only the first value of the header is kept; a later connection for another
                    // block overwrites it with its own value.
                    if (responseHeaderFields["Content-Md5"] != null && responseHeaderFields["Content-Md5"]!!.size > 0) {
                        contentMd5 = responseHeaderFields["Content-Md5"]!![0]
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun infoReady(
                task: DownloadTask,
                info: BreakpointInfo,
                fromBreakpoint: Boolean,
                model: Listener4SpeedAssistExtend.Listener4SpeedModel
            ) {
                // Total size in bytes, which progress needs to turn offsets into percentages.
                totalLength = info.totalLength
            }

            override fun progressBlock(
                task: DownloadTask,
                blockIndex: Int,
                currentBlockOffset: Long,
                blockSpeed: SpeedCalculator
            ) {
            }

            override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                // For example, if divide returns 0.253 for 2,530 of 10,000 bytes, percent is 25.3
                // and the notification shows 25.
                val percent = ArithHelper.divide(currentOffset, totalLength) * 100
                // Posts only when the whole percentage changes, so callbacks at 25.3 and 25.9
                // produce a single update for 25.
                if (progressRunnable.progress != percent.toInt()) {
                    progressRunnable.progress = percent.toInt()
                    updateHandler?.post(progressRunnable)
                }
            }

            override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo?, blockSpeed: SpeedCalculator) {
            }
        })
    }

    /**
     * Builds a VIEW intent for the downloaded APK, starts the installer right away and also
     * returns a PendingIntent for the same intent, used by the notification.
     */
    private fun createInstallPendingIntent(): PendingIntent {
        val file = File(filePath!!)
        var intent = Intent(Intent.ACTION_VIEW)
        val pendingIntent: PendingIntent
        // From Android N a file URI cannot be shared with another app, so a FileProvider content
        // URI with a read grant is used; older versions use the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val fileUri = FileProvider.getUriForFile(applicationContext, "com.ddcy.mjba.fvfileProvider", file)//在AndroidManifest中的android:authorities值
            intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update one PendingIntent
        // rather than creating new ones.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        startActivity(intent)

        return pendingIntent
    }

    private fun createDownloadTask(downloadUrl: String, targetFile: File) {
        // Progress callbacks arrive at most every 20 ms, and a file that is already fully
        // downloaded is fetched again instead of being reported as complete at once.
        downloadTask = DownloadTask.Builder(downloadUrl, targetFile)
            .setMinIntervalMillisCallbackProcess(20)
            .setPassIfAlreadyCompleted(false)
            .build()
    }

    /**
     * A single instance is reused for every update; progress holds the latest percentage and run
     * shows it on whatever notifier is current.
     */
    inner class ProgressRunnable : Runnable {
        var progress = 0

        override fun run() {
            downloadNotifier?.updateProgress(progress)
        }
    }
}
