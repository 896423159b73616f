/*
 * Runs AsyncFetchTask on a worker thread against a store seeded with two buy transactions. It
 * checks that the result for the requested symbol holds only that symbol's holding, with its
 * quantity. It also checks that the callback is delivered on the main looper only after the
 * background work has finished.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import app.listener.DataCallback;
import com.telderix.mobile.sei.MyApplication;
import db.TrxDatabase;
import db.TrxDatabaseTest;
import model.ApiResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncFetchTaskTest {
    /**
     * These are fields rather than locals because the anonymous callback assigns them.
     */
    private ApiResult received;
    private Looper callbackLooper;

    @Test
    public void holdingsRequestReachesTheStoreAndTheCallbackOnTheMainThread() throws Exception {
        TrxDatabase db = new TrxDatabase(MyApplication.getAppContext());
        db.open();
        TrxDatabaseTest.trx(db, "AAA.NS", 1, "Buy", 10, 2, 20);
        TrxDatabaseTest.trx(db, "BBB.NS", 1, "Buy", 5, 1, 5);
        db.close();

        AsyncFetchTask task = new AsyncFetchTask(new DataCallback() {
            @Override
            public void onDataLoaded(ApiResult result) {
                received = result;
                callbackLooper = Looper.myLooper();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
            }
        });
        // get() blocks until the background work ends, but the delivery to the callback is still
        // queued on the main looper.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "6", "BBB.NS").get();
        // Null here proves the callback did not run on the worker thread or during get().
        assertNull(received);
        // Idling the main looper runs the queued delivery, which sets received and callbackLooper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Looper.getMainLooper(), callbackLooper);
        // AAA.NS was also stored, so a size of 1 shows the request narrowed the holdings to
        // BBB.NS. The delta of 0 demands an exact quantity.
        assertEquals(1, received.holdings.size());
        assertEquals(5, received.holdings.get(0).quantity, 0);
    }
}
