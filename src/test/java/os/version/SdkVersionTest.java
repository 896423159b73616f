/*
 * Checks SdkVersion.isSdkAtLeast against the API level Robolectric runs at: true for
 * VANILLA_ICE_CREAM and false for the level after it, so the test expects exactly that level. A
 * plain Application replaces the app's own class.
 */
package os.version;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkVersionTest {

    @Test
    public void comparesWithTheRunningApiLevel() {
        assertTrue(SdkVersion.isSdkAtLeast(Build.VERSION_CODES.VANILLA_ICE_CREAM));
        assertFalse(SdkVersion.isSdkAtLeast(Build.VERSION_CODES.VANILLA_ICE_CREAM + 1));
    }
}
