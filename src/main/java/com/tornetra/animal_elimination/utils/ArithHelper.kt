package com.tornetra.animal_elimination.utils

import java.math.BigDecimal
import java.math.RoundingMode

object ArithHelper {
    /**
     * [dividend] / [divisor] to two decimals, rounded down, so a download shows 100 % only when it is
     * complete. A divisor of 0 or below (length not known yet) gives 0.
     */
    fun divide(dividend: Long, divisor: Long): Double {
        if (divisor <= 0) return 0.0
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.DOWN).toDouble()
    }
}
