/*
 * Answers whether the ringer is in vibrate or normal mode; both checks read the same ringer mode,
 * so silent mode makes both false.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

public class AudioModeUtils {

    private static int ringerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service, the ringer counts as normal.
        return am == null ? AudioManager.RINGER_MODE_NORMAL : am.getRingerMode();
    }

    public static boolean isVibrateEnabled(Context context) {
        return ringerMode(context) == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isRingerEnabled(Context context) {
        return ringerMode(context) == AudioManager.RINGER_MODE_NORMAL;
    }
}
