// Stand-in for the uni-app host's Weex API: what the page says of a component it creates.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
