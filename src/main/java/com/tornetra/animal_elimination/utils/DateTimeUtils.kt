package com.tornetra.animal_elimination.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtils {
    /**
     * The hour of [timeMillis] in local time, two digits ("08", "16"): ReminderNotifier matches
     * hours in this text, so it holds nothing else that could contain them.
     */
    @JvmStatic
    fun getCurrentTimeStamp(timeMillis: Long): String =
        SimpleDateFormat("HH", Locale.US).format(Date(timeMillis))
}
