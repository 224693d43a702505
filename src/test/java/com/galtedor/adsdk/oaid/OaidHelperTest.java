/*
 * Checks that the OAID is empty until the main looper runs the work OaidInit started. After that
 * it is a stable, non-empty string, also written to mh_oaid_file in the external cache with a byte
 * size equal to the string's length.
 */
package com.galtedor.adsdk.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void oaidArrivesLaterAndIsCached() {
        OaidInit.init(context);
        assertEquals("", OaidHelper.getInstance().getOaid(context));

        ShadowLooper.idleMainLooper();

        String oaid = OaidHelper.getInstance().getOaid(context);
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, OaidHelper.getInstance().getOaid(context));
        assertEquals(oaid.length(), new File(context.getExternalCacheDir(), "mh_oaid_file").length());
    }
}
