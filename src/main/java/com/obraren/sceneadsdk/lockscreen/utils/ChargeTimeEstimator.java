package com.obraren.sceneadsdk.lockscreen.utils;

import java.util.List;

/**
 * Estimates the minutes left until the battery is full.
 */
public class ChargeTimeEstimator {

    /** Minutes per percent when no samples are given: about two hours from empty to full. */
    private static final double DEFAULT_MINUTES_PER_PERCENT = 1.2;

    /**
     * @param minutesPerPercentSamples measured minutes per charged percent, or null to use the
     *                                 default rate
     * @return minutes to 100%, or -1 when the level is out of 0..99
     */
    public static int estimateChargeTime(int level, List<Double> minutesPerPercentSamples) {
        if (level < 0 || level >= 100) {
            return -1;
        }
        double rate = DEFAULT_MINUTES_PER_PERCENT;
        if (minutesPerPercentSamples != null && !minutesPerPercentSamples.isEmpty()) {
            double sum = 0;
            for (Double sample : minutesPerPercentSamples) {
                sum += sample;
            }
            rate = sum / minutesPerPercentSamples.size();
        }
        return (int) Math.ceil((100 - level) * rate);
    }
}
