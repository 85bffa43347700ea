/*
 * Builds and runs a runtime-permission request. create takes the permission names, the with*
 * methods attach optional callbacks, and request passes the ungranted names to the fragment
 * returned by PermissionFragment.getFragment. The work runs on the main thread, and below API 23
 * it reports success at once. Before asking, the ungranted list goes through a PermissionChain
 * built with permissionCheck, and its verdict decides whether the fragment asks or the result
 * callback receives false. The companion also turns permission names into display groups and items
 * from PackageManager labels.
 */
package com.tornetra.animal_elimination.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlin.jvm.JvmStatic

class PermissionRequest private constructor(
    private val permissions: Array<out String>
) {
    companion object {
        /**
         * One handler on the main looper, shared by all requests, used to move request work off
         * other threads.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun create(vararg permissions: String) = PermissionRequest(permissions)

        @Throws(PackageManager.NameNotFoundException::class)
        fun getPermissionGroups(permissions: Array<String>, context: Context): MutableList<PermissionGroup> {
            // Groups are deduplicated by group name in input order, so two permissions in one
            // group yield one entry; an unknown permission or group throws NameNotFoundException
            // to the caller.
            val seenGroups = mutableListOf<String>()
            val permissionGroups = mutableListOf<PermissionGroup>()
            val pm = context.packageManager
            for (permission in permissions) {
                val permissionInfo = pm.getPermissionInfo(
                    permission, PackageManager.GET_META_DATA
                )
                if (!seenGroups.contains(permissionInfo.group)) {
                    seenGroups.add(permissionInfo.group)
                    val permissionGroupInfo = pm.getPermissionGroupInfo(
                        permissionInfo.group, PackageManager.GET_META_DATA
                    )

                    val permissionGroupName = context.resources.getString(permissionGroupInfo.labelRes)
                    val permissionGroupDescription = context.resources.getString(permissionGroupInfo.descriptionRes)

                    permissionGroups.add(PermissionGroup(permissionGroupName, permissionGroupDescription))
                }
            }

            return permissionGroups
        }

        @Throws(PackageManager.NameNotFoundException::class)
        fun getPermissionItems(permissions: Array<String>, context: Context): MutableList<PermissionItem> {
            val permissionItems = mutableListOf<PermissionItem>()
            val seenPermissions = mutableListOf<String>()
            val pm = context.packageManager
            for (permission in permissions) {
                val permissionInfo = pm.getPermissionInfo(
                    permission, PackageManager.GET_META_DATA
                )
                // Deduplicated by the permission's declared name, so a permission repeated in the
                // input adds one item.
                if (!seenPermissions.contains(permissionInfo.name)) {
                    seenPermissions.add(permissionInfo.name)

                    val permissionName = context.resources.getString(permissionInfo.labelRes)
                    val permissionDescription = context.resources.getString(permissionInfo.descriptionRes)

                    permissionItems.add(PermissionItem(permissionName, permissionDescription))
                }
            }

            return permissionItems
        }
    }

    /**
     * All three are optional and are read only when the request runs, so set them before calling
     * request.
     */
    private var resultCallback: ((Boolean) -> Unit)? = null
    private var permissionCheck: ((String, PermissionChain) -> Boolean)? = null
    private var rationale: PermissionDeniedCallback? = null

    fun withPermissionCheck(check: (String, PermissionChain) -> Boolean): PermissionRequest {
        this.permissionCheck = check
        return this
    }

    fun withRationale(rationale: PermissionDeniedCallback): PermissionRequest {
        this.rationale = rationale
        return this
    }

    fun withResultCallback(callback: (Boolean) -> Unit): PermissionRequest {
        this.resultCallback = callback
        return this
    }

    fun request(activity: Activity) {
        // Below API 23 permissions are granted at install, so the result is true without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            resultCallback?.invoke(true)
            return
        }

        // On the main thread the request runs immediately; otherwise it is posted, so the callback
        // may arrive later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestPermissions(permissions, activity)
        } else {
            mainHandler.post { requestPermissions(permissions, activity) }
        }
    }

    private fun requestPermissions(
        permissions: Array<out String>,
        activity: Activity
    ) {
        // A finishing or destroyed activity is not asked, and the result is reported as false.
        if (activity.isFinishing || activity.isDestroyed) {
            resultCallback?.invoke(false)
            return
        }

        val fragment = PermissionFragment.getFragment(activity)

        // Collect the permissions not granted yet, without duplicates
        val ungrantedPermissions = mutableListOf<String>()
        // Remove-then-add keeps one copy at the position of its last occurrence: for [A, B, A],
        // all ungranted, the list goes [A], then [A, B], then [B, A].
        permissions.forEach {
            if (!fragment.isGranted(it)) {
                ungrantedPermissions.remove(it)
                ungrantedPermissions.add(it)
            }
        }

        // When everything is already granted, success is reported with no dialog and no chain.
        if (ungrantedPermissions.isEmpty()) {
            resultCallback?.invoke(true)
        } else {
            // The final lambda receives the chain's verdict: true makes the fragment ask for the
            // ungranted permissions with the result callback and rationale, false reports failure.
            val chain = PermissionChain(
                ungrantedPermissions.iterator(),
                fragment,
                permissionCheck
            ) { proceed ->
                if (proceed) {
                    fragment.requestPermissions(
                        ungrantedPermissions,
                        resultCallback,
                        rationale,
                        this@PermissionRequest
                    )
                } else {
                    resultCallback?.invoke(false)
                }
            }

            // Nothing is asked until proceed starts the chain.
            chain.proceed()
        }
    }

}
