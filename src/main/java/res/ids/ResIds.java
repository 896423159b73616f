package res.ids;

public final class ResIds {

    public static final int iconResId;

    static {
        // Hard-coded resource id set in the static block; it is not resolved by name at runtime.
        iconResId = 2131230856;
    }
}
