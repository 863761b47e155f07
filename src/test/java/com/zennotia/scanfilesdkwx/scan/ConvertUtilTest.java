/*
 * Checks ConvertUtil under Robolectric. A 10 by 6 bitmap sent through convertBitmap and back
 * through convertToBitmap keeps its size, a Bundle becomes a JSONObject with the same entries, and
 * missing input gives an empty object or null.
 */
package com.zennotia.scanfilesdkwx.scan;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConvertUtilTest {

    @Test
    public void aBitmapSurvivesBase64JpegAndBackWithItsSize() {
        // Only the size is compared, not the pixels, after the round trip.
        Bitmap back = ConvertUtil.convertToBitmap(ConvertUtil.convertBitmap(Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888)));
        assertEquals(10, back.getWidth());
        assertEquals(6, back.getHeight());
    }

    @Test
    public void convertBundleKeepsKeysAndValuesAndNoInputGivesNothing() {
        Bundle bundle = new Bundle();
        bundle.putInt("count", 3);
        bundle.putString("kind", "image");
        JSONObject json = ConvertUtil.convertBundle(bundle);
        assertEquals(3, json.getIntValue("count"));
        assertEquals("image", json.getString("kind"));
        // A size of 2 shows that no keys are added beyond the bundle's own.
        assertEquals(2, json.size());
        // A null bundle gives an empty object rather than null, while an empty string or a null
        // bitmap gives null.
        assertTrue(ConvertUtil.convertBundle(null).isEmpty());
        assertNull(ConvertUtil.convertToBitmap(""));
        assertNull(ConvertUtil.convertBitmap(null));
    }
}
