/*
 * Draws a filled sine wave whose shape follows two ratios set from outside. Each setter asks for a
 * redraw, and onDraw rebuilds one reused Path on every pass from the current width, height and
 * ratios.
 */
package com.obraren.sceneadsdk.lockscreen.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filling the lower half of the view, its surface a sine wave. waveShiftRatio (0..1) moves
 * the wave by that part of its length; amplitudeRatio is the wave height as a part of the view
 * height.
 */
public class WaveView extends View {

    private static final float WATER_LEVEL_RATIO = 0.5f;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();

    private float waveShiftRatio;
    private float amplitudeRatio;
    /**
     * False by default, so nothing is drawn until setShowWave(true) is called.
     */
    private boolean showWave;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(Color.argb(0x99, 0x3C, 0xB3, 0x71));
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        // An unchanged value skips invalidate, so setting the same ratio again causes no redraw;
        // setShowWave has no such check.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A zero size would make the angle below divide by zero, so drawing waits for layout.
        if (!showWave || width == 0 || height == 0) {
            return;
        }
        float waterLevel = height * WATER_LEVEL_RATIO;
        float amplitude = height * amplitudeRatio;
        double shift = waveShiftRatio * 2 * Math.PI;
        wavePath.reset();
        // The path starts at the bottom-left corner and ends at the bottom-right before it closes,
        // which fills everything under the curve.
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            // The angle covers one full period across the width. With height 200 and
            // amplitudeRatio 0.05 the surface swings 10 px around y=100. At waveShiftRatio 0.25
            // the angle at x=0 is -π/2, so the left edge sits at its highest point, y=90.
            double angle = 2 * Math.PI * x / width - shift;
            wavePath.lineTo(x, (float) (waterLevel + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
