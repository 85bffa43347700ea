/*
 * Sets the device manufacturer to OPPO through ShadowBuild and checks that RomUtils2 reports its
 * OPPO platform and platform-type constants.
 */
package com.tornetra.animal_elimination.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RomUtils2Test {

    @Test
    fun platformFromTheManufacturer() {
        ShadowBuild.setManufacturer("OPPO")
        assertEquals(RomUtils2.SYS_OPPO, RomUtils2.getPlatform())
        assertEquals(RomUtils2.TYPE_OPPO, RomUtils2.getPlatformType())
    }
}
