// Stand-in for the uni-app host's Weex API: the container a component is created in.
package com.taobao.weex.ui.component;

public class WXVContainer {
}
