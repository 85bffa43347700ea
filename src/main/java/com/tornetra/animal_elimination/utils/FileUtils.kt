package com.tornetra.animal_elimination.utils

import com.tornetra.animal_elimination.AppContext
import java.io.File

object FileUtils {
    val instance get() = this

    /**
     * The APK file for [versionName] in the app's files dir, which the FileProvider shares with the
     * installer (file_paths' files-path). UpdateApkService hands it to okdownload, which takes a
     * path that is not a directory as the file to write, so the folder is made here.
     */
    fun getFilePath(versionName: String?): String {
        val dir = File(AppContext.instance.filesDir, "apk")
        dir.mkdirs()
        return File(dir, "animal_elimination_$versionName.apk").absolutePath
    }
}
