/*
 * Exercises the PermissionRequest builder on Robolectric activities. A request asks the activity
 * for the permissions not yet granted and reports one Boolean per request to the result callback.
 * Permissions denied without a rationale go to the rationale callback. Tests answer the system
 * dialog by replaying its last request into onRequestPermissionsResult. A permission check can
 * stop at each permission and hold the PermissionChain, which decides later by cancel or proceed.
 * The last test lists permission groups and items from PackageManager data.
 */
package com.tornetra.animal_elimination.utils

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionRequestTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    // one activity per system request: the platform takes one request at a time until answered
    private fun newActivity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var activity = newActivity()
    private val results = mutableListOf<Boolean>()
    private val deniedForGood = mutableListOf<List<String>>()

    /**
     * Every request in these tests records into the same two lists, so their order across a test
     * is the order in which requests complete.
     */
    private fun request(vararg permissions: String) = PermissionRequest.create(*permissions)
        .withRationale(object : PermissionDeniedCallback {
            override fun onDenied(permissions: Array<out String>, activity: Activity) { deniedForGood += permissions.toList() }
        })
        .withResultCallback { results += it }

    /**
     * Grants line up with the permissions in the order the request listed them.
     */
    private fun answer(vararg grants: Int) {
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants)
    }

    @Test
    fun asksForUngrantedPermissionsAndReportsTheAnswer() {
        request(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE).request(activity)
        // The duplicate READ_PHONE_STATE is asked for once, and the order asked is not the order
        // given.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answer(PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertEquals(listOf(true), results)

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true)
        activity = newActivity()
        request(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE).request(activity)
        answer(PERMISSION_DENIED, PERMISSION_DENIED)
        assertEquals(listOf(true, false), results)
        // Only WRITE_EXTERNAL_STORAGE counts as denied for good, since READ_PHONE_STATE may still
        // show a rationale.
        assertEquals(listOf(listOf(WRITE_EXTERNAL_STORAGE)), deniedForGood)

        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        request(READ_PHONE_STATE).request(activity)
        // An already granted permission needs no dialog: the callback reports true at once.
        assertEquals(listOf(true, false, true), results)
    }

    @Test
    fun permissionCheckCanHoldAndCancelTheChain() {
        val seen = mutableListOf<String>()
        var held: PermissionChain? = null
        // The check sees each permission in order and lets READ_PHONE_STATE through but holds
        // WRITE_EXTERNAL_STORAGE, so no result is reported until the chain is told what to do.
        request(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)
            .withPermissionCheck { p, chain -> seen += p; held = chain; p != WRITE_EXTERNAL_STORAGE }
            .request(activity)
        assertEquals(listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), seen)
        assertTrue(results.isEmpty())
        // Cancelling ends the request with false and without a system request.
        held!!.cancel()
        assertEquals(listOf(false), results)
        assertNull(shadowOf(activity).lastRequestedPermission)

        request(READ_PHONE_STATE).withPermissionCheck { _, chain -> held = chain; false }.request(activity)
        held!!.proceed()
        assertEquals(listOf(READ_PHONE_STATE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // The request made by proceed is still unanswered on this activity, so this second request
        // ends with false.
        request(WRITE_EXTERNAL_STORAGE).request(activity)
        assertEquals(listOf(false, false), results)
    }

    @Test
    fun groupsAndItemsAreListedOncePerName() {
        val pm = shadowOf(app.packageManager)
        pm.addPermissionGroupInfo(PermissionGroupInfo().apply { name = "g.phone"; labelRes = android.R.string.ok; descriptionRes = android.R.string.cancel })
        for (p in listOf("p.call", "p.state")) pm.addPermissionInfo(PermissionInfo().apply {
            name = p; group = "g.phone"; labelRes = android.R.string.yes; descriptionRes = android.R.string.no
        })
        val ok = app.getString(android.R.string.ok)
        val cancel = app.getString(android.R.string.cancel)
        // Two permissions in one group yield a single group made from that group's label and
        // description.
        assertEquals(listOf(PermissionGroup(ok, cancel)), PermissionRequest.getPermissionGroups(arrayOf("p.call", "p.state"), app))
        val yes = app.getString(android.R.string.yes)
        val no = app.getString(android.R.string.no)
        // Each item comes from a permission's label and description, and the repeated p.call is
        // dropped.
        assertEquals(listOf(PermissionItem(yes, no), PermissionItem(yes, no)),
            PermissionRequest.getPermissionItems(arrayOf("p.call", "p.state", "p.call"), app))
    }
}
