package com.tornetra.animal_elimination.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.DownloadNotifier
import org.json.JSONObject

/**
 * Posts the notification the game asks for with event 8 ({"type": n, "title": "...",
 * "content": "..."}). Clicking it opens TransferActivity with startFromNotify and the type as
 * notificationType, which MainGameActivity routes back to the game.
 */
object NotificationService {
    val instance: NotificationService
        get() = this

    fun showNotification(context: Context, config: JSONObject) {
        val type = config.optInt("type", -1)
        val intent = Intent(context, TransferActivity::class.java)
            .putExtra("startFromNotify", true)
            .putExtra("notificationType", type)
        val pendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        DownloadNotifier(context).showNotification(
            pendingIntent, DownloadNotifier.SECONDARY_NOTIFICATION_ID,
            config.optString("title"), config.optString("content"), System.currentTimeMillis()
        )
    }
}
