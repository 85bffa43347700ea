/*
 * Estimates remaining battery usage from the battery percentage and which radios and features the
 * caller reports as on. Each active feature adds a drain rate, and every rate is divided by the
 * device capacity ratio from DeviceProfile. When sample statistics exist, each built-in rate is
 * blended with the averaged sampled rate, weighted by how many samples there are. The percentage
 * is divided by the total rate and one is added. A feature is skipped whenever DeviceProfile
 * reports its mode as LEVEL_ON.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

public class BatteryLifeEstimator
{
    /**
     * The sample count squared is divided by this to get the weight of sampled rates against
     * built-in rates, capped at 1.
     */
    private static final double SAMPLE_DIVISOR = 500.0;
    /**
     * Added per brightness level on top of the base factor 2.0, so brightness 125 gives 2.0 + 1.25
     * = 3.25.
     */
    private static final double SCREEN_TIMEOUT_FACTOR = 0.01;




    /**
     * Returns 0 when batteryPct is not positive. Otherwise it returns the truncated batteryPct
     * divided by the summed rate, plus one. Each map in sampleStat must hold all seven keys read
     * below, because a missing key yields null and unboxing it throws NullPointerException.
     */
    public static int estimateUsageDays(Context context, int batteryPct, int wakeup_count,
                                        int isWiFiAvail, int isGSMAvail, int commMode, int isBTAvail, int sync,
                                        int brightness,
                                        double screenTimeout, int isGPSEnabled,
                                        ArrayList<Map<String, Double>> sampleStat)
    {
        // Capacity divided by 1800, so a 3600 capacity gives 2.0 and halves every built-in rate.
        double currentDeviceCapacityRatio = DeviceProfile.getCapacityRatio();
        double screen_timeout_delta;
        double x;

        int usage = 0;

        double ampCount_avg_comm = 0;
        double ampCount_avg_wifi = 0;
        double ampCount_avg_gprs = 0;

        double ampCount_avg_brtns = 0;
        double ampCount_avg_bt = 0;
        double ampCount_avg_sync = 0;
        double ampCount_avg_gps = 0;

        double ampCount_add = 0;
        double ampCount_mul = 0;
        double ampCount_timeout = 0;

        double weight = 0;

        if(batteryPct <= 0)
            return usage;
        // A brightness of -2 is replaced by 125 before the screen factor is computed.
        if(brightness == -2)
        	brightness = 125;
        
        // A null or empty sample list falls through to the fixed-rate branch below.
        if(sampleStat != null && sampleStat.size() != 0)
        {
        	int size = sampleStat.size();
            for(int i = 0; i < size; i++)
            {
                ampCount_avg_comm += sampleStat.get(i).get("comm_mode");
                
                ampCount_avg_wifi += sampleStat.get(i).get("wifi");
                
                ampCount_avg_gprs += sampleStat.get(i).get("gprs");
                
                ampCount_avg_brtns += sampleStat.get(i).get("brightness");
                
                ampCount_avg_bt += sampleStat.get(i).get("bluetooth");
                
                ampCount_avg_sync += sampleStat.get(i).get("autosync");
                
                ampCount_avg_gps += sampleStat.get(i).get("gps");
            }
            // Sample weight grows with the square of the count: 10 samples give 100 / 500 = 0.2,
            // and 20 give 0.8. From 23 samples on it stays at 1, so only the samples count.
            weight = Math.min(1.0, size * size / SAMPLE_DIVISOR);
        	// Blend example with weight 0.2, ratio 1 and a sampled average of 0.005: 0.8 * 0.0027
        	// + 0.2 * 0.005 = 0.00316.
        	if(DeviceProfile.getCommMode() != DeviceProfile.LEVEL_ON && commMode == 1)
        	{
                x = ampCount_avg_comm / size;
                ampCount_add += (1 - weight) * 0.0027 / currentDeviceCapacityRatio + weight * x;
            }
        	if(DeviceProfile.getGprsMode() != DeviceProfile.LEVEL_ON && isGSMAvail == 1)
        	{
                x = ampCount_avg_gprs / size;
                ampCount_add += (1 - weight) * 0.008 / currentDeviceCapacityRatio + weight * x;
            }
        	if(DeviceProfile.getGpsMode() != DeviceProfile.LEVEL_ON && isGPSEnabled == 1)
        	{
                x = ampCount_avg_gps / size;
                ampCount_add += (1 - weight) * 0.024 / currentDeviceCapacityRatio + weight * x;
            }
        	if(DeviceProfile.getWifiMode() != DeviceProfile.LEVEL_ON && isWiFiAvail == 1)
        	{
                x = ampCount_avg_wifi / size;
                ampCount_add += (1 - weight) * 0.008 / currentDeviceCapacityRatio + weight * x;
            }

            // Unlike the feature terms, the screen term is always added. With timeout 30 and
            // brightness 125 it is 0.00096 * 30 * 3.25 = 0.0936 before blending.
            screen_timeout_delta = 0.00096 * screenTimeout * getScreenTimeoutFactor(brightness);
        	x = ampCount_avg_brtns / size;
            ampCount_add += (1 - weight) * screen_timeout_delta / currentDeviceCapacityRatio + weight * x;
        	if(DeviceProfile.getBluetoothMode() != DeviceProfile.LEVEL_ON && isBTAvail == 1)
        	{
                x = ampCount_avg_bt / size;
                ampCount_add += (1 - weight) * 0.008 / currentDeviceCapacityRatio + weight * x;
            }
        	if(sync == 1)
        	{
                x = ampCount_avg_sync / size;
                ampCount_add += (1 - weight) * 0.008 / currentDeviceCapacityRatio + weight * x;
            }
            // The wakeup term is never blended with samples. For example, 10 wakeups give 0.00135
            // + 0.0027 = 0.00405 at ratio 1.
            ampCount_timeout = (0.000135 * wakeup_count + 0.0027) / currentDeviceCapacityRatio;
        }
        else
        {
        	// With no samples, each active feature adds its built-in rate divided by the capacity
        	// ratio.
        	if(DeviceProfile.getWifiMode() != DeviceProfile.LEVEL_ON && isWiFiAvail == 1)
        	{
                x = 0.008 / currentDeviceCapacityRatio;
        		ampCount_add += x;
            }
        	if(DeviceProfile.getGprsMode() != DeviceProfile.LEVEL_ON && isGSMAvail == 1)
        	{
                x = 0.008 / currentDeviceCapacityRatio;
        		ampCount_add += x;
            }

        	if(DeviceProfile.getCommMode() != DeviceProfile.LEVEL_ON && commMode == 1)
        	{
                x = 0.0027 / currentDeviceCapacityRatio;
        		ampCount_add += x;
            }
        	if(DeviceProfile.getGpsMode() != DeviceProfile.LEVEL_ON && isGPSEnabled == 1)
        	{
                x = 0.024 / currentDeviceCapacityRatio;
        		ampCount_add += x;
            }
        	if(DeviceProfile.getBluetoothMode() != DeviceProfile.LEVEL_ON && isBTAvail == 1)
        	{
                x = 0.008 / currentDeviceCapacityRatio;
        		ampCount_add += x;
            }
        	if(sync == 1)
        	{
                x = 0.008 / currentDeviceCapacityRatio;
        		ampCount_add += x;
            }

            // Here the screen term goes into ampCount_mul rather than ampCount_add. Both are
            // summed below, so the split does not change the result.
            ampCount_mul = 0.00096 * screenTimeout * getScreenTimeoutFactor(brightness) / currentDeviceCapacityRatio;
            ampCount_timeout = (0.000135 * wakeup_count + 0.0027) / currentDeviceCapacityRatio;
        }

        // Example: batteryPct 80 and a total rate of 0.1 give 800, and the increment below makes
        // it 801.
        usage = (int)((double)batteryPct / (ampCount_add + ampCount_mul + ampCount_timeout));
        usage++;

        return usage;
    }

    /**
     * Linear in level: 0 gives 2.0 and 255 gives 4.55.
     */
    public static double getScreenTimeoutFactor(int level) {
        return 2.0 + level * SCREEN_TIMEOUT_FACTOR;
    }
}
