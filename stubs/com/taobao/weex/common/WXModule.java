// Stand-in for the uni-app / Weex runtime's WXModule (the host program is not rebuilt).
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Base of a native module; the host sets mWXSDKInstance before it calls any method.
 */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
