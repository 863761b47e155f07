// Stand-in for the uni-app / Weex runtime's JSCallback (the host program is not rebuilt).
package com.taobao.weex.bridge;

/**
 * A JavaScript function handed to a module method. invoke releases it after the call,
 * invokeAndKeepAlive keeps it for later calls.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
