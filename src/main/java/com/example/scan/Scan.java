/*
 * Bridges barcode scanning to a uni-app front end through two paths, chosen by comparing
 * Build.BRAND with the device field. A matching device drives a built-in ScanManager, whose
 * decoded data arrives by broadcast to mScanReceiver. Any other device launches a ZXing camera
 * scan, whose result comes back through onActivityResult. Both paths store the text in barcodeStr,
 * pass it to the callback saved by getScanResult, and fire the global event "scanResultEvent" with
 * a map holding it under "code". On a matching device, initScan must run (through initScanManager
 * or onActivityResume) before startScan, and pausing undoes it by closing the scanner and
 * unregistering the receiver.
 */
package com.example.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class Scan extends UniModule {

    /**
     * Compared by exact equals with Build.BRAND, so only a brand string equal to "Android" takes
     * the ScanManager path.
     */
    public String device = "Android";
    public static final String SCAN_ACTION = "android.intent.ACTION_DECODE_DATA"; //default action
    public Vibrator mVibrator;
    //扫码模块
    public ScanManager mScanManager;
    public String barcodeStr = "";
    public SoundPool soundpool = null;
    public int soundid;
    public boolean isScaning=false;
    public boolean isRegistered = false;
    //* 获取设备厂商（get device brand）
    public String getDeviceBrand(){
        return  Build.BRAND ;
    }
    /**
     * 初始化扫码模块
     */
    @UniJSMethod(uiThread = false)
    public  void  initScanManager(){
     if(getDeviceBrand().equals(device)){
        initScan();
     }
    }
    @UniJSMethod(uiThread = false)
    public  void  pauseScanManager(){
        if(getDeviceBrand().equals(device)){
            if (mScanManager != null) {
                mScanManager.stopDecode();
                mScanManager.closeScanner();
                isScaning=false;
            }
            // isRegistered prevents a second unregisterReceiver call, which Android rejects with
            // an IllegalArgumentException when the receiver is not registered.
            if (isRegistered) {
                ((Activity) mUniSDKInstance.getContext()).unregisterReceiver(mScanReceiver);
                isRegistered = false;
            }
        }
    }
    @UniJSMethod(uiThread = false)
    public void getScanStart( UniJSCallback callback){
        startScan();
        // The callback receives the brand right away, not the barcode; the scanned text arrives
        // later through getScanResult's callback and the global event.
        callback.invoke(getDeviceBrand());
    }
    public UniJSCallback jscallback;
    @UniJSMethod(uiThread = false)
    public void getScanResult(  UniJSCallback callback){
      // Only the most recent callback is kept, and it is invoked with invokeAndKeepAlive so it can
      // fire again for every later scan.
      jscallback=callback;
    }
    public  void  startScan(){
        if(getDeviceBrand().equals(device)){
            clickScan();
        }else{
            scanCode();
        }
    }
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if(getDeviceBrand().equals(device)){
            if (mScanManager != null) {
                mScanManager.stopDecode();
                mScanManager.closeScanner();
                isScaning=false;
            }
            if (isRegistered) {
                ((Activity) mUniSDKInstance.getContext()).unregisterReceiver(mScanReceiver);
                isRegistered = false;
            }
        }
    }
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if(getDeviceBrand().equals(device)){
            initScan();
        }
    }
    @Override
    public void onActivityDestroy() { super.onActivityDestroy();
    }

    public BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isScaning = false;
            // Sound and vibration happen before the payload is checked, so a broadcast with no
            // "barcode" extra still beeps but delivers nothing.
            soundpool.play(soundid, 1, 1, 0, 0, 1);
            mVibrator.vibrate(100);
            byte[] barcode = intent.getByteArrayExtra("barcode");
            if (barcode == null) {
                return;
            }
            int barcodelen = intent.getIntExtra("length", 0);
            // Clamps the length to the byte array: a length of 20 with a 12-byte array gives 12,
            // while a missing extra defaults to 0 and yields an empty string.
            if (barcodelen < 0 || barcodelen > barcode.length) {
                barcodelen = barcode.length;
            }
            byte barcodeType = intent.getByteExtra("barcodeType", (byte) 0);
            Log.i("debug", "----codetype--" + barcodeType);
            // Decodes the bytes with the platform default charset.
            barcodeStr = new String(barcode, 0, barcodelen);
            if (jscallback != null) {
                jscallback.invokeAndKeepAlive(barcodeStr);
            }
            //定义一个Map，用于回调函数向前端传递值
            Map<String,Object> map = new HashMap<>();
            map.put("code",barcodeStr);
            //进行全局的事件监听并暴露出一个函数入口
            mUniSDKInstance.fireGlobalEventCallback("scanResultEvent",map);
        }

    };

    public void initScan() {
        if(mUniSDKInstance !=null && mUniSDKInstance.getContext() instanceof  Activity){
            mVibrator = (Vibrator) ((Activity) mUniSDKInstance.getContext()).getSystemService(Context.VIBRATOR_SERVICE);
        }
      // Each call creates a fresh ScanManager, replacing the one from a previous resume.
      mScanManager = new ScanManager();

        mScanManager.openScanner();

        mScanManager.switchOutputMode(0);
        // initScan runs on every resume, so the previous pool is released before a new one is
        // built.
        if (soundpool != null) {
            soundpool.release();
        }
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);
        IntentFilter filter = new IntentFilter();
        // 读取扫码头配置的广播 action 名和数据标签
        int[] idbuf = new int[]{200000, 200002};
        String[] value_buf = mScanManager.getParameterString(idbuf);
        // Falls back to SCAN_ACTION when the configured action is null or empty.
        if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
        } else {
            filter.addAction(SCAN_ACTION);
        }
      // The receiver is registered only when the context is an Activity; otherwise isRegistered
      // stays false and pausing skips unregistering.
      if(mUniSDKInstance !=null && mUniSDKInstance.getContext() instanceof  Activity){
          ((Activity) mUniSDKInstance.getContext()).registerReceiver(mScanReceiver, filter);
          isRegistered = true;
      }
    }


    public void clickScan() {
        // Stopping first and then waiting 100 ms restarts a decode that is already in progress.
        // The wait blocks the calling thread, and mScanManager must already exist from initScan.
        mScanManager.stopDecode();
        isScaning = true;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mScanManager.startDecode();
    }

    /**
     * 手动识别  startScan 方法
     */
    public void scanCode() {
        if(mUniSDKInstance !=null && mUniSDKInstance.getContext() instanceof  Activity){
             ((Activity) mUniSDKInstance.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new IntentIntegrator((Activity) mUniSDKInstance.getContext() ).initiateScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes not started by IntentIntegrator, so
        // those results go to the superclass instead.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled, which is shown as a toast rather than
            // sent to the front end.
            if (result.getContents() == null) {
                Toast.makeText(mUniSDKInstance.getContext(), "取消扫描", Toast.LENGTH_LONG).show();
            } else {
                barcodeStr = result.getContents();
                if (jscallback != null) {
                    jscallback.invokeAndKeepAlive(barcodeStr);
                }
                //定义一个Map，用于回调函数向前端传递值
                Map<String,Object> map = new HashMap<>();
                map.put("code",barcodeStr);
                //进行全局的事件监听并暴露出一个函数入口
                mUniSDKInstance.fireGlobalEventCallback("scanResultEvent",map);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
