// Stand-in for the uni-app host's module API: the base of a native module. The host binds
// mUniSDKInstance, the page the module serves, and forwards the activity's lifecycle to it.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class UniModule {

    public WXSDKInstance mUniSDKInstance;

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
