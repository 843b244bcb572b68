/*
 * Stand-in for the uni-app host's callback to the page script.
 */
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

public interface UniJSCallback extends JSCallback {
}
