/*
 * Exercises VideoComponent through UniAppHost lines against the local server started from
 * example/accounts.json, and compares mostly the callback lines. The tests cover creation,
 * setColor, login success and failure, device lists with and without devices, and playing a
 * channel in the view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.dalsania.lechange.VideoComponent;
import site.dalsania.lechange.business.Business;

/** The video component's jobs, through the host example and the open platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoComponentTest {

    /**
     * Login with the sample account that has devices; most tests start with it.
     */
    private static final String HOME = "VideoComponent loginInterface {\"appId\":\"lc-app-home\",\"appSecret\":\"home-secret\"}";
    /**
     * The expected answer for the first channel: the ChannelInfo getters plus msg, code and id,
     * where id is the uuid 5K0ABC1234-0.
     */
    private static final String HALL = "callback: {\"msg\":\"设备获取设备信息成功\",\"code\":0,\"cloudMealStates\":1,\"index\":0,"
            + "\"backgroudImgURL\":\"http://127.0.0.1/hall.jpg\",\"deviceCode\":\"5K0ABC1234\",\"alarmStatus\":0,\"encrypt\":0,"
            + "\"encryptMode\":0,\"name\":\"Hall\",\"deviceModel\":\"TP1\",\"id\":\"5K0ABC1234-0\",\"state\":\"online\",\"ability\":\"WLAN,PTZ\"}";

    @Rule
    public final UniAppHost host = new UniAppHost();

    /**
     * Only callback lines, so event, toast and view lines do not disturb the comparison.
     */
    private List<String> callbacks() {
        return host.seen.stream().filter(line -> line.startsWith("callback: ")).toList();
    }

    @Test
    public void creationNeedsAnActivityAndSetColorPaintsRed() throws Exception {
        // A page over the Application, not an Activity, which the constructor refuses.
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new VideoComponent(page, null, new BasicComponentData()));
        assertEquals("获取Activity失败", e.getMessage());
        host.line("VideoComponent setColor");
        assertEquals("view: background #FFFF0000, loading tip none, play window []", host.seen.get(0));
    }

    @Test
    public void loginAnswersThenGivesTheFirstChannel() throws Exception {
        host.line(HOME);
        assertEquals(List.of("callback: {\"msg\":\"登陆成功\",\"code\":0}", HALL), callbacks());
        SharedPreferences sp = host.activity.getSharedPreferences("Lechange", Context.MODE_PRIVATE);
        // Login stores appid, appsecret and a fixed appurl in private preferences.
        assertEquals("lc-app-home home-secret openapi.lechange.cn:443",
                sp.getString("appid", null) + " " + sp.getString("appsecret", null) + " " + sp.getString("appurl", null));
    }

    @Test
    public void loginFailsWithWrongSecretOrNoPlatform() throws Exception {
        host.line("VideoComponent loginInterface {\"appId\":\"lc-app-home\",\"appSecret\":\"wrong\"}");
        // With the server stopped, the second login cannot connect and ends with code 2.
        host.platform.stop();
        host.line(HOME);
        assertEquals(List.of("callback: {\"msg\":\"登陆失败:token failed\",\"code\":1}",
                "callback: {\"msg\":\"登陆失败:unknown\",\"code\":2}"), callbacks());
    }

    @Test
    public void deviceListGivesTheFirstChannelOrNoDevice() throws Exception {
        host.line(HOME);
        host.line("VideoComponent getDeviceList {\"testArgs\":\"t\"}");
        assertEquals(HALL, callbacks().get(2));
        // Logging into the account with no devices makes the next list answer code 1. seen is
        // cleared so callbacks() holds only that answer.
        host.line("VideoComponent loginInterface {\"appId\":\"lc-app-empty\",\"appSecret\":\"empty-secret\"}");
        host.seen.clear();
        host.line("VideoComponent getDeviceList {\"testArgs\":\"t\"}");
        assertEquals(List.of("callback: {\"msg\":\"无设备\",\"code\":1}"), callbacks());
    }

    @Test
    public void startPlayPlaysTheChannelInTheView() throws Exception {
        host.line(HOME);
        host.line("VideoComponent startPlay {\"id\":\"6L0XYZ5678-2\"}");
        String last = host.seen.get(host.seen.size() - 1);
        // The id 6L0XYZ5678-2 gives device 6L0XYZ5678 and channel 2. The window shows the login
        // token, and the key equals the device code.
        assertTrue(Business.getInstance().getToken().length() > 0);
        assertEquals("view: background none, loading tip [开始播放], play window [playing token="
                + Business.getInstance().getToken() + " device=6L0XYZ5678 key=6L0XYZ5678 channel=2]", last);
    }
}
