// Stand-in for the uni-app runtime's WeChat sign-in callback activity; the sign-in service is not
// rebuilt, so this only closes the screen WeChat opened.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
