/*
 * Posts a CocosEvent of type STORE_FINISH on the default EventBus each time it runs.
 */
package com.tornetra.animal_elimination.ui.fragment

import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus

internal object PostStoreFinishRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(CocosEvent(CocosEvent.STORE_FINISH))
    }
}
