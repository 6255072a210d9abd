/*
 * One channel of one device, built from the device object and one of its channel objects in a list
 * answer. Fields are copied once in the constructor and are final, apart from encryptKey.
 * getIntValue turns missing numbers into 0, and a missing channelOnline becomes "offline".
 */
package site.dalsania.lechange.business.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * One channel of a device, as the open platform's deviceList gives it. Its uuid, deviceId-channelId,
 * is the id that JS gets back and plays.
 */
public class ChannelInfo {

    private final String uuid;
    private final int index;
    private final String name;
    private final String state;
    private final int alarmStatus;
    private final int cloudMealStates;
    private final String backgroudImgURL;
    private final String deviceCode;
    private final String deviceModel;
    private final int encrypt;
    private final String ability;
    private final int encryptMode;
    // The platform's device list carries no key.
    private String encryptKey;

    public ChannelInfo(JSONObject device, JSONObject channel) {
        deviceCode = device.getString("deviceId");
        deviceModel = device.getString("deviceModel");
        ability = device.getString("ability");
        encryptMode = device.getIntValue("encryptMode");
        // The same channelId is read as text for the uuid and as a number for index. For example,
        // deviceId 5K0ABC1234 with channelId 0 gives uuid 5K0ABC1234-0 and index 0.
        uuid = deviceCode + "-" + channel.getString("channelId");
        index = channel.getIntValue("channelId");
        name = channel.getString("channelName");
        state = channel.getBooleanValue("channelOnline") ? "online" : "offline";
        alarmStatus = channel.getIntValue("alarmStatus");
        cloudMealStates = channel.getIntValue("csStatus");
        backgroudImgURL = channel.getString("channelPicUrl");
        encrypt = channel.getIntValue("encrypt");
    }

    public String getUuid() {
        return uuid;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public int getCloudMealStates() {
        return cloudMealStates;
    }

    public String getBackgroudImgURL() {
        return backgroudImgURL;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public String getAbility() {
        return ability;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public String getEncryptKey() {
        return encryptKey;
    }
}
