package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obraren.sceneadsdk.core.SceneAdSdk;

/**
 * Lock screen priorities configured per package, kept in the SDK's preferences.
 */
public class PriorityStore {

    private static final String PREFS = "lock_screen_priority";

    private static final PriorityStore INSTANCE = new PriorityStore();

    public static PriorityStore getInstance() {
        return INSTANCE;
    }

    /** The configured priority of pkg, or null when none is configured. */
    public Integer lookupPriority(String pkg) {
        Context context = SceneAdSdk.getApplication();
        if (context == null || pkg == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.contains(pkg) ? prefs.getInt(pkg, 0) : null;
    }
}
