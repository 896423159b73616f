/*
 * Reports whether the device's Android API level is at least the given value.
 */
package os.version;

import android.os.Build;

/**
 * SDK Version
 */

public class SdkVersion {
    public static boolean isSdkAtLeast(final int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
