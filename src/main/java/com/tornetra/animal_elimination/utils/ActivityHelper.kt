package com.tornetra.animal_elimination.utils

import com.blankj.utilcode.util.ActivityUtils
import com.tornetra.animal_elimination.ui.activity.MainGameActivity

object ActivityHelper {
    val instance get() = this

    /**
     * Finishes every activity above the top-most MainGameActivity. Without one, nothing is finished.
     */
    fun clearTopActivities() {
        // ActivityUtils lists the top activity first.
        val activities = ActivityUtils.getActivityList()
        val gameIndex = activities.indexOfFirst { it is MainGameActivity }
        for (i in 0 until gameIndex) {
            activities[i].finish()
        }
    }
}
