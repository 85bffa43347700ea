/*
 * Animates a WaveView by driving its waveShiftRatio and amplitudeRatio properties through
 * ObjectAnimators grouped in one AnimatorSet. The idle set loops the shift every 2 s, raises the
 * amplitude to 0.012 and then swings it between 0.012 and 0.01. The running set finishes the
 * current shift, loops it every 3 s, settles the amplitude to 0.003 and then swings it between
 * 0.003 and 0.002. start rebuilds the idle set and restart rebuilds the running set, after
 * cancelling the old one. After release, every method does nothing. ObjectAnimator needs matching
 * setters on WaveView for both property names.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.obraren.sceneadsdk.lockscreen.ui.view.WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * 波浪图相关动画控制，水面波动、渐渐变深
 */
public class WaveAnimationController {
    private WaveView waveView;
    /**
     * Replaced on every rebuild, and null after release, which turns start, restart and finish
     * into no-ops.
     */
    private AnimatorSet animatorSet;

    public WaveAnimationController(WaveView waveView) {
        this.waveView = waveView;
        // The idle set is only built here, so nothing moves until start is called.
        createIdleAnimators();
    }

    public void start() {
        if (animatorSet != null) {
            waveView.setShowWave(true);
            // Cancelling first stops the old set's endless animators from writing the same
            // properties as the new set.
            animatorSet.cancel();
            createIdleAnimators();
            animatorSet.start();
        }
    }

    private void createIdleAnimators() {
        List<Animator> animatorList = new ArrayList<>();
        //波浪波动
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio",
                new float[]{0, 1});
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setDuration(2000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        animatorList.add(objectAnimator);

        //出现
        objectAnimator = ObjectAnimator.ofFloat(waveView, "amplitudeRatio",
                new float[]{0f, 0.012f});
        objectAnimator.setDuration(5000);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(objectAnimator);

        //渐渐变深
        objectAnimator = ObjectAnimator.ofFloat(waveView, "amplitudeRatio",
                new float[]{0.012f, 0.01f});
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setDuration(5000);
        // The 5000 ms delay equals the rise duration, so the swing begins at 0.012 just as the
        // rise ends.
        objectAnimator.setStartDelay(5000);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(objectAnimator);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }


    private void createRunningAnimators() {
        List<Animator> animatorList = new ArrayList<>();
        // The current wave runs on to 1 once, then the repeating wave takes over from 0.
        long restOfWave = (long) (3000 * (1 - waveView.getWaveShiftRatio()));
        //波浪波动
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio",
                new float[]{waveView.getWaveShiftRatio(), 1});
        // Example: a current shift of 0.4 gives 3000 * 0.6 = 1800 ms to reach 1, and the repeating
        // animator below waits the same 1800 ms.
        objectAnimator.setDuration(restOfWave);
        objectAnimator.setInterpolator(new LinearInterpolator());
        animatorList.add(objectAnimator);

        //波浪波动
        objectAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio",
                new float[]{0, 1});
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setDuration(3000);
        objectAnimator.setStartDelay(restOfWave);
        objectAnimator.setInterpolator(new LinearInterpolator());
        animatorList.add(objectAnimator);

        //加深
        objectAnimator = ObjectAnimator.ofFloat(waveView, "amplitudeRatio",
                new float[]{waveView.getAmplitudeRatio(), 0.003f});
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(objectAnimator);

        //渐渐变深
        objectAnimator = ObjectAnimator.ofFloat(waveView, "amplitudeRatio",
                new float[]{0.003f, 0.002f});
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setDuration(3000);
        // The delay equals the 3000 ms settle duration, so the swing starts from 0.003.
        objectAnimator.setStartDelay(3000);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(objectAnimator);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }

    public void restart() {
        if (animatorSet != null) {
            animatorSet.cancel();
            // Switches to the running set from the current wave state. A later start switches back
            // to the idle set.
            createRunningAnimators();
            animatorSet.start();
        }
    }

    public void finish() {
        if (animatorSet != null) {
            // end rather than cancel, so each animator sets its end value before stopping.
            animatorSet.end();
        }
    }

    public void release() {
        finish();
        // After this, the null set makes all other methods return without touching the view.
        animatorSet = null;
        waveView = null;
    }
}
