package com.tornetra.animal_elimination.utils

/**
 * Passes each permission to the check in turn. A check that returns true lets the permission
 * through; one that returns false holds the chain until it calls proceed (go on) or cancel (give
 * up). onFinish gets true when every permission went through, false when cancelled; only once.
 */
class PermissionChain(
    private val permissions: Iterator<String>,
    val fragment: PermissionFragment,
    private val check: ((String, PermissionChain) -> Boolean)?,
    private val onFinish: (Boolean) -> Unit
) {
    private var finished = false

    fun proceed() {
        while (!finished && permissions.hasNext()) {
            val permission = permissions.next()
            if (check != null && !check.invoke(permission, this)) {
                return
            }
        }
        finish(true)
    }

    fun cancel() {
        finish(false)
    }

    private fun finish(proceed: Boolean) {
        if (!finished) {
            finished = true
            onFinish(proceed)
        }
    }
}
