package app.listener;

import android.graphics.Bitmap;

import model.ApiResult;

/**
 * Receives the chart series of QuoteTask (onChartData), on the main thread.
 */
public interface DataListener {
    void onChartData(ApiResult result);

    void onBitmapLoaded(Bitmap bitmap);
}
