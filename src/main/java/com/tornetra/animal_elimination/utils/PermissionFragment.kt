package com.tornetra.animal_elimination.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A view-less fragment that asks the system for permissions on behalf of its activity and reports
 * the answer.
 */
class PermissionFragment : Fragment() {

    companion object {
        private const val TAG = "PermissionFragment"
        private const val REQUEST_CODE = 0x2a

        /** The activity's permission fragment, added now if it has none yet. */
        fun getFragment(activity: Activity): PermissionFragment {
            val fm = (activity as FragmentActivity).supportFragmentManager
            var fragment = fm.findFragmentByTag(TAG) as PermissionFragment?
            if (fragment == null) {
                fragment = PermissionFragment()
                fm.beginTransaction().add(fragment, TAG).commitNow()
            }
            return fragment
        }
    }

    private var resultCallback: ((Boolean) -> Unit)? = null
    private var rationale: PermissionDeniedCallback? = null
    // the request being answered, kept alive until its answer arrives
    private var pendingRequest: PermissionRequest? = null

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermissions(
        permissions: List<String>,
        resultCallback: ((Boolean) -> Unit)?,
        rationale: PermissionDeniedCallback?,
        request: PermissionRequest
    ) {
        this.resultCallback = resultCallback
        this.rationale = rationale
        this.pendingRequest = request
        @Suppress("DEPRECATION")
        requestPermissions(permissions.toTypedArray(), REQUEST_CODE)
    }

    /**
     * An interrupted request (empty answer) reports false. All granted reports true. Otherwise the permissions denied for good (no rationale may be
     * shown any more) go to the rationale callback first, then false is reported.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE || pendingRequest == null) {
            return
        }
        val callback = resultCallback
        val deniedCallback = rationale
        resultCallback = null
        rationale = null
        pendingRequest = null

        if (permissions.isEmpty()) {
            callback?.invoke(false)
            return
        }
        val denied = permissions.filterIndexed { i, _ ->
            i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            callback?.invoke(true)
            return
        }
        @Suppress("DEPRECATION")
        val deniedForGood = denied.filter { !shouldShowRequestPermissionRationale(it) }
        if (deniedForGood.isNotEmpty()) {
            deniedCallback?.onDenied(deniedForGood.toTypedArray(), requireActivity())
        }
        callback?.invoke(false)
    }
}
