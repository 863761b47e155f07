/*
 * Declares an activity that inherits all behaviour from AbsWXPayCallbackActivity unchanged.
 */
package com.spring.datarecovery.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
