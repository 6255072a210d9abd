// Stand-in for the Lechange open platform (a cloud that signs apps in and commands cameras): a
// small HTTP server on 127.0.0.1 serving the methods accessToken and deviceList to the accounts
// of a JSON file, a list of {appId, appSecret, devices:[..]}.
package openplatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OpenPlatformServer {

    private final JSONArray mAccounts;
    private final Map<String, JSONObject> mTokens = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    private OpenPlatformServer(File accounts) throws IOException {
        mAccounts = JSON.parseArray(new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/openapi/", this::handle);
    }

    public static OpenPlatformServer start(File accounts) throws IOException {
        OpenPlatformServer server = new OpenPlatformServer(accounts);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject result;
        try {
            JSONObject request = JSON.parseObject(exchange.getRequestBody(), StandardCharsets.UTF_8, JSONObject.class);
            String method = exchange.getRequestURI().getPath().substring("/openapi/".length());
            result = answer(method, request.getJSONObject("system"), request.getJSONObject("params"));
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            result = result("SN1001", "bad request: " + e.getMessage(), null);
        }
        JSONObject response = new JSONObject();
        response.put("result", result);
        response.put("id", UUID.randomUUID().toString());
        byte[] body = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String method, JSONObject system, JSONObject params) throws NoSuchAlgorithmException {
        if ("accessToken".equals(method)) {
            JSONObject account = account(system.getString("appId"));
            String sign = "time:" + system.getString("time") + ",nonce:" + system.getString("nonce")
                    + ",appSecret:" + (account == null ? "" : account.getString("appSecret"));
            if (account == null || !md5(sign).equals(system.getString("sign"))) {
                return result("OP1009", "appId or sign invalid", null);
            }
            // Tokens made here never expire and live only in mTokens, so stopping the server drops
            // them all. The Lechange platform differs: it also returns an expireTime with each
            // token and rejects the token after that time. This stub neither returns an expireTime
            // nor checks one.
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.put(token, account);
            JSONObject data = new JSONObject();
            data.put("accessToken", token);
            return result("0", "操作成功。", data);
        }
        if ("deviceList".equals(method)) {
            JSONObject account = mTokens.get(params.getString("token"));
            if (account == null) {
                return result("TK1002", "token invalid", null);
            }
            JSONObject data = new JSONObject();
            data.put("devices", account.getJSONArray("devices"));
            return result("0", "操作成功。", data);
        }
        return result("OP1000", "unknown method " + method, null);
    }

    private JSONObject account(String appId) {
        for (int i = 0; i < mAccounts.size(); i++) {
            if (mAccounts.getJSONObject(i).getString("appId").equals(appId)) {
                return mAccounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(String code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
