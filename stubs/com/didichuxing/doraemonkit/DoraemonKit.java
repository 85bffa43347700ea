// Stand-in for DoraemonKit (DoKit, the in-app developer tool panel). It cannot run here: the old coordinates
// (com.didichuxing.doraemonkit:dokitx / doraemonkit) are not on Maven Central, and the ones that are
// (io.github.didi.dokit:dokitx 3.5.0) need androidx.databinding 4.2.2, which Central does not serve, and
// their layouts need cardview and SpinKit attributes, so aapt cannot link them. install only logs; no tool
// panel is shown.
package com.didichuxing.doraemonkit;

import android.app.Application;
import android.util.Log;

public class DoraemonKit {
    public static void install(Application app, String productId) {
        Log.d("DoraemonKit", "installed for product " + productId);
    }
}
