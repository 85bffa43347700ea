/*
 * Calls each LogUtils level and checks which "tag: message" entries LogCollector keeps. It also
 * checks that the warning reaches the log file only when SceneAdSdk.isDebug() is true.
 */
package com.obraren.sceneadsdk.log

import android.app.Application
import com.obraren.sceneadsdk.core.SceneAdSdk
import com.obraren.sceneadsdk.global.IConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.LogCollector
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogUtilsTest {
    @Test
    fun collectsMessagesAndWritesWarningsOnlyInDebug() {
        LogUtils.logw("T", "hot")
        // A null tag is collected under "xmscenesdk".
        LogUtils.logi(null, "info")
        LogUtils.loge("E", RuntimeException())
        LogUtils.loge("E", IllegalStateException("bad"))
        LogUtils.logd("D", null)
        // The exception without a message and the null debug message add no entries after "E:
        // bad".
        assertEquals(listOf("T: hot", "xmscenesdk: info", "E: bad"), LogCollector.getInstance().logs.takeLast(3))
        val file = File(IConstants.Paths.LOG_FILE)
        // A file line has the form tag-----message\r\n.
        assertEquals(SceneAdSdk.isDebug(), file.exists() && file.readText().contains("T-----hot\r\n"))
    }
}
