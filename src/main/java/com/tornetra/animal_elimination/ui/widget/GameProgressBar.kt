/*
 * Draws a rounded loading bar: a pale track across the whole view and an orange fill whose width
 * is progress out of MAX. Each setLoaded call changes progress and redraws through invalidate.
 */
package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The game's loading bar. Each setLoaded() moves it one step, short of full while the game still
 * loads; setLoaded(true) fills it.
 */
class GameProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE0B2") }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF9800") }
    private val rect = RectF()

    fun setLoaded(finished: Boolean = false) {
        // Steps stop at MAX - STEP, so from 0 the bar reaches 95 after 19 calls and stays there;
        // only finished = true sets 100.
        progress = if (finished) MAX else minOf(progress + STEP, MAX - STEP)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // The fill's right edge is progress / MAX of the width: at 40 on a 300 px view it ends at
        // 120 px.
        rect.right = width * progress / MAX.toFloat()
        canvas.drawRoundRect(rect, radius, radius, barPaint)
    }

    private companion object {
        const val MAX = 100
        const val STEP = 5
    }
}
