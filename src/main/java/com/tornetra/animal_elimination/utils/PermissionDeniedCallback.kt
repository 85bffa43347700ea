package com.tornetra.animal_elimination.utils

import android.app.Activity

/**
 * Told which permissions were denied for good ("don't ask again"), so the app can send the user
 * to the settings screen.
 */
interface PermissionDeniedCallback {
    fun onDenied(permissions: Array<out String>, activity: Activity)
}
