package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler that hands its messages to a Handler.Callback.
 */
public class CallbackHandler extends Handler {

    public CallbackHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public boolean postEmptyMessage(int what) {
        return sendEmptyMessage(what);
    }
}
