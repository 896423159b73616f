// Stand-in for achartengine's XYSeriesRenderer (org.achartengine, served by no registry): how one
// series is drawn: its line colour and width, and the areas filled under it.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private float lineWidth = 1;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLines() {
        return fills;
    }

    /** An area filled in one colour between the series line and the bottom of the chart. */
    public static class FillOutsideLine {

        /** BOUNDS_ALL: the whole area under the line, the one kind this stand-in draws. */
        public enum Type { BOUNDS_ALL }

        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
