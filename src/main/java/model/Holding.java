package model;

import java.util.List;

/**
 * One stock's holding, computed from its transactions by TrxDatabase and valued by
 * PortfolioHelper.
 */
public class Holding {
    public String symbol;
    public String companyName;
    public String exchange;
    public double quantity;
    public double averagePrice;
    public double cost;
    public double realizedGainLoss;
    public double dividendReceived;
    public double marketValue;
    public double unrealizedGainLoss;
    public double gainRatio;
    public double dayChange;
    public double dayChangeRatio;
    /** Last price and change texts of the quote. */
    public String lastPriceText;
    public String changeText;
    public String changePercentText;
    public List<HoldingRecord> records;
}
