// Stand-in for achartengine's XYMultipleSeriesDataset (org.achartengine, served by no registry):
// the series of one chart, in drawing order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(int index, XYSeries xySeries) {
        series.add(index, xySeries);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
