// Stand-in for the uni-app host's module API: a JS callback that a module answers through.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
