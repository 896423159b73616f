package model;

import java.util.Date;

/**
 * One transaction: type "Buy", "Sell" or "Dividend".
 */
public class HoldingRecord {
    public Long id;
    public String stockCode;
    public String stockName;
    public Date date;
    public String type;
    public long quantity;
    public float price;
    public float brokerage;
    public float amount;
    public String note;
    /** Realized gain or loss of a sell. */
    public double gainLoss;
}
