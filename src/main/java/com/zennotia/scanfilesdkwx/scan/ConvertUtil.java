/*
 * Static helpers that turn a Bundle into a JSON object and move bitmaps to and from Base64 text;
 * the encoding side writes JPEG.
 */
package com.zennotia.scanfilesdkwx.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConvertUtil {
    public static JSONObject convertBundle(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if(bundle != null) {
            for(String key : bundle.keySet()) {
                // Values go in as they are, so a nested Bundle stays a Bundle object; a null
                // bundle gives an empty object.
                jsonObject.put(key, bundle.get(key));
            }
        }
        return jsonObject;
    }

    public static Bitmap convertToBitmap(String base64) {
        if(!TextUtils.isEmpty(base64)) {
            byte[] b = Base64.decode(base64, Base64.DEFAULT);
            // Returns null when the bytes are not an image; malformed Base64 makes decode throw
            // IllegalArgumentException.
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    public static String convertBitmap(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps the most detail, and Base64.DEFAULT breaks the output into
                // lines; a null bitmap gives null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
