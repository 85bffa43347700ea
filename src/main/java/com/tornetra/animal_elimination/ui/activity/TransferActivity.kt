package com.tornetra.animal_elimination.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The launcher. Hands its extras (justShowStart, startFromNotify, notificationType) on to
 * MainGameActivity and closes.
 */
class TransferActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val game = Intent(this, MainGameActivity::class.java)
        intent?.extras?.let { game.putExtras(it) }
        startActivity(game)
        overridePendingTransition(0, 0)
        finish()
    }
}
