package com.tornetra.animal_elimination.ui.activity

import org.cocos2dx.javascript.AppActivity

/**
 * Run on the GL thread by MainGameActivity; each tells the game one thing through the game page.
 */
class BindWechatSuccessRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("bindWechatSuccess")
}

class BindWechatFailedRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("bindWechatFailed")
}

class ReplayMusicRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("replayMusic")
}

class PauseMusicRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("pauseMusic")
}

class BackFromIdiomRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("backFromIdiomAnswer")
}

/** Notification types 0 and 2. */
class NotificationTypeTwoRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("onNotificationClick", "2")
}

class NotificationTypeFiveRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("onNotificationClick", "5")
}

/** Notification types 3 and 4. */
class NotificationTypeThreeRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("onNotificationClick", "3")
}

/** The version name is in SPUtils' "newVersionName", which the game reads with getNewVersionName. */
class NewVersionTipsRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() = fragment.evalGameCall("showNewVersionTips")
}
