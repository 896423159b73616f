package app.drive;

/**
 * Slice colours of the holding chart; the chart uses the first twelve.
 */
public class ChartPalette {
    public static String[] colors = {"#1E88E5", "#E53935", "#43A047", "#FB8C00", "#8E24AA", "#00ACC1",
            "#FDD835", "#6D4C41", "#D81B60", "#3949AB", "#7CB342", "#546E7A"};
}
