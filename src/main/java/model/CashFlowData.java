/*
 * Holds one cash-flow period as text fields, each defaulting to "-" until a value is assigned.
 * Callers must handle that default before doing any numeric work.
 */
package model;

/**
 * One cash flow period as parsed by QuoteRepository. Absent keys stay "-".
 */
public class CashFlowData {
    public String capitalExpenditures = "-";
    public String changeInCash = "-";
    public String changeToAccountReceivables = "-";
    public String changeToInventory = "-";
    public String changeToOperatingActivities = "-";
    public String depreciation = "-";
    public String effectOfExchangeRate = "-";
    public String endDate = "-";
    public String netIncome = "-";
    public String otherCashflowsFromFinancingActivities = "-";
    public String totalCashFromFinancingActivities = "-";
    public String totalCashFromOperatingActivities = "-";
    public String totalCashflowsFromInvestingActivities = "-";
}
