/*
 * Holds one balance-sheet period as text fields, each defaulting to "-" until a value is assigned.
 */
package model;

/**
 * One balance sheet period as parsed by QuoteRepository. Absent keys stay "-".
 */
public class BalanceSheetData {
    /**
     * There is no parsing or validation here, so any numeric use must convert the text and handle
     * the "-" default at the caller.
     */
    public String accountsPayable = "-";
    public String capitalSurplus = "-";
    public String cash = "-";
    public String commonStock = "-";
    public String deferredLongTermAssetCharges = "-";
    public String deferredLongTermLiabilities = "-";
    public String endDate = "-";
    public String goodwill = "-";
    public String inventory = "-";
    public String longTermDebt = "-";
    public String longTermInvestments = "-";
    public String minorityInterest = "-";
    public String netReceivables = "-";
    public String otherCurrentAssets = "-";
    public String otherCurrentLiabilities = "-";
    public String retainedEarnings = "-";
    public String shortLongTermDebt = "-";
    public String shortTermInvestments = "-";
    public String totalAssets = "-";
    public String totalCurrentAssets = "-";
    public String totalCurrentLiabilities = "-";
    public String totalLiabilities = "-";
    public String treasuryStock = "-";
}
