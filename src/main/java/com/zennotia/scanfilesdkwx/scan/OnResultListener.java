/*
 * Receives scan results: code 1 with an interim batch, code 0 with the last one.
 */
package com.zennotia.scanfilesdkwx.scan;

import com.alibaba.fastjson.JSONArray;

/*****************************************************
 * 扫描结果回调接口
 *****************************************************/

public interface OnResultListener {
    void onResult(int code, JSONArray data);
}
