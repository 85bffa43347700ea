package com.tornetra.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A tip shown over a playing ad (e.g. "watch the whole video for the reward"). It removes itself
 * SHOW_MILLIS after it is attached.
 */
public class AdTipsView extends TextView {

    static final long SHOW_MILLIS = 3000;

    public AdTipsView(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad * 2, pad, pad * 2, pad);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
    }

    public void setContent(String content) {
        setText(content);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(() -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }, SHOW_MILLIS);
    }
}
