package unnamed;

import android.content.Context;

import com.obraren.sceneadsdk.core.SceneAdSdk;

/**
 * Lock screen settings kept in the SDK's preferences.
 */
public class LockScreenSettings {

    private static final String PREFS = "lock_screen_settings";
    private static final String KEY_HIGH_TEMP_REMINDER = "high_temp_reminder_enabled";

    private static final LockScreenSettings INSTANCE = new LockScreenSettings();

    public static LockScreenSettings getInstance() {
        return INSTANCE;
    }

    /** On unless turned off in the settings; off while the SDK has no application. */
    public boolean isHighTempReminderEnabled() {
        Context context = SceneAdSdk.getApplication();
        return context != null
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_HIGH_TEMP_REMINDER, true);
    }
}
