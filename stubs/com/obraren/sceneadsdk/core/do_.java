// Stand-in for the ad SDK's worker under its obfuscated name `do_` (used by StartView): the same
// worker as AdWorker, with for__3 = load, byte__3 = show, else__2 = destroy.
package com.obraren.sceneadsdk.core;

import android.app.Activity;

public class do_ extends AdWorker {

    public do_(Activity activity, String positionId, AdWorkerParams params, IAdListener listener) {
        super(activity, positionId, params, listener);
    }

    public void for__3() {
        load();
    }

    public void byte__3() {
        show();
    }

    public void else__2() {
        destroy();
    }
}
