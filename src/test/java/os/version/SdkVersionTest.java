package os.version;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkVersionTest {

    @Test
    public void comparesWithTheRunningApiLevel() {
        assertTrue(SdkVersion.isSdkAtLeast(35));
        assertFalse(SdkVersion.isSdkAtLeast(36));
    }
}
