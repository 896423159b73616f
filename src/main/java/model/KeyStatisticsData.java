/*
 * Plain holder of one stock's key statistics. Each figure is a public String that callers read and
 * write directly, with no getters, validation or number conversion. Ratios, prices, counts,
 * percentages and dates therefore all stay in whatever text form the parser stored. The "-"
 * defaults mean a reader meets null for a field only when a caller assigns null itself.
 */
package model;

/**
 * Key statistics of one stock as parsed by QuoteRepository. Absent keys stay "-".
 */
public class KeyStatisticsData {
    public String averageVolume10Day = "-";
    public String averageVolume3Month = "-";
    public String beta = "-";
    public String bookValuePerShare = "-";
    public String currentRatio = "-";
    public String debtToEquity = "-";
    public String dilutedEps = "-";
    /**
     * Dividend dates, like the other dates here, are text only, so sorting or comparing them is
     * left to the reader of this object.
     */
    public String dividendDate = "-";
    public String earningsQuarterlyGrowth = "-";
    public String ebitda = "-";
    public String enterpriseToEbitda = "-";
    public String enterpriseToRevenue = "-";
    public String enterpriseValue = "-";
    public String exDividendDate = "-";
    public String fiftyDayAverage = "-";
    public String fiftyTwoWeekChange = "-";
    public String fiftyTwoWeekHigh = "-";
    public String fiftyTwoWeekLow = "-";
    public String fiscalYearEnd = "-";
    public String fiveYearAvgDividendYield = "-";
    public String floatShares = "-";
    public String forwardDividendRate = "-";
    public String forwardDividendYield = "-";
    /**
     * Forward and trailing P/E are separate fields, so one can hold a value while the other is
     * still "-".
     */
    public String forwardPe = "-";
    public String grossProfit = "-";
    public String heldPercentInsiders = "-";
    public String heldPercentInstitutions = "-";
    public String lastSplitDate = "-";
    /**
     * The split factor is stored as one string and is not broken into its two numbers here.
     */
    public String lastSplitFactor = "-";
    public String leveredFreeCashFlow = "-";
    public String marketCap = "-";
    public String mostRecentQuarter = "-";
    public String netIncomeToCommon = "-";
    public String operatingCashFlow = "-";
    public String operatingMargin = "-";
    public String payoutRatio = "-";
    public String pegRatio = "-";
    public String priceToBook = "-";
    public String priceToSales = "-";
    public String profitMargin = "-";
    public String quickRatio = "-";
    public String returnOnAssets = "-";
    public String returnOnEquity = "-";
    public String revenue = "-";
    public String revenueGrowth = "-";
    public String revenuePerShare = "-";
    public String revenueQuarterlyGrowth = "-";
    public String sharesOutstanding = "-";
    public String sharesShort = "-";
    public String sharesShortPriorMonth = "-";
    public String shortPercentOfFloat = "-";
    public String shortRatio = "-";
    public String sp500FiftyTwoWeekChange = "-";
    public String totalCash = "-";
    public String totalCashPerShare = "-";
    public String totalDebt = "-";
    public String trailingDividendRate = "-";
    public String trailingDividendYield = "-";
    public String trailingPe = "-";
    public String twoHundredDayAverage = "-";
    public String unusedValue = "-";
}
