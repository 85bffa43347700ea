/*
 * Wraps a platform Toast behind a private constructor, so makeText is the only way to get one, and
 * show passes straight through to it.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast, made and shown as Toast.makeText(...).show().
 */
public class CompatToast {

    private final Toast mToast;

    private CompatToast(Toast toast) {
        mToast = toast;
    }

    public static CompatToast makeText(Context context, CharSequence text, int duration) {
        return new CompatToast(Toast.makeText(context, text, duration));
    }

    public void show() {
        mToast.show();
    }
}
