/*
 * Exposes Lechange camera features to Weex JavaScript through a component whose host view is a
 * LechangeView. loginInterface sets up the Business singleton with the caller's app key and
 * secret, saves them to the "Lechange" preferences, then logs in. On success it sets the token,
 * fetches the channel list, and replies to JavaScript twice through the same callback.
 * getDeviceList fetches the channel list without logging in first, and startPlay passes a channel
 * id to the host view's player. Results arrive as Handler messages, where what 0 means success.
 */
package site.dalsania.lechange;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.List;

import site.dalsania.lechange.business.Business;
import site.dalsania.lechange.business.entity.ChannelInfo;

public class VideoComponent extends WXComponent<LechangeView> {

    /**
     * The private "Lechange" preferences file is opened in the constructor, and loginInterface
     * writes the credentials into it.
     */
    public SharedPreferences sp;
    /**
     * APPID, APPSECRET and TESTARGS are the JSON keys read from the JavaScript arguments, not the
     * keys used in sp.
     */
    public String APPID = "appId" ;
    public String APPSECRET = "appSecret" ;
    public String TESTARGS = "testArgs" ;
    /**
     * This list is replaced by a fresh one on each login success and each getDeviceList call, then
     * filled from the channel reply; only element 0 is reported back.
     */
    public List<ChannelInfo> mChannelInfoList ;

    /**
     * Field initializers run after the WXComponent constructor returns, so getContext() is already
     * set here; a non-Activity context makes construction fail with IllegalArgumentException.
     */
    public Activity myActivity = getMyActivity(getContext());

    public VideoComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

        sp = myActivity.getSharedPreferences("Lechange", Context.MODE_PRIVATE);
    }

    /**
     * This casts rather than unwrapping, so a ContextWrapper around an Activity is rejected too.
     */
    public Activity getMyActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity)context;
        } else {
            throw new IllegalArgumentException("获取Activity失败");
        }
    }

    @Override
    protected LechangeView initComponentHostView(Context context) {
        return new LechangeView(context);
    }

    /**
     * It is exposed both as a JS method and as the setColor property; it ignores any value given
     * and paints the host view red.
     */
    @JSMethod
    @WXComponentProp(name = "setColor")
    public void setBackColor() {
        getHostView().setBackgroundColor(Color.RED);
    }

    /**
     * Reads the channel id from the "id" key and plays it on the host view, which is also passed
     * as the container for the player.
     */
    @JSMethod
    @WXComponentProp(name = "startPlay")
    public void startPlay(JSONObject jsonObject) {
        String id = jsonObject.getString("id");
        System.out.println("开始播放");

        getHostView().play(id, getContext(), myActivity, getHostView());
    }

    /*
            appId	String	Y	API Key，用户在乐橙开放平台申请的key
            appSecret	String	Y	API 密钥，用户在乐橙开放平台申请的秘钥
    */
    @JSMethod(uiThread = false)
    public void loginInterface(JSONObject jsonObject, JSCallback jsCallback) {
        // When a key is missing, fastjson getString returns null, and that null is passed to init
        // and stored unchanged.
        String appId = jsonObject.getString(APPID) ;
        String appSecret = jsonObject.getString(APPSECRET) ;

        // The API host is fixed here and written to preferences again below under "appurl", so
        // both must change together.
        Business.getInstance().init(appId, appSecret, "openapi.lechange.cn:443");

        // 自己存储
        SharedPreferences.Editor editor = sp.edit() ;
        editor.putString("appid", appId) ;
        editor.putString("appsecret", appSecret) ;
        editor.putString("appurl", "openapi.lechange.cn:443") ;
        // apply writes asynchronously and reports no failure, and login goes ahead without waiting
        // for it.
        editor.apply() ;

        // 返回结果
        JSONObject ret = new JSONObject() ;
        // Message what selects the branch: 0 is success with the token in obj, 1 is a token
        // failure, and any other value is an unknown failure reported as code 2.
        Handler loginHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) { // 登录成功
                    ret.put("code", 0) ;
                    ret.put("msg", "登陆成功") ;

                    System.out.println("登陆成功");

                    Toast.makeText(myActivity, "登陆成功", Toast.LENGTH_SHORT).show();
                    String token = (String) msg.obj;
                    Business.getInstance().setToken(token);

                    // The list is reset before the fetch so that a repeated login does not append
                    // channels to an earlier list.
                    mChannelInfoList = new ArrayList<>();
                    // 获取摄像机
                    Business.getInstance().getChannelList(new Handler() {
                        public void handleMessage(Message msg) {
                            Business.RetObject retObj = (Business.RetObject) msg.obj;
                            // retObj.mMsg is shown for both outcomes, before the branch on what.
                            Toast.makeText(myActivity, retObj.mMsg, Toast.LENGTH_SHORT).show();
                            if (msg.what == 0) { // 获取设备信息成功
                                List<ChannelInfo> tmpChannelList = new ArrayList<>();
                                // resp is cast unchecked to a list of ChannelInfo; tmpChannelList
                                // stays empty and is only printed.
                                mChannelInfoList.addAll((List<ChannelInfo>) retObj.resp);

                                ret.put("code", 0) ;

                                System.out.println("-----------------------");
                                System.out.println("code" + ret.get("code"));

                                // Only the first channel's fields go back to JavaScript; for
                                // example, with three channels returned, entries 1 and 2 stay in
                                // mChannelInfoList but are never sent.
                                ret.put("id", mChannelInfoList.get(0).getUuid()) ;
                                ret.put("alarmStatus", mChannelInfoList.get(0).getAlarmStatus()) ;
                                ret.put("cloudMealStates", mChannelInfoList.get(0).getCloudMealStates()) ;
                                ret.put("index", mChannelInfoList.get(0).getIndex()) ;
                                ret.put("name", mChannelInfoList.get(0).getName()) ;

                                System.out.println("name" + ret.get("name"));
                                ret.put("state", mChannelInfoList.get(0).getState()) ;
                                ret.put("backgroudImgURL", mChannelInfoList.get(0).getBackgroudImgURL()) ;
                                ret.put("deviceCode", mChannelInfoList.get(0).getDeviceCode()) ;
                                ret.put("deviceModel", mChannelInfoList.get(0).getDeviceModel()) ;
                                ret.put("encrypt", mChannelInfoList.get(0).getEncrypt()) ;
                                ret.put("ability", mChannelInfoList.get(0).getAbility()) ;
                                ret.put("encryptMode", mChannelInfoList.get(0).getEncryptMode()) ;
                                ret.put("encryptKey", mChannelInfoList.get(0).getEncryptKey()) ;

                                // This overwrites the login message that ret carried in the
                                // earlier keep-alive reply.
                                ret.put("msg", "设备获取设备信息成功") ;

                                Toast.makeText(myActivity, "设备获取设备信息成功" + ret.get("name") + "是设备名", Toast.LENGTH_SHORT).show();
                                System.out.println(tmpChannelList.toString());

                                // A plain invoke is the last reply on this callback and ends the
                                // keep-alive started after login.
                                jsCallback.invoke(ret);
                            }else {
                                // This is a separate object, so the failure reply carries only
                                // code 1 and msg, without the login fields.
                                JSONObject nul_ret = new JSONObject() ;
                                nul_ret.put("code", 1) ;
                                nul_ret.put("msg", "无设备") ;
                                Toast.makeText(myActivity, "无设备", Toast.LENGTH_SHORT).show();
                                System.out.println("无设备");
                                jsCallback.invoke(nul_ret);
                            }
                        }
                    });

                    // This runs before the channel reply arrives, so JavaScript first gets code 0
                    // with the login message; keep-alive lets the same callback fire again with
                    // the device result.
                    jsCallback.invokeAndKeepAlive(ret);

                } else if (1 == msg.what) { // 登录失败
                    ret.put("code", 1) ;
                    ret.put("msg", "登陆失败:token failed") ;
                    System.out.println("登陆失败:token failed");

                    jsCallback.invoke(ret);

                } else {
                    ret.put("code", 2) ;
                    ret.put("msg", "登陆失败:unknown") ;
                    System.out.println("登陆失败:unknown");

                    jsCallback.invoke(ret);
                }
            }
        };
        // The login result arrives asynchronously via loginHandler. Every JS reply is sent from its
        // handleMessage.
        Business.getInstance().adminlogin(loginHandler);
    }

    /*
            testArgs	String	Y	测试参数，固定写死的
    */
    @JSMethod(uiThread = false)
    public void getDeviceList(JSONObject jsonObject, JSCallback jsCallback) {
        // testArgs is only printed and has no effect on the request.
        String testArgs = jsonObject.getString(TESTARGS) ;
        System.out.println(testArgs);

        // The list is reset on every call so that results are not appended to a previous list.
        mChannelInfoList = new ArrayList<>();

        // 获取摄像机
        Business.getInstance().getChannelList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Business.RetObject retObj = (Business.RetObject) msg.obj;

                if (msg.what == 0) { // 获取设备信息成功
                    // Unlike the login path, ret is built fresh here, so the single reply holds
                    // only code, the fields of entry 0 and msg.
                    JSONObject ret = new JSONObject() ;

                    List<ChannelInfo> tmpChannelList = new ArrayList<>();
                    mChannelInfoList.addAll((List<ChannelInfo>) retObj.resp);

                    ret.put("code", 0) ;

                    ret.put("id", mChannelInfoList.get(0).getUuid()) ;
                    ret.put("alarmStatus", mChannelInfoList.get(0).getAlarmStatus()) ;
                    ret.put("cloudMealStates", mChannelInfoList.get(0).getCloudMealStates()) ;
                    ret.put("index", mChannelInfoList.get(0).getIndex()) ;
                    ret.put("name", mChannelInfoList.get(0).getName()) ;
                    ret.put("state", mChannelInfoList.get(0).getState()) ;
                    ret.put("backgroudImgURL", mChannelInfoList.get(0).getBackgroudImgURL()) ;
                    ret.put("deviceCode", mChannelInfoList.get(0).getDeviceCode()) ;
                    ret.put("deviceModel", mChannelInfoList.get(0).getDeviceModel()) ;
                    ret.put("encrypt", mChannelInfoList.get(0).getEncrypt()) ;
                    ret.put("ability", mChannelInfoList.get(0).getAbility()) ;
                    ret.put("encryptMode", mChannelInfoList.get(0).getEncryptMode()) ;
                    ret.put("encryptKey", mChannelInfoList.get(0).getEncryptKey()) ;

                    ret.put("msg", "设备获取设备信息成功") ;

                    Toast.makeText(myActivity, "设备获取设备信息成功", Toast.LENGTH_SHORT).show();
                    System.out.println(tmpChannelList.toString());

                    jsCallback.invoke(ret);
                }else {
                    JSONObject ret = new JSONObject() ;
                    ret.put("code", 1) ;
                    ret.put("msg", "无设备") ;
                    Toast.makeText(myActivity, "无设备", Toast.LENGTH_SHORT).show();
                    System.out.println("无设备");

                    jsCallback.invoke(ret);
                }
            }
        });
    }
}
