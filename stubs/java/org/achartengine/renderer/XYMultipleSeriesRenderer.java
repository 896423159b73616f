// Stand-in for achartengine's XYMultipleSeriesRenderer (org.achartengine, served by no registry):
// the look of a whole chart: one renderer per series, axis ranges per scale, colours, labels, grid.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private final double[] xAxisMax;
    private final double[] yAxisMin;
    private final double[] yAxisMax;
    private final int[] yLabelsColor;
    private int marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private int xLabels = 5;
    private boolean showGrid;
    private boolean showLegend = true;

    /** scaleNumber: how many y scales (each with its own range) the series are drawn against. */
    public XYMultipleSeriesRenderer(int scaleNumber) {
        xAxisMax = nans(scaleNumber);
        yAxisMin = nans(scaleNumber);
        yAxisMax = nans(scaleNumber);
        yLabelsColor = new int[scaleNumber];
        Arrays.fill(yLabelsColor, Color.LTGRAY);
    }

    private static double[] nans(int n) {
        double[] a = new double[n];
        Arrays.fill(a, Double.NaN);
        return a;
    }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        renderers.add(index, renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** Colour painted around the plot area, where the labels are. */
    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        // This chart never pans: it takes no touches.
    }

    public void setInScroll(boolean inScroll) {
        // This chart takes no touches, so it never keeps them from a scrolling parent.
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    /** Colour of the legend's text. */
    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor[scale] = color;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor[scale];
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /** How many labels the x axis gets, evenly spread. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** Unset bounds (NaN) are taken from the data. */
    public void setXAxisMax(double max, int scale) {
        xAxisMax[scale] = max;
    }

    public double getXAxisMax(int scale) {
        return xAxisMax[scale];
    }

    public void setYAxisMin(double min, int scale) {
        yAxisMin[scale] = min;
    }

    public double getYAxisMin(int scale) {
        return yAxisMin[scale];
    }

    public void setYAxisMax(double max, int scale) {
        yAxisMax[scale] = max;
    }

    public double getYAxisMax(int scale) {
        return yAxisMax[scale];
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLegend() {
        return showLegend;
    }
}
