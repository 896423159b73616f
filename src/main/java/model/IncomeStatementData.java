/*
 * Plain holder of one income statement period. Every line item is a public String that callers
 * write and read directly, with no getters, checks or number conversion, so each value passes
 * through as the text it was given.
 */
package model;

/**
 * One income statement period as parsed by QuoteRepository. Absent keys stay "-".
 */
public class IncomeStatementData {
    public String costOfRevenue = "-";
    public String discontinuedOperations = "-";
    public String ebit = "-";
    public String effectOfAccountingCharges = "-";
    /**
     * The period's end date is also kept as text, and nothing in this class parses or compares it.
     */
    public String endDate = "-";
    public String extraordinaryItems = "-";
    public String grossProfit = "-";
    public String incomeBeforeTax = "-";
    public String incomeTaxExpense = "-";
    public String interestExpense = "-";
    public String minorityInterest = "-";
    public String netIncome = "-";
    public String netIncomeApplicableToCommonShares = "-";
    public String netIncomeFromContinuingOps = "-";
    public String nonRecurring = "-";
    public String operatingIncome = "-";
    public String otherItems = "-";
    public String otherOperatingExpenses = "-";
    public String researchDevelopment = "-";
    public String sellingGeneralAdministrative = "-";
    public String totalOperatingExpenses = "-";
    public String totalOtherIncomeExpenseNet = "-";
    public String totalRevenue = "-";
}
