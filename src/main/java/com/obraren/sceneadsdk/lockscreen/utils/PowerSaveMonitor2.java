/*
 * Keeps one process-wide snapshot of battery and radio states, turns it into an endurance
 * estimate, and broadcasts the estimate each time a handled state changes. The private constructor
 * reads the starting states, starts SystemStateMonitor, and registers an inner receiver for its
 * relayed actions plus the system battery broadcast. getInstance builds the monitor lazily, but
 * only after SdkContextHolder.init has set the application context. Each handled event updates a
 * cached field, recomputes through BatteryLifeEstimator and broadcasts the result with its change
 * from the previous estimate. clearContext unregisters the receiver and drops the singleton so the
 * next getInstance builds a fresh one.
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.Map;

import unnamed.AirplaneModeUtils;
import unnamed.BluetoothStateUtils;
import unnamed.WifiHotspotUtils;
import unnamed.MobileDataUtils;
import unnamed.GpsStateUtils;

/**
 * 省电模式  监听系统设置变化，计算续航时间
 */
public class PowerSaveMonitor2 extends SdkContextHolder {

	/**
	 * Single instance handed to every caller; clearContext resets it to null.
	 */
	private static PowerSaveMonitor2 instance;
	/**
	 * Set in the constructor and nulled once unregistered, so clearContext unregisters it at most
	 * once.
	 */
	private PowerReceiver receiver;

	/**
	 * 省电模式
	 */
	private int powerSaveMode;
	/** 电池电量 */
	private int batteryLevel;// 0-100
	/** 充电中 */
	private int charging;// 1为充电中，0为非充电状态

	/**
	 * 1 while mobile data is on, else 0; events later store the relayed status extra directly.
	 */
	private int mobileDataEnabled;

	/** wifi开关状态 */
	private int wifiEnabled;

	/**
	 * 1 while Bluetooth is on or turning on, else 0.
	 */
	private int bluetoothEnabled;
	 
	 /* GPS开关状态 */
	private int gpsEnabled; 

	/**
	 * Passed to the estimator but never assigned in this class, so it stays 0.
	 */
	private int screenOn;

	/** 是否打开热点 **/
	private int hotspotEnabled;

	/** 电池估计使用时间（小时） */
	private double estimatedHours;

	//******计算*************
	/** 剩余续航时间 */
	private int enduranceTime;

	/** 记录上一次的电量 */
	private int lastBatteryPercent = -1;
	/**
	 * Estimate from the previous broadcast; 0 means none yet, so the first broadcast reports an
	 * added time of 0.
	 */
	private int lastEndurance = 0;

	// 比上次多出的时间
	private int addedTime = 0;

	private PowerSaveMonitor2() {
		// States are filled before the receiver is registered, so the first event already computes
		// from real values.
		this.initStates();

		receiver = new PowerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SystemStateMonitor.ACTION_WIFI_CHANGED);
		filter.addAction(SystemStateMonitor.ACTION_GPRS_CHANGED);
		filter.addAction(SystemStateMonitor.ACTION_AIRPLANE_CHANGED);
		filter.addAction(SystemStateMonitor.ACTION_SCREEN_BRIGHTNESS_CHANGED);
		filter.addAction(SystemStateMonitor.ACTION_BLUETOOTH_CHANGED);
		filter.addAction(SystemStateMonitor.ACTION_AUTOSYNC_CHANGED);
		filter.addAction(SystemStateMonitor.ACTION_GPS_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Sent when a process-kill pass finishes; the answer to it carries extra kill details.
		filter.addAction("xmscenesdk.powersave.contants.action_kill_process_finish");
		// the actions above are relayed by SystemStateMonitor
		SystemStateMonitor.start(appContext);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery intent at
		// once and triggers a first estimate.
		appContext.registerReceiver(receiver, filter);
	}

	public static PowerSaveMonitor2 getInstance() {
		// Returns null until SdkContextHolder.init has run, so callers must check the result.
		if (appContext == null) {
			return null;
		}
		if (instance == null) {
			instance = new PowerSaveMonitor2();
		}
		return instance;
	}

	/**
	 * Does not call the base method, so the shared appContext stays set and a later getInstance
	 * can rebuild the monitor.
	 */
	@Override
	public void clearContext() {
		if (receiver != null) {
			// If unregistering throws, receiver keeps its value but the singleton is still
			// dropped.
			try {
				appContext.unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				
			}
		}
		instance = null;
	}

	/**
	 * 获取各个状态，GPS状态在新线程获取
	 */
	private void initStates() {

	    powerSaveMode = PowerModeProvider.getPowerMode(appContext);
		this.batteryLevel = BatteryLevelReader.getBatteryLevel(appContext);

		this.charging = 0;
		// Either check is enough, so a plugged-in but full battery still counts as 1.
		if (BatteryLevelReader.isCharging(appContext) || BatteryLevelReader.isPluggedIn(appContext)) {
			this.charging = 1;
		}
		
		this.mobileDataEnabled = 0;
		if (MobileDataUtils.isMobileDataEnabled(appContext)) {
			this.mobileDataEnabled = 1;
		}

		// Only airplane mode sets this to 0; the Wi-Fi radio state itself is not read here.
		this.wifiEnabled = 1;//默认wi—fi是打开的
		if (AirplaneModeUtils.isAirplaneModeOn(appContext)) {
			this.wifiEnabled = 0;
		}

		this.bluetoothEnabled = 0;
		int bluetoothState = BluetoothStateUtils.getBluetoothState(appContext);
		if (bluetoothState == BluetoothAdapter.STATE_TURNING_ON
				|| bluetoothState == BluetoothAdapter.STATE_ON) {
			this.bluetoothEnabled = 1;
		}
		 
		 // Until this thread finishes, gpsEnabled stays 0, so an early estimate runs without GPS.
		 new Thread(new Runnable() {
	         @Override
	         public void run() {
	        	    gpsEnabled = 0;
	        		if (GpsStateUtils.isGpsEnabled(appContext)) {
	        			gpsEnabled = 1;
	        		}
	         }
	     }).start();
	
		//默认不开启热点
		this.hotspotEnabled = 0;
		if (WifiHotspotUtils.isHotspotEnabled(appContext)) {
			this.hotspotEnabled = 1;
		}
		
	    this.estimatedHours = BatteryCapacityReader.getEstimatedHours(appContext);
		// Out-of-range readings fall back to 8.0 hours; for example, a reader returning 0 or 20000
		// gives 8.0.
		if(this.estimatedHours > 10000 || this.estimatedHours <= 0) {
			this.estimatedHours = 8.0;
		}
	}
	
	/**
	 * The correction list is always empty, so the result depends only on the cached fields.
	 */
	private int calculateEndurance(Context context) {
		ArrayList<Map<String, Double>> correctionValues =new ArrayList<Map<String, Double>>();
		return BatteryLifeEstimator.estimateUsageDays(context,
				batteryLevel, powerSaveMode, charging, mobileDataEnabled,
				wifiEnabled, bluetoothEnabled, gpsEnabled, screenOn,
				estimatedHours, hotspotEnabled, correctionValues);
	}

	/* 广播数据 */
	private void sendEnduranceBroadcast(Context context, int enduranceTime, int killAppSize) {
		// The first call only stores the estimate; later calls store the absolute change, so 300
		// then 280, or 280 then 300, both give add_time 20.
		if (lastEndurance == 0) {
			lastEndurance = enduranceTime;
		} else {
			addedTime = Math.abs(enduranceTime - lastEndurance);
			lastEndurance = enduranceTime;
		}

		Intent allInOne = new Intent(
				"com.fafa.applocker.gowidget.powersave.constants.answer_available_time");

		allInOne.putExtra("endurance_time", enduranceTime);
		// -1 marks a regular update rather than a kill result.
		allInOne.putExtra("kill_app_size", killAppSize);
		allInOne.putExtra("add_time", addedTime);
		
		context.sendBroadcast(allInOne);
	}

	/**
	 * Recomputes from cached fields without re-reading system settings.
	 */
	public void refresh() {
		enduranceTime = calculateEndurance(appContext);
		sendEnduranceBroadcast(appContext, enduranceTime, -1);
	}

	private class PowerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Re-read on every event, including actions that send no broadcast.
			powerSaveMode = PowerModeProvider.getPowerMode(appContext);
			if (action.equals(SystemStateMonitor.ACTION_WIFI_CHANGED)) {
				// Wi-Fi enabled or enabling counts as charging; a missing extra reads as unknown,
				// which counts as not charging.
				int status = intent.getIntExtra(SystemStateMonitor.EXTRA_STATUS, WifiManager.WIFI_STATE_UNKNOWN);
				if (status == WifiManager.WIFI_STATE_ENABLED || status == WifiManager.WIFI_STATE_ENABLING) {
					charging = 1;
				} else {
					charging = 0;
				}
				
				enduranceTime = calculateEndurance(context);
				sendEnduranceBroadcast(context, enduranceTime, -1);
				
			} else if (action.equals(SystemStateMonitor.ACTION_GPRS_CHANGED)) {// GPRS状态改变
				// A missing extra reads as 0 (off).
				mobileDataEnabled = intent.getIntExtra(SystemStateMonitor.EXTRA_STATUS, 0);
				
				enduranceTime = calculateEndurance(context);
				sendEnduranceBroadcast(context, enduranceTime, -1);
				
			} else if (action.equals(SystemStateMonitor.ACTION_AIRPLANE_CHANGED)) {
			
				// Only STATE_ON sets Wi-Fi to 0; any other value, including a missing extra, sets
				// it to 1.
				if (intent.getIntExtra(SystemStateMonitor.EXTRA_STATUS, 0) == SystemStateMonitor.STATE_ON) {//on
					wifiEnabled = 0;
				} else {//off
					wifiEnabled = 1;
				}
				
				enduranceTime = calculateEndurance(context);
				sendEnduranceBroadcast(context, enduranceTime, -1);
				
			} else if (action.equals(SystemStateMonitor.ACTION_SCREEN_BRIGHTNESS_CHANGED)) {
				
			} else if (action.equals(SystemStateMonitor.ACTION_BLUETOOTH_CHANGED)) {
				int bluetoothState = intent.getIntExtra(SystemStateMonitor.EXTRA_STATUS, 0);
				if (bluetoothState == BluetoothAdapter.STATE_TURNING_ON // 11 正在开启
						|| bluetoothState == BluetoothAdapter.STATE_ON) { // 12 已经开启

					bluetoothEnabled = 1;

				} else {
					bluetoothEnabled = 0;
				}
				
				enduranceTime = calculateEndurance(context);
				sendEnduranceBroadcast(context, enduranceTime, -1);
				
			}

			else if (action.equals(SystemStateMonitor.ACTION_AUTOSYNC_CHANGED)) {
				gpsEnabled = intent.getIntExtra(SystemStateMonitor.EXTRA_STATUS, 0);
				
				enduranceTime = calculateEndurance(context);
				sendEnduranceBroadcast(context, enduranceTime, -1);
				
			} else if (action.equals(SystemStateMonitor.ACTION_GPS_CHANGED)) {
				hotspotEnabled = intent.getIntExtra(SystemStateMonitor.EXTRA_STATUS, 0);

				enduranceTime = calculateEndurance(context);
				sendEnduranceBroadcast(context, enduranceTime, -1);
				
			}else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// A missing or zero level or scale ends the handler with no update, which also
				// keeps the division below from dividing by zero.
				int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				if (rawLevel == 0) {
					return;
				}
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				if (scale == 0) {
					return;
				}
				// Integer division: level 45 on scale 50 gives 90; level 1 on scale 3 gives 33.
				int batteryPercent = rawLevel * 100 / scale;
				batteryLevel = batteryPercent;

				lastBatteryPercent = batteryPercent;

				enduranceTime = calculateEndurance(context);
				sendEnduranceBroadcast(context, enduranceTime, -1);
				
			} else if (action.equals("xmscenesdk.powersave.contants.action_kill_process_finish")) {

				final int killotherProcessSize = intent.getIntExtra(
						"kill_app_size", 0);
				final ArrayList<String> killAppPackNames=intent.getStringArrayListExtra("kill_apps_package_names");
			
				// Same first-call and absolute-difference rule as sendEnduranceBroadcast, written
				// out here so the broadcast can also carry the kill count, package names and
				// from_kill_util.
				enduranceTime = calculateEndurance(context);						
				if (lastEndurance == 0) {
					lastEndurance = enduranceTime;
				} else {
					addedTime = Math.abs(enduranceTime - lastEndurance);
					lastEndurance =enduranceTime;
				}

				Intent killIntent = new Intent("com.fafa.applocker.gowidget.powersave.constants.answer_available_time");
				killIntent.putExtra("endurance_time", enduranceTime);
				killIntent.putExtra("kill_app_size", killotherProcessSize);
				killIntent.putExtra("add_time", addedTime);
				killIntent.putExtra("from_kill_util", true);
				killIntent.putStringArrayListExtra("kill_apps_package_names", killAppPackNames);
				context.sendBroadcast(killIntent);
				
			}
		}

	}

}
