// The uni-app host's part, played under Robolectric: it makes the Activity, binds the Scan module
// and creates the VideoComponent on one page, then sends the JS calls of a calls file, a line at a
// time, and prints what the page sees. Run it as the README says.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.scan.Scan;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import openplatform.OpenPlatformServer;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import site.dalsania.lechange.VideoComponent;

/**
 * This class is used two ways. As a Robolectric test, run() drives a whole calls file. As a JUnit
 * rule, before() and after() bracket one test, and that test feeds lines itself through line().
 * Both ways go through start() and end by stopping platform.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost extends ExternalResource {

    /** What the page has seen, a line each, as printed. */
    final List<String> seen = new ArrayList<>();
    /**
     * Set by start(); tests reach through it to shared preferences, started activities and
     * broadcasts.
     */
    Activity activity;
    Scan scan;
    VideoComponent component;
    OpenPlatformServer platform;
    /**
     * Counts the application's shown toasts already reported, so each toast is seen once across
     * lines. For example, if 1 was reported and the list now holds 3, the next line reports
     * indexes 1 and 2 and leaves this at 3.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // Read before start(), which overwrites lechange.openapi with the local server's address.
        // Setting it again afterwards lets a URL given on the command line win.
        String openapi = System.getProperty("lechange.openapi");
        start(System.getProperty("accounts", "example/accounts.json"));
        if (openapi != null) {
            // -Dlechange.openapi=URL points Business at another platform, or at nothing listening
            System.setProperty("lechange.openapi", openapi);
        }
        try {
            // The file comes from -Dcalls. Blank lines and lines starting with # are skipped. The
            // "> " echo is only printed, never added to seen.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    line(line);
                }
            }
        } finally {
            // In finally, so the server stops even when a line throws.
            platform.stop();
        }
    }

    /** As a test rule: the host on the sample accounts, for one test. */
    @Override
    protected void before() throws Exception {
        start("example/accounts.json");
    }

    @Override
    protected void after() {
        platform.stop();
    }

    /**
     * The server starts first because its port makes the base URL that Business reads on every
     * request. setup() takes the Activity through create, start and resume before the component is
     * built on it.
     */
    void start(String accounts) throws Exception {
        platform = OpenPlatformServer.start(new File(accounts));
        System.setProperty("lechange.openapi", "http://127.0.0.1:" + platform.getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overriding the page turns each global event into a seen line such as event
        // scanResultEvent: {"code":"123"}, which the tests compare.
        WXSDKInstance page = new WXSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                see("event " + eventName + ": " + JSON.toJSONString(params));
            }
        };
        scan = new Scan();
        scan.mUniSDKInstance = page;
        // The page wraps an Activity; VideoComponentTest shows that a page over the Application is
        // refused. createView() must run before getHostView(), which stays null until then.
        component = new VideoComponent(page, null, new BasicComponentData());
        component.createView();
        activity.setContentView(component.getHostView());
        // The Barcode Scanner app, so that ZXing's scan intent resolves
        ComponentName zxing = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        // Registers the capture activity with a filter for the SCAN action and the default
        // category, so the camera scan intent resolves in the shadow package manager.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(zxing);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(zxing, filter);
    }

    /** Carries out one line of a calls file, waits for its work to end and reports what it showed. */
    void line(String line) throws Exception {
        // The line splits into at most two parts: the first word picks what to do and the rest
        // passes on whole. For example, VideoComponent startPlay {"id":"6L0XYZ5678-2"} gives
        // "VideoComponent" and "startPlay {...}".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "Scan" -> call(scan, rest);
            case "VideoComponent" -> call(component, rest);
            // Sets Build.BRAND for every later line. The Scan tests set Android before using the
            // terminal scanner.
            case "brand" -> ShadowBuild.setBrand(rest);
            // The code the scanner decodes on startDecode. It stays set for later lines until
            // another scanner line changes it.
            case "scanner" -> System.setProperty("scanner.barcode", rest);
            case "camera" -> answerCamera(rest);
            case "pause" -> scan.onActivityPause();
            case "resume" -> scan.onActivityResume();
            default -> see("unknown line: " + line);
        }
        // Settling first lets answers that request threads post to the main looper land before
        // toasts and the view are read.
        settle();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast text is read by reflection from the shadow's text field.
            see("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        // Views are reported only after VideoComponent lines. The background prints as 8 hex ARGB
        // digits, so opaque red is #FFFF0000. The loading tip is the latest dialog's texts, only
        // while it is showing. The play window is every non-empty TextView text under the host
        // view.
        if (words[0].equals("VideoComponent")) {
            View view = component.getHostView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            see("view: background " + (view.getBackground() instanceof ColorDrawable background
                    ? String.format("#%08X", background.getColor()) : "none")
                    + ", loading tip " + (dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "none")
                    + ", play window " + texts(view));
        }
    }

    /** Calls the JS method (or component property) of that name, with the JSON and a callback. */
    private void call(Object target, String rest) throws Exception {
        // The first word names the method or property. The optional rest is parsed as JSON;
        // without it an empty JSONObject is passed.
        String[] words = rest.split("\\s+", 2);
        JSONObject json = words.length > 1 ? JSON.parseObject(words[1]) : new JSONObject();
        // getMethods includes inherited public methods, and the first match wins. JS-annotated
        // methods match by Java name, WXComponentProp methods by the property name. Each
        // JSONObject parameter gets the parsed JSON and every other parameter a fresh Callback.
        for (Method method : target.getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            boolean js = method.isAnnotationPresent(UniJSMethod.class) || method.isAnnotationPresent(JSMethod.class);
            if (js && method.getName().equals(words[0]) || prop != null && prop.name().equals(words[0])) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    args[i] = type == JSONObject.class ? json : new Callback();
                }
                method.invoke(target, args);
                return;
            }
        }
        // An unknown name is reported as a seen line instead of throwing, so the rest of the file
        // still runs.
        see("no JS method " + words[0]);
    }

    /** A JS callback as the host hands it: invoke gives the last answer, later ones are dropped. */
    private class Callback implements UniJSCallback, JSCallback {
        /**
         * Once invoke has run, further answers are dropped. For example, invokeAndKeepAlive("a"),
         * invoke("b"), invoke("c") prints a and b only.
         */
        private boolean ended;

        @Override
        public void invoke(Object data) {
            // Printing goes through invokeAndKeepAlive before ended is set, so the first invoke's
            // own answer still shows.
            invokeAndKeepAlive(data);
            ended = true;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            if (!ended) {
                see("callback: " + JSON.toJSONString(data));
            }
        }
    }

    /** Answers the last camera scan started with the code, or cancels it, as the host forwards results. */
    private void answerCamera(String code) {
        ShadowActivity.IntentForResult started = null;
        // Drains the queue of activities started for result and keeps only the last. Earlier
        // starts are discarded, so a later camera line with no new start reports none.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            started = next;
        }
        if (started == null) {
            see("no camera scan started");
        } else if (code.isEmpty()) {
            // An empty code cancels with null data. Otherwise the code goes back as RESULT_OK
            // under the SCAN_RESULT extra, with the started request code.
            scan.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        } else {
            scan.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        }
    }

    /** Runs the main looper until the open platform requests have all answered, 20 s at most. */
    static void settle() throws InterruptedException {
        // One deadline, 20 s from entry, bounds the whole wait however many rounds it takes.
        long deadline = System.currentTimeMillis() + 20000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            // Business names each request thread Business- plus its method, so any live thread
            // with that prefix is a pending request.
            List<Thread> requests = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread.getName().startsWith("Business-")).toList();
            // The loop repeats because a finished thread posts a message, and handling it can
            // start another request. It returns only when no request thread remains and the looper
            // is idle, or at the deadline.
            if (requests.isEmpty() && main.isIdle() || System.currentTimeMillis() > deadline) {
                return;
            }
            for (Thread request : requests) {
                // At least 1 ms, because join(0) would wait without limit once the deadline has
                // passed.
                request.join(Math.max(1, deadline - System.currentTimeMillis()));
            }
        }
    }

    /**
     * Depth first: a view's own text comes before its children's. Empty TextViews are skipped.
     */
    private static List<CharSequence> texts(View view) {
        List<CharSequence> texts = new ArrayList<>();
        if (view instanceof TextView text && text.length() > 0) {
            texts.add(text.getText());
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Each line is both printed and kept, so tests can compare seen exactly.
     */
    private void see(String what) {
        System.out.println(what);
        seen.add(what);
    }
}
