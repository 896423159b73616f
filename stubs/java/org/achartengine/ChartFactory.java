// Stand-in for achartengine's ChartFactory (org.achartengine, served by no registry): makes the view
// that draws a chart.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {

    private ChartFactory() {
    }

    /**
     * Lines over time: x values are epoch milliseconds, labelled with the SimpleDateFormat
     * pattern format.
     */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, format);
    }
}
