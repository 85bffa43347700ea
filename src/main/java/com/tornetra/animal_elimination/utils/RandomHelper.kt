package com.tornetra.animal_elimination.utils

import kotlin.random.Random

object RandomHelper {
    val instance get() = this

    /** A random Int from [from] (inclusive) to [until] (exclusive). */
    fun nextInt(from: Int, until: Int): Int = Random.nextInt(from, until)
}
