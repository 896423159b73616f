package listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Drops the main-thread callbacks and messages posted under an owner (the Handler token).
 */
public class CallbackManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Drops the owner's callbacks that have not run yet. */
    public static void remove(Object owner) {
        handler.removeCallbacksAndMessages(owner);
    }
}
