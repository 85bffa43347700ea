package com.tornetra.animal_elimination.push.bean

/**
 * A push registration: the id the push service gave this device, and which service gave it (sent to the
 * backend as gt_cid / gt_type).
 */
data class PushToken(val pushId: String?, val type: Int)
