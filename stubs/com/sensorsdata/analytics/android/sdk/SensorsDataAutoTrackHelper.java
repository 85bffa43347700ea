// Stand-in for the Sensors Analytics SDK's SensorsDataAutoTrackHelper (the calls its build plugin weaves
// into click, menu, fragment and WebView code): each call becomes a plain event on SensorsDataAPI.
package com.sensorsdata.analytics.android.sdk;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each hook sends one event with a single string property through the no-argument
 * sharedInstance(), so events are logged even before the SDK is started. A clicked view is named
 * by its resource entry name, else by its class name or numeric id.
 */
public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
        if (view == null) {
            return;
        }
        track("view_click", "element_id", idName(view));
    }

    public static void trackMenuItem(Object page, MenuItem item) {
        if (item == null) {
            return;
        }
        track("menu_click", "menu_item_id", String.valueOf(item.getItemId()));
    }

    public static void loadUrl2(View webView, String url) {
        track("webview_load", "url", url);
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
        track("fragment_view_created", "screen", fragment.getClass().getName());
    }

    public static void trackFragmentResume(Object fragment) {
        track("fragment_view_screen", "screen", fragment.getClass().getName());
    }

    /** A fragment that becomes shown again counts as a screen view. */
    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        if (!hidden) {
            trackFragmentResume(fragment);
        }
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (isVisibleToUser) {
            trackFragmentResume(fragment);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }

    private static void track(String event, String key, String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
        } catch (JSONException ignored) {
        }
        SensorsDataAPI.sharedInstance().track(event, properties);
    }
}
