// Stand-in for the uni-app / Weex runtime's WXSDKInstance (the host program is not rebuilt).
package com.taobao.weex;

import android.content.Context;

/**
 * The page instance that loaded a module; it gives the module its Context.
 */
public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
