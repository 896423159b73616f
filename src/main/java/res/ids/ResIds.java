/*
 * Holds the app icon's drawable resource id as one shared constant.
 */
package res.ids;

import com.telderix.mobile.sei.R;

public final class ResIds {

    public static final int iconResId = R.drawable.icon;
}
