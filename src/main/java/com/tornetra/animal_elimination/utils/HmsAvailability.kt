package com.tornetra.animal_elimination.utils

import com.blankj.utilcode.util.AppUtils

/**
 * Huawei push needs HMS Core on the device.
 */
object HmsAvailability {
    private const val HMS_CORE_PACKAGE = "com.huawei.hwid"

    fun isAvailable(): Boolean = AppUtils.isAppInstalled(HMS_CORE_PACKAGE)
}
