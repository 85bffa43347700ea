/*
 * On logout, switches the SDK to audit mode, turns off the lock screen, silences the keep-alive
 * notification's click, and stops the three KeepLive services. It then runs an optional host hook
 * and opens a page whose only button closes every activity. start runs all of this on the main
 * thread, and the page ignores Back, so only the button leaves it.
 */
package com.obraren.sceneadsdk.logout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.service.HideForegroundService;
import com.fanjun.keeplive.service.LocalService;
import com.fanjun.keeplive.service.RemoteService;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.BaseActivity;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.log.LogUtils;

import unnamed.MainThreadRunner;

/**
 * 注销后显示的页面
 */
public class LogoutHintActivity extends BaseActivity {

	/**
	 * 注销时关闭锁屏及保活的相关服务
	 */
	public static void logoutOperating(Context context) {
		SceneAdSdk.setAuditMode(true);

		SceneAdSdk.setNeedLockerScreen(false);

		// 清空保活通知栏的点击事件
		if (KeepLive.foregroundNotification != null) {
			// An empty listener makes taps on the notification do nothing while it is still shown.
			KeepLive.foregroundNotification.foregroundNotificationClickListener(new ForegroundNotificationClickListener() {
				@Override
				public void foregroundNotificationClick(Context context, Intent intent) {
				}
			});
		}

		Intent local = new Intent(context, LocalService.class);
		Intent remote = new Intent(context, RemoteService.class);
		Intent foreground = new Intent(context, HideForegroundService.class);

		context.stopService(local);
		context.stopService(remote);
		context.stopService(foreground);

	}

	public static void start (Context context) {
		// Work is posted to the main thread so start can be called from any thread.
		MainThreadRunner.runOnMainThread(() -> {
			logoutOperating(context);

			try {
				// Creates the hook through its no-arg constructor; any failure, including a null
				// class or wrong type, is logged and the hint page still opens.
				IBeforeLogoutHint beforeLogoutHint = (IBeforeLogoutHint) SceneAdSdk.getParams().getBeforeLogoutHint().newInstance();
				beforeLogoutHint.run();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.logw(null, e.getMessage());
			}

			context.startActivity(new Intent(context, LogoutHintActivity.class));
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout_hint_sceneadsdk);
		findViewById(R.id.exit_btn).setOnClickListener((v) -> {
			// 关闭所有页面退出应用
			ActivityUtils.finishAllActivities();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
	}

	@Override
	public void onBackPressed() {

	}
}
