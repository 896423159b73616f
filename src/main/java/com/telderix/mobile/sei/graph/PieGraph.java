/*
 * Draws a donut of slices and turns taps on it into slice selections. addSlice and the setters
 * only store state and call invalidate. onDraw walks the slices from -90 degrees, adding up each
 * value's share of 360 to get its sweep, and builds each slice from an outer arc drawn forward and
 * an inner arc drawn back. onTouchEvent claims ACTION_DOWN so that ACTION_UP arrives, maps the
 * point through sliceAt (which repeats the same running sum of shares), toggles selectedIndex and
 * reports to the listener. The total is recomputed on every draw and every tap, so there is no
 * cached sum to go stale.
 */
package com.telderix.mobile.sei.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import chart.PieSlice;

/**
 * A donut chart. Slices run clockwise from the top, each taking its value's share of the ring.
 * Tapping a slice selects it (state 1) and tapping it again deselects it (state 0); a tap off the
 * ring reports index -1.
 */
public class PieGraph extends View {

    public interface OnSliceClickedListener {
        void onSliceClicked(int index, int state);
    }

    private final List<PieSlice> slices = new ArrayList<PieSlice>();
    /**
     * paint, path and both rects are reset and refilled for each slice, so onDraw creates no
     * objects.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    /** Inner radius over outer radius, in 255ths. */
    private int innerCircleRatio = 128;
    /** Gap between slices, in degrees. */
    private int sliceGap = 0;
    /**
     * -1 means no slice is selected. Only onTouchEvent changes this; adding slices leaves it as it
     * is.
     */
    private int selectedIndex = -1;
    private OnSliceClickedListener listener;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ratio is used both for drawing and for hit testing. The default of 128 puts the inner
     * edge at 128/255 ≈ 0.502 of the outer radius.
     */
    public void setInnerCircleRatio(int ratio) {
        innerCircleRatio = ratio;
        invalidate();
    }

    /**
     * The gap is skipped for a slice whose sweep is not more than twice its size.
     */
    public void setSliceGap(int sliceGap) {
        this.sliceGap = sliceGap;
        invalidate();
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        this.listener = listener;
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    /**
     * This returns the live list, so slices added through it are not drawn until something else
     * invalidates the view.
     */
    public List<PieSlice> getSlices() {
        return slices;
    }

    private float total() {
        float total = 0;
        for (PieSlice slice : slices) total += slice.getValue();
        return total;
    }

    /**
     * Half the shorter side, so the ring fits inside a non-square view.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = total();
        // With no positive total there is nothing to draw, and the sweep division below would
        // divide by zero.
        if (total <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // For example, a 200x300 view has radius 100, so the default ratio gives an inner radius
        // of about 50.2.
        float innerRadius = radius() * innerCircleRatio / 255f;
        inner.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        // Android measures canvas angles clockwise from three o'clock, so -90 starts the first
        // slice at twelve o'clock.
        float start = -90;
        for (int i = 0; i < slices.size(); i++) {
            PieSlice slice = slices.get(i);
            // For example, values 1 and 3 give a total of 4 and sweeps of 90 and 270 degrees.
            float sweep = slice.getValue() / total * 360f;
            // The selected slice stands out at the full radius.
            float r = i == selectedIndex ? radius() : radius() * 0.92f;
            // The outer rect is rebuilt for each slice because only the selected slice uses the
            // full radius.
            outer.set(cx - r, cy - r, cx + r, cy + r);
            // With sliceGap 4, a 90-degree slice is drawn from start+2 over 86 degrees. A 6-degree
            // slice keeps its full sweep, because 6 is not more than 8.
            float gap = sweep > 2 * sliceGap ? sliceGap : 0;
            path.reset();
            path.arcTo(outer, start + gap / 2, sweep - gap);
            // The inner arc runs backwards from the slice's far edge. arcTo joins it to the outer
            // arc with a line, and close draws the edge back to the start.
            path.arcTo(inner, start + sweep - gap / 2, -(sweep - gap));
            path.close();
            paint.setColor(slice.getColor());
            canvas.drawPath(path, paint);
            // start moves by the whole sweep, so the gaps come out of each slice's own share.
            start += sweep;
        }
    }

    /** The index of the slice under (x, y), or -1 off the ring. */
    private int sliceAt(float x, float y) {
        float total = total();
        double distance = Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f);
        // The hit ring uses the full radius even for unselected slices, so taps in the outer 8%
        // band beyond their drawn edge still hit them. Gaps are not excluded either.
        if (total <= 0 || distance > radius() || distance < radius() * innerCircleRatio / 255f) {
            return -1;
        }
        // Degrees clockwise from the top.
        double angle = (Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 450) % 360;
        // end adds up the same shares as onDraw. With values 1 and 3, a tap at 45 degrees falls
        // below 90 and gives slice 0, while 200 degrees gives slice 1.
        float end = 0;
        for (int i = 0; i < slices.size(); i++) {
            end += slices.get(i).getValue() / total * 360f;
            if (angle < end) return i;
        }
        // Reached only when float rounding leaves the last end just below an angle near 360.
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        int index = sliceAt(event.getX(), event.getY());
        int state = 0;
        // Tapping the selected slice clears the selection. Any other tap replaces it, and a tap
        // off the ring sets it to -1 with state 0.
        if (index > -1 && index == selectedIndex) {
            selectedIndex = -1;
        } else {
            selectedIndex = index;
            state = index > -1 ? 1 : 0;
        }
        if (listener != null) listener.onSliceClicked(index, state);
        invalidate();
        return true;
    }
}
