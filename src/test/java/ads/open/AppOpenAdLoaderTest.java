/*
 * Checks that AppOpenAdLoader.run only starts the load. The callback has no answer right after run
 * returns, and gets the no-fill error only once the main looper's queued work runs.
 */
package ads.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the loader needs no app set-up
public class AppOpenAdLoaderTest {

    /** run() builds the request and starts the load; the ads stand-in answers "no fill". */
    @Test
    public void runStartsTheLoadAndTheCallbackGetsTheAnswer() {
        // A one-slot array lets the anonymous callback store a result that the test can read.
        final LoadAdError[] answer = new LoadAdError[1];
        AppOpenAd.AppOpenAdLoadCallback callback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                answer[0] = error;
            }
        };
        new AppOpenAdLoader(RuntimeEnvironment.getApplication(), "app-open-unit",
                new AdRequest.Builder().build(), 1, callback).run();
        // Nothing has answered yet, so the answer must arrive later through the main looper.
        assertNull(answer[0]);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, answer[0].getCode());
    }
}
