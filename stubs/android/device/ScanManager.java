// Stand-in for the hand-held terminal's built-in scanner service (a device). The code under the
// scanner's window is the system property scanner.barcode; unset, nothing is decoded.
package android.device;

import android.app.ActivityThread;
import android.content.Intent;

public class ScanManager {

    public static final int ACTION_DECODE = 200000;
    public static final int BARCODE_TAG = 200002;
    private static final String DECODE_ACTION = "android.device.scanner.DECODE";
    private static final String TAG = "barcode";

    private boolean mOpened;
    private int mOutputMode = -1;

    public boolean openScanner() {
        mOpened = true;
        return true;
    }

    public boolean closeScanner() {
        mOpened = false;
        return true;
    }

    /** 0: each decoded code goes out as a broadcast. */
    public void switchOutputMode(int mode) {
        mOutputMode = mode;
    }

    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = ids[i] == ACTION_DECODE ? DECODE_ACTION : ids[i] == BARCODE_TAG ? TAG : null;
        }
        return values;
    }

    public boolean startDecode() {
        String code = System.getProperty("scanner.barcode");
        if (!mOpened || mOutputMode != 0 || code == null) {
            return false;
        }
        byte[] bytes = code.getBytes();
        Intent intent = new Intent(DECODE_ACTION);
        intent.putExtra(TAG, bytes);
        intent.putExtra("length", bytes.length);
        intent.putExtra("barcodeType", (byte) 0);
        ActivityThread.currentApplication().sendBroadcast(intent);
        return true;
    }

    public boolean stopDecode() {
        return true;
    }
}
