// Stand-in for the uni-app host's Weex API: a JS callback that a component answers through.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
