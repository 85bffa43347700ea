package com.tornetra.animal_elimination.push

import android.content.Context

/**
 * A push channel the app registers with after privacy consent.
 */
interface PushService {
    fun init(context: Context)
}
