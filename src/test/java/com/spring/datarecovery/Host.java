package com.spring.datarecovery;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: loads a module as uni-app does, lays files in the device's storage
 * and stands for one JS callback, recording each call as the JSON the page would get.
 */
public class Host implements JSCallback {
    /**
     * Each constant is the hex content a test writes with put. The tests rely on the kind each
     * name stands for.
     */
    public static final String PNG = "89504e470d0a1a0a0000000d49484452";
    public static final String JPG = "ffd8ffe000104a464946";
    public static final String MP4 = "000000186674797069736f6d";
    public static final String MP3 = "49443303000000000000";
    public static final String PDF = "255044462d312e340a";
    public static final String TXT = "68656c6c6f0a";

    /**
     * These two lists grow together, so entry i of one belongs to entry i of the other.
     */
    public final List<String> texts = new ArrayList<>();
    public final List<Boolean> keptAlive = new ArrayList<>();

    public static <T extends WXModule> T load(T module) {
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        return module;
    }

    /** Writes the bytes given in hex to a file under external storage. */
    public static File put(String path, String hex) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parents are made so that nested paths such as "a/b/c/a.png" can be written.
        file.getParentFile().mkdirs();
        // The leading 01 keeps leading zero bytes that BigInteger would drop, and copyOfRange
        // strips it again. "0a" gives [01, 0a] and then [0a]; "" gives an empty file.
        byte[] bytes = new BigInteger("01" + hex, 16).toByteArray();
        Files.write(file.toPath(), Arrays.copyOfRange(bytes, 1, bytes.length));
        return file;
    }

    @Override
    public void invoke(Object data) {
        record(data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        record(data, true);
    }

    private void record(Object data, boolean keepAlive) {
        // Strings are kept as they are; anything else is stored as its JSON.
        texts.add(data instanceof String ? (String) data : JSON.toJSONString(data));
        keptAlive.add(keepAlive);
    }

    /** Runs the main looper until a call's JSON holds marker (ten seconds at most) and returns it. */
    public String until(String marker) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The search starts from the first text every time, so the earliest match wins.
            for (String text : texts) {
                if (text.contains(marker)) {
                    return text;
                }
            }
            Thread.sleep(10);
        }
        fail("no callback with " + marker + " in " + texts);
        // Never reached, because fail throws.
        return null;
    }

    /** The data of a {code 0} payload. */
    public JSONArray finalData() throws InterruptedException {
        return JSON.parseObject(until("\"code\":0")).getJSONArray("data");
    }

    /** The entry for the file of that name in a result array. */
    public static JSONObject entry(JSONArray data, String name) {
        for (int i = 0; i < data.size(); i++) {
            // Entries are matched by the file name in path, not by title, which can differ ("cam"
            // for cam.jpg).
            if (new File(data.getJSONObject(i).getString("path")).getName().equals(name)) {
                return data.getJSONObject(i);
            }
        }
        fail(name + " not in " + data);
        return null;
    }

    /** The file names in a result array, sorted. */
    public static List<String> names(JSONArray data) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            names.add(new File(data.getJSONObject(i).getString("path")).getName());
        }
        // Sorting keeps the assertions independent of scan order.
        Collections.sort(names);
        return names;
    }
}
