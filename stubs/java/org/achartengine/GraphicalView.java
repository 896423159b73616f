// Stand-in for achartengine's GraphicalView (org.achartengine, served by no registry): draws the
// dataset's series as lines (with their filled areas) scaled to the view, each against the y range
// of its scale, with date labels on the x axis, value labels, axes, grid and legend.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * No touch handling is overridden, so the chart cannot be panned or zoomed, unlike the library's
 * view when the renderer enables it.
 */
public class GraphicalView extends View {

    /**
     * The number of y labels is fixed at 5, whereas the library takes it from the renderer's y
     * label setting.
     */
    private static final int Y_LABELS = 5;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
                  XYMultipleSeriesRenderer renderer, String dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
    }

    private static double lo(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.min(a, b);
    }

    private static double hi(double a, double b) {
        return Double.isNaN(a) ? b : Double.isNaN(b) ? a : Math.max(a, b);
    }

    /** {min, max} of x over all series, the max replaced by the renderer's where it is set. */
    private double[] xRange(int scale) {
        double min = Double.NaN, max = Double.NaN;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            min = lo(min, dataset.getSeriesAt(i).getMinX());
            max = hi(max, dataset.getSeriesAt(i).getMaxX());
        }
        double set = renderer.getXAxisMax(scale);
        return new double[] {min, Double.isNaN(set) ? max : set};
    }

    /** {min, max} of y over the series of this scale, each replaced by the renderer's if set. */
    private double[] yRange(int scale) {
        double min = Double.NaN, max = Double.NaN;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            if (series.getScaleNumber() == scale) {
                min = lo(min, series.getMinY());
                max = hi(max, series.getMaxY());
            }
        }
        double setMin = renderer.getYAxisMin(scale), setMax = renderer.getYAxisMax(scale);
        return new double[] {Double.isNaN(setMin) ? min : setMin, Double.isNaN(setMax) ? max : setMax};
    }

    private static boolean unknown(double[] range) {
        return Double.isNaN(range[0]) || Double.isNaN(range[1]);
    }

    /** Where v falls in range, from 0 to 1; a flat range puts everything at 0. */
    private static float at(double v, double[] range) {
        double span = range[1] - range[0];
        return span == 0 ? 0 : (float) ((v - range[0]) / span);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        canvas.drawColor(r.getMarginsColor());
        float ts = r.getLabelsTextSize();
        paint.setTextSize(ts);
        paint.setStrokeWidth(1);
        int scales = 1;
        boolean titles = false;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            scales = Math.max(scales, dataset.getSeriesAt(i).getScaleNumber() + 1);
            titles |= dataset.getSeriesAt(i).getTitle() != null && !dataset.getSeriesAt(i).getTitle().isEmpty();
        }
        boolean legend = r.isShowLegend() && titles;
        boolean rightLabels = false;
        for (int s = 1; s < scales; s++) {
            rightLabels |= Color.alpha(r.getYLabelsColor(s)) != 0;
        }
        double[] xr = xRange(0);
        if (unknown(xr)) {
            return;
        }
        // A null format throws here, whereas the library's time chart picks a date format itself
        // when none is given.
        SimpleDateFormat dates = new SimpleDateFormat(dateFormat);
        float labelWidth = paint.measureText("00000.00") + ts / 2;
        float left = labelWidth, top = ts / 2;
        float right = getWidth() - Math.max(rightLabels ? labelWidth : ts,
                paint.measureText(dates.format(new Date((long) xr[1]))) / 2 + ts / 4);
        float bottom = getHeight() - ts * (legend ? 3.5f : 2);
        if (right <= left || bottom <= top) {
            return;
        }
        int grid = (r.getAxesColor() & 0xFFFFFF) | 0x40000000;

        paint.setTextAlign(Paint.Align.CENTER);
        int n = Math.max(2, r.getXLabels());
        for (int k = 0; k < n; k++) {
            float px = left + (right - left) * k / (n - 1);
            if (r.isShowGrid()) {
                paint.setColor(grid);
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(r.getXLabelsColor());
            double x = xr[0] + (xr[1] - xr[0]) * k / (n - 1);
            canvas.drawText(dates.format(new Date((long) x)), px, bottom + ts * 1.3f, paint);
        }
        NumberFormat values = NumberFormat.getInstance();
        values.setMaximumFractionDigits(2);
        for (int s = 0; s < scales; s++) {
            double[] yr = yRange(s);
            if (unknown(yr)) {
                continue;
            }
            paint.setTextAlign(s == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int k = 0; k < Y_LABELS; k++) {
                float py = bottom - (bottom - top) * k / (Y_LABELS - 1);
                if (s == 0 && r.isShowGrid()) {
                    paint.setColor(grid);
                    canvas.drawLine(left, py, right, py, paint);
                }
                paint.setColor(r.getYLabelsColor(s));
                String label = values.format(yr[0] + (yr[1] - yr[0]) * k / (Y_LABELS - 1));
                canvas.drawText(label, s == 0 ? left - ts / 4 : right + ts / 4, py + ts / 3, paint);
            }
        }
        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = r.getSeriesRendererAt(i);
            double[] sx = xRange(series.getScaleNumber()), sy = yRange(series.getScaleNumber());
            int count = series.getItemCount();
            if (count == 0 || unknown(sx) || unknown(sy)) {
                continue;
            }
            Path line = new Path();
            float firstX = 0, lastX = 0;
            for (int k = 0; k < count; k++) {
                lastX = left + at(series.getX(k), sx) * (right - left);
                float py = bottom - at(series.getY(k), sy) * (bottom - top);
                if (k == 0) {
                    firstX = lastX;
                    line.moveTo(lastX, py);
                } else {
                    line.lineTo(lastX, py);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            // Every fill is drawn from the line down to the bottom edge, whatever its type. The
            // library fills above, below or to the bounds according to each fill's type.
            for (XYSeriesRenderer.FillOutsideLine fill : seriesRenderer.getFillOutsideLines()) {
                Path area = new Path(line);
                area.lineTo(lastX, bottom);
                area.lineTo(firstX, bottom);
                area.close();
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            paint.setColor(seriesRenderer.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
        }
        canvas.restore();

        if (legend) {
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left, y = getHeight() - ts / 2;
            for (int i = 0; i < dataset.getSeriesCount(); i++) {
                String title = dataset.getSeriesAt(i).getTitle();
                if (title == null || title.isEmpty()) {
                    continue;
                }
                paint.setColor(r.getSeriesRendererAt(i).getColor());
                canvas.drawRect(x, y - ts * 0.8f, x + ts, y, paint);
                x += ts * 1.5f;
                paint.setColor(r.getLabelsColor());
                canvas.drawText(title, x, y, paint);
                x += paint.measureText(title) + ts;
            }
        }
    }
}
