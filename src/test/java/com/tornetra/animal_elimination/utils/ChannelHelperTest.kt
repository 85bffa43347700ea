/*
 * Checks how ChannelHelper picks its channel id from preferences. With nothing saved, the id
 * matches the cached id. An original channel set through PreferenceHelper replaces that, and a
 * channel put later replaces both. It also checks the bounds of a valid id, and that the
 * test-channel check follows the saved channel.
 */
package com.tornetra.animal_elimination.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Runs with the app's own AppContext, whose preferences PreferenceHelper uses.
@RunWith(RobolectricTestRunner::class)
class ChannelHelperTest {

    @Test
    fun channelIsSavedThenOriginalThenCache() {
        val helper = ChannelHelper.instance
        assertEquals(helper.getCachedChannelId(), helper.getChannelId())
        PreferenceHelper.instance.setOriginalChannel("3470003")
        assertEquals("3470003", helper.getChannelId())
        PreferenceHelper.instance.putChannel("3470004")
        // putChannel outranks setOriginalChannel: the original 3470003 is still stored, yet
        // 3470004 is returned.
        assertEquals("3470004", helper.getChannelId())
    }

    @Test
    fun validRangeIsInclusiveAndNumeric() {
        val helper = ChannelHelper.instance
        assertTrue(helper.isValidChannelId("3470001"))
        assertTrue(helper.isValidChannelId("3470005"))
        // 3470000 and 3470006 sit one past each end of the accepted range.
        assertFalse(helper.isValidChannelId("3470000"))
        assertFalse(helper.isValidChannelId("3470006"))
        assertFalse(helper.isValidChannelId("abc"))
    }

    @Test
    fun testChannelIsTheSavedOne() {
        PreferenceHelper.instance.putChannel("3470002")
        assertTrue(ChannelHelper.instance.isTestChannel())
        PreferenceHelper.instance.putChannel("3470001")
        assertFalse(ChannelHelper.instance.isTestChannel())
    }
}
