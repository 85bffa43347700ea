package com.tornetra.animal_elimination.utils

import android.util.Base64
import java.io.File
import java.security.MessageDigest

object Md5Utils {
    val calculator get() = this

    /**
     * The file's MD5 digest in Base64, the form a Content-Md5 header carries; null if it cannot be
     * read.
     */
    fun computeMd5(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
