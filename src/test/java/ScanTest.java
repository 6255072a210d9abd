/*
 * Drives the Scan module through UniAppHost lines and compares the exact list of lines the page
 * saw. The rule gives each test a fresh host, server and Activity. The tests cover the terminal
 * scanner with callbacks and events, a code cut by its length extra, listening stopped by pause
 * and restored by resume, and the camera path with its answer, its cancel and a late result.
 */
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.device.ScanManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Scan module's jobs, through the host example. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Rule
    public final UniAppHost host = new UniAppHost();

    private void lines(String... lines) throws Exception {
        for (String line : lines) {
            host.line(line);
        }
    }

    @Test
    public void terminalScanReachesCallbackAndEvent() throws Exception {
        lines("brand Android", "Scan initScanManager", "Scan getScanResult", "scanner 6901234567892", "Scan getScanStart");
        lines("scanner 6900000000000", "Scan getScanStart");
        assertEquals(List.of("callback: \"Android\"", "callback: \"6901234567892\"",
                "event scanResultEvent: {\"code\":\"6901234567892\"}", "callback: \"Android\"",
                "callback: \"6900000000000\"", "event scanResultEvent: {\"code\":\"6900000000000\"}"), host.seen);
    }

    @Test
    public void terminalLengthCutsTheCode() throws Exception {
        lines("brand Android", "Scan initScanManager", "Scan getScanResult");
        // The action comes from the same ScanManager parameter the scanner broadcasts with, so the
        // receiver gets this hand-made intent. A length of 3 over 5 bytes expects "123".
        String action = new ScanManager().getParameterString(new int[]{200000})[0];
        host.activity.sendBroadcast(new Intent(action).putExtra("barcode", "12345".getBytes()).putExtra("length", 3));
        UniAppHost.settle();
        assertEquals(List.of("callback: \"123\"", "event scanResultEvent: {\"code\":\"123\"}"), host.seen);
    }

    @Test
    public void pauseStopsListeningAndResumeListensAgain() throws Exception {
        lines("brand Android", "Scan pauseScanManager", "Scan initScanManager", "Scan getScanResult", "scanner 111",
                "Scan pauseScanManager", "pause", "Scan getScanStart", "resume", "pause", "Scan getScanStart");
        // While paused, no decoded code reaches the page; only the two brand answers are seen.
        assertEquals(List.of("callback: \"Android\"", "callback: \"Android\""), host.seen);
        lines("resume", "Scan getScanStart");
        assertEquals("callback: \"111\"", host.seen.get(3));
    }

    @Test
    public void cameraScanAnswersOrCancels() throws Exception {
        lines("Scan getScanResult", "Scan getScanStart", "camera 4006381333931", "Scan getScanStart", "camera");
        assertEquals(List.of("callback: \"robolectric\"", "callback: \"4006381333931\"",
                "event scanResultEvent: {\"code\":\"4006381333931\"}", "callback: \"robolectric\"", "toast: 取消扫描"), host.seen);
        // A late result with request code 1 after the cancel adds no seen line and no second
        // toast.
        host.scan.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "x"));
        assertEquals(5, host.seen.size());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
