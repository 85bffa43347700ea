/*
 * Checks helper rules for the update download and the reminder text: the apk path from FileUtils,
 * the MD5 encoding, the progress ratio from ArithHelper, and the hour-only timestamp from
 * DateTimeUtils.
 */
package com.tornetra.animal_elimination.utils

import androidx.core.content.FileProvider
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.tornetra.animal_elimination.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar

// The rules UpdateApkService and ReminderNotifier rest on.
@RunWith(RobolectricTestRunner::class)
class UpdateFileTest {

    @Test
    fun apkPathIsTheFileOkDownloadWritesAndTheProviderShares() {
        val context = AppContext.instance
        try {
            // OkDownload takes its singleton once per JVM; a second set throws, and that exception
            // is ignored.
            OkDownload.setSingletonInstance(OkDownload.Builder(context).build())
        } catch (e: IllegalArgumentException) { // already set in this JVM
        }
        val file = File(FileUtils.instance.getFilePath("1.0.3"))
        val task = DownloadTask.Builder("http://localhost/app.apk", file).build()
        assertEquals(file, task.file)
        assertTrue(file.parentFile!!.isDirectory)
        // getUriForFile throws if the file lies outside the provider's configured paths, so this
        // call is itself the check.
        FileProvider.getUriForFile(context, "com.ddcy.mjba.fvfileProvider", file)
    }

    @Test
    fun md5IsBase64OfTheDigest() {
        val file = File.createTempFile("md5", ".txt").apply { writeText("hello") }
        // The expected value is Base64 of the 16-byte digest, not hex.
        assertEquals("XUFAKrxLKna5cZ2REBfFkg==", Md5Utils.calculator.computeMd5(file))
    }

    @Test
    fun progressRatioRoundsDownAndSurvivesUnknownLength() {
        // 999/1000 = 0.999 is cut to 0.99, not rounded up to 1.0.
        assertEquals(0.99, ArithHelper.divide(999, 1000), 0.0)
        assertEquals(0.0, ArithHelper.divide(50, 0), 0.0)
    }

    @Test
    fun reminderTextHoldsOnlyTheHour() {
        val at = Calendar.getInstance().apply { set(2024, 0, 8, 16, 8) }.timeInMillis
        val text = DateTimeUtils.getCurrentTimeStamp(at)
        assertTrue(text.contains("16"))
        assertFalse(text.contains("08"))
        // Eight hours earlier is 08:08, whose hour does contain 08.
        assertTrue(DateTimeUtils.getCurrentTimeStamp(at - 8 * 3600_000L).contains("08"))
    }
}
