package com.tornetra.animal_elimination.xmad

import android.util.Log
import com.abcde.something.XmossSdk
import com.obraren.sceneadsdk.logout.IBeforeLogoutHint

/**
 * Run by the ad SDK when the user has logged out, before the logout page shows. Like a start after an
 * offline logout (MainGameActivity.checkUserLogout), the Xmoss SDK is switched off.
 */
class BeforeLogoutHint : IBeforeLogoutHint {
    override fun run() {
        Log.i("BeforeLogoutHint", "user logged out: Xmoss off")
        XmossSdk.setXmossEnabled(false)
    }
}
