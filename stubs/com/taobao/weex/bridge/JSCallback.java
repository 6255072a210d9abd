// Stand-in for the uni-app host's Weex API: a JS callback that a component answers through. The
// host ends it at invoke; invokeAndKeepAlive leaves it open for more answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
