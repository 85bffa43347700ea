// Stand-in for the Cocos2d-x engine's Utils: hideVirtualButton hides the navigation bar (immersive sticky)
// over the game view, when one is shown.
package org.cocos2dx.lib;

import android.view.View;

public class Utils {

    public static void hideVirtualButton() {
        View view = Cocos2dxGLSurfaceView.getAttached();
        if (view != null) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
