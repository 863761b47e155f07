/*
 * Starts the two callback activities under com.spring.datarecovery.wxapi the way another app
 * would, by explicit component. Each must be declared in the manifest and finish itself at once,
 * and the payment one must also report RESULT_CANCELED.
 */
package com.spring.datarecovery.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivitiesTest {

    private static Intent fromWeChat(String activity) {
        // Only the component is set, with no action or extras.
        return new Intent().setComponent(new ComponentName("com.spring.datarecovery", "com.spring.datarecovery.wxapi." + activity));
    }

    @Test
    public void signInCallbackResolvesThroughTheManifestAndCloses() {
        Intent intent = fromWeChat("WXEntryActivity");
        // Resolving through the package manager checks the manifest declaration, separately from
        // building the activity.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentCallbackAnswersUnpaid() {
        Intent intent = fromWeChat("WXPayEntryActivity");
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
