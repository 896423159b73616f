package task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import app.listener.DataCallback;
import app.market.YahooChartNews;

/**
 * Downloads a chart image in the background and hands it to onBitmapLoaded on the main thread:
 * ("1", country) the market chart, ("4", url) the image at url. null when it fails.
 */
public class ChartTask extends AsyncTask<String, Void, Bitmap> {
    private final DataCallback callback;

    public ChartTask(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            if ("1".equals(params[0])) return YahooChartNews.fetchChart(params[0], params[1]);
            return YahooChartNews.downloadChart(params[0], params[1], "0");
        } catch (Exception e) {
            Log.e("ChartTask", "chart failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onBitmapLoaded(bitmap);
    }
}
