// Stand-in for achartengine's XYSeries (org.achartengine, served by no registry): the points of one
// chart line, kept sorted by x, drawn against the y scale of its scale number.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XYSeries {

    private final String title;
    private final int scaleNumber;
    private final List<Double> xs = new ArrayList<>();
    private final List<Double> ys = new ArrayList<>();

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    /**
     * How far a point moves right when its x is taken already. With 0 (the default) the new
     * point replaces the old one.
     */
    protected double getPadding() {
        return 0;
    }

    public synchronized void add(double x, double y) {
        int i = Collections.binarySearch(xs, x);
        while (i >= 0 && getPadding() > 0) {
            x += getPadding();
            i = Collections.binarySearch(xs, x);
        }
        if (i >= 0) {
            ys.set(i, y);
        } else {
            xs.add(-i - 1, x);
            ys.add(-i - 1, y);
        }
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public synchronized int getItemCount() {
        return xs.size();
    }

    public synchronized double getX(int index) {
        return xs.get(index);
    }

    public synchronized double getY(int index) {
        return ys.get(index);
    }

    /** NaN when the series is empty, as for the other bounds. */
    public synchronized double getMinX() {
        return xs.isEmpty() ? Double.NaN : xs.get(0);
    }

    public synchronized double getMaxX() {
        return xs.isEmpty() ? Double.NaN : xs.get(xs.size() - 1);
    }

    public synchronized double getMinY() {
        return ys.isEmpty() ? Double.NaN : Collections.min(ys);
    }

    public synchronized double getMaxY() {
        return ys.isEmpty() ? Double.NaN : Collections.max(ys);
    }
}
