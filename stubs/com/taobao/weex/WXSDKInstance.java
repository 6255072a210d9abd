// Stand-in for the uni-app host's Weex API: one page, over the Activity that shows it.
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Hands a global event to the page. The page is the host's part: it overrides this to receive
     * the event.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }
}
