/*
 * Reports the Bluetooth adapter's state code and falls back to STATE_OFF, so callers never handle
 * a null adapter or an exception.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothStateUtils {

    /** The adapter's BluetoothAdapter.STATE_* code; STATE_OFF without an adapter or access. */
    public static int getBluetoothState(Context context) {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
        } catch (SecurityException e) {
            return BluetoothAdapter.STATE_OFF;
        }
    }
}
