// Stand-in for the uni-app host's module API: a JS callback that a module answers through. The
// host ends it at invoke; invokeAndKeepAlive leaves it open for more answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
