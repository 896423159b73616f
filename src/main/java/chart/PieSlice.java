package chart;

/**
 * One slice of a PieGraph: its colour and its value. The graph draws each slice with a share of
 * the ring equal to its value over the sum of all values.
 */
public class PieSlice {
    private int color;
    private float value;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
