/*
 * Checks that ResIds.iconResId holds the expected fixed id, that the resources resolve it to the
 * drawable named icon in the app package, and that the drawable loads. A plain Application
 * replaces the app's own class.
 */
package res.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResIdsTest {

    @Test
    public void iconResIdNamesADrawable() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(0x7f080088, ResIds.iconResId);
        assertEquals("com.telderix.mobile.sei:drawable/icon", context.getResources().getResourceName(ResIds.iconResId));
        assertNotNull(context.getDrawable(ResIds.iconResId));
    }
}
