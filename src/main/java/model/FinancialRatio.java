package model;

/**
 * One row of a statistics or statement table; title is "" on rows that continue a group.
 */
public class FinancialRatio {
    public String title;
    public String label;
    public String value = "";
}
