/*
 * Holds one dividend as text; type and annual default to empty.
 */
package model;

public class DividendRecord {
    public String type = "";
    public String exDate;
    public String payDate;
    public String amount;
    public String currency;
    public String annual = "";
}
