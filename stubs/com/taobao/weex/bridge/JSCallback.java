/*
 * Stand-in for the weex host's callback to the page script. invoke answers once;
 * invokeAndKeepAlive answers and keeps the callback for later answers. The host stand-in hands
 * both to the page alike.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    default void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
