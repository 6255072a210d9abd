/*
 * Client for the open platform, kept as one shared instance. init sets the app id, secret and
 * host. adminlogin fetches a token that the caller stores with setToken, and getChannelList sends
 * that token to list devices and caches their channels for getChannel. Each request runs on its
 * own thread named Business- plus its method and signs its body in post(). It answers through a
 * Handler message whose what code separates success from failure. mToken and mChannelList are read
 * and written across those threads.
 */
package site.dalsania.lechange.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import site.dalsania.lechange.business.entity.ChannelInfo;

/**
 * Talks to the Lechange open platform. Requests go to https://host/openapi/method, or to the base
 * URL that the system property lechange.openapi names. Each runs on a thread of its own and
 * answers through the Handler given.
 */
public class Business {

    private static final String TAG = "Business";
    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static final Business instance = new Business();

    private String mAppId;
    private String mAppSecret;
    private String mHost;
    private String mToken;
    /**
     * Starts empty, so getChannel returns null before any list. A list answer with code "0"
     * replaces it whole, even when that list is empty.
     */
    private List<ChannelInfo> mChannelList = new ArrayList<>();

    public static class RetObject {
        public String mMsg;
        public Object resp;
    }

    public static Business getInstance() {
        return instance;
    }

    public void init(String appId, String appSecret, String host) {
        mAppId = appId;
        mAppSecret = appSecret;
        mHost = host;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * what 0: obj is the admin token; what 1: the platform refused (obj its msg); what 2: no usable
     * answer.
     */
    public void adminlogin(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message starts as what 2, so an exception or an answer without a code leaves
                // "no usable answer".
                Message msg = handler.obtainMessage(2);
                try {
                    JSONObject result = post("accessToken", new JSONObject());
                    String code = result.getString("code");
                    if ("0".equals(code)) {
                        msg.obj = result.getJSONObject("data").getString("accessToken");
                        // A "0" answer without an accessToken still counts as 2.
                        msg.what = msg.obj != null ? 0 : 2;
                    } else if (code != null) {
                        msg.what = 1;
                        msg.obj = result.getString("msg");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "accessToken failed", e);
                }
                handler.sendMessage(msg);
            }
        }, "Business-accessToken").start();
    }

    /**
     * what 0: obj is a RetObject whose resp is the List of ChannelInfo, one per channel of every
     * device; what 1: no channel, a refusal or no usable answer, with mMsg saying why.
     */
    public void getChannelList(final Handler handler) {
        // The params are built on the calling thread, so the token is taken when getChannelList is
        // called; a setToken afterwards does not change this request.
        final JSONObject params = new JSONObject();
        params.put("token", mToken);
        new Thread(new Runnable() {
            @Override
            public void run() {
                RetObject retObj = new RetObject();
                List<ChannelInfo> channels = new ArrayList<>();
                try {
                    JSONObject result = post("deviceList", params);
                    retObj.mMsg = result.getString("msg");
                    if ("0".equals(result.getString("code"))) {
                        JSONArray devices = result.getJSONObject("data").getJSONArray("devices");
                        // A missing devices or channels array counts as none.
                        for (int i = 0; devices != null && i < devices.size(); i++) {
                            JSONObject device = devices.getJSONObject(i);
                            JSONArray deviceChannels = device.getJSONArray("channels");
                            for (int j = 0; deviceChannels != null && j < deviceChannels.size(); j++) {
                                channels.add(new ChannelInfo(device, deviceChannels.getJSONObject(j)));
                            }
                        }
                        mChannelList = channels;
                        if (channels.isEmpty()) {
                            retObj.mMsg = "设备列表为空";
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "deviceList failed", e);
                }
                // resp is always the list, possibly empty, and what depends on emptiness alone. A
                // refusal gives 1 with the platform's msg; an exception with no msg falls back to
                // the fixed failure text.
                retObj.resp = channels;
                if (retObj.mMsg == null) {
                    retObj.mMsg = "获取设备列表失败";
                }
                handler.obtainMessage(channels.isEmpty() ? 1 : 0, retObj).sendToTarget();
            }
        }, "Business-deviceList").start();
    }

    public ChannelInfo getChannel(String id) {
        for (ChannelInfo channel : mChannelList) {
            // Ids look like deviceId-channelId. The first match is returned, and null if none
            // matches.
            if (channel.getUuid().equals(id)) {
                return channel;
            }
        }
        return null;
    }

    private JSONObject post(String method, JSONObject params) throws Exception {
        // time is in seconds. The signature is the MD5 of "time:T,nonce:N,appSecret:S" in UTF-8.
        // %032x restores leading zeros that BigInteger drops: a digest starting with byte 0x0a
        // would otherwise print 31 digits.
        long time = System.currentTimeMillis() / 1000;
        String nonce = UUID.randomUUID().toString();
        byte[] sign = MessageDigest.getInstance("MD5").digest(
                ("time:" + time + ",nonce:" + nonce + ",appSecret:" + mAppSecret).getBytes(StandardCharsets.UTF_8));
        JSONObject system = new JSONObject();
        system.put("ver", "1.0");
        system.put("appId", mAppId);
        system.put("time", time);
        system.put("nonce", nonce);
        system.put("sign", String.format("%032x", new BigInteger(1, sign)));
        JSONObject body = new JSONObject();
        body.put("system", system);
        body.put("params", params);
        body.put("id", UUID.randomUUID().toString());

        URL url = new URL(System.getProperty("lechange.openapi", "https://" + mHost) + "/openapi/" + method);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Connecting and reading each get 10 s before the request fails into the caller's catch.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, which callers catch. If the answer has no
        // result object, null comes back and the callers' getString throws into that same catch.
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
            return answer.getJSONObject("result");
        } finally {
            connection.disconnect();
        }
    }
}
