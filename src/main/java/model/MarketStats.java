/*
 * Plain holder of four text fields, each null until assigned.
 */
package model;

public class MarketStats {
    public String up;
    public String down;
    public String unchanged;
    public String volume;
}
