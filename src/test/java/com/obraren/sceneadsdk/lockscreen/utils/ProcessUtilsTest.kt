/*
 * Checks ProcessUtils' /proc readers against fake process directories made in a TemporaryFolder.
 * It also checks isProtectedApp against packages installed in Robolectric's package manager.
 */
package com.obraren.sceneadsdk.lockscreen.utils

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProcessUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun readsPidsNamesAndUids() {
        // /proc/self resolves to this process's pid directory, so its name must be in the list.
        assertTrue(ProcessUtils.listPids().contains(File("/proc/self").canonicalFile.name))
        val proc = tmp.newFolder()
        // cmdline fields are NUL-separated, and the process name is the part before the first NUL.
        File(proc, "cmdline").writeText("com.example.app\u0000--flag\u0000")
        File(proc, "status").writeText("Name:\tapp\nState:\tS\nUid:\t10057\t10057\t10057\t10057\nGid:\t1\n")
        assertEquals("com.example.app", ProcessUtils.readProcessName(proc.path + "/"))
        // The first number on the Uid line is returned. Paths are passed with a trailing slash.
        assertEquals(10057, ProcessUtils.readUid(proc.path + "/"))
        val empty = tmp.newFolder()
        assertEquals("", ProcessUtils.readProcessName(empty.path + "/"))
        // When the files are missing, the name is empty and the uid is -1.
        assertEquals(-1, ProcessUtils.readUid(empty.path + "/"))
        File(empty, "status").writeText("Uid:\tx\t1\n")
        // A first field that is not a number gives -1, even though a later field is numeric.
        assertEquals(-1, ProcessUtils.readUid(empty.path + "/"))
    }

    @Test
    fun unknownAndFlaggedPackagesAreProtected() {
        val app: Application = RuntimeEnvironment.getApplication()
        fun install(pkg: String, flags: Int) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; this.flags = flags }
        })
        install("com.plain", 0)
        // Sets the 0x00200000 bit in the application flags.
        install("com.kept", 0x00200000)
        assertFalse(ProcessUtils.isProtectedApp(app, "com.plain"))
        assertTrue(ProcessUtils.isProtectedApp(app, "com.kept"))
        // A package that is not installed also counts as protected.
        assertTrue(ProcessUtils.isProtectedApp(app, "no.such.app"))
    }
}
