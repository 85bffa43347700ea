// Stand-in for the Cocos2d-x engine's GL surface view: a plain view filled with one colour where the game
// would draw. Utils.hideVirtualButton acts on the game view that is attached to a window.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class Cocos2dxGLSurfaceView extends View {

    private static WeakReference<Cocos2dxGLSurfaceView> sAttached = new WeakReference<>(null);

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sAttached = new WeakReference<>(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (sAttached.get() == this) {
            sAttached.clear();
        }
        super.onDetachedFromWindow();
    }

    static Cocos2dxGLSurfaceView getAttached() {
        return sAttached.get();
    }
}
