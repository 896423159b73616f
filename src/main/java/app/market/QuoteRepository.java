/*
 * Fetches Yahoo Finance JSON over HTTP and turns it into quotes, company profiles, key statistics,
 * statement tables and symbol search results for display. Each network request opens its own
 * HttpURLConnection, streams the body through an android JsonReader and walks the expected nesting
 * by key name, skipping every other value so the reader stays in step. The shared helpers
 * readValueString, readStringOrEmpty and readTimestampMillis turn Yahoo's {raw, fmt} value
 * objects, nulls and epoch-second times into strings or milliseconds. parseQuoteFields fills a
 * Quote from either the quote list or the price/summaryDetail modules, and the statement parsers
 * feed per-period beans into row builders that join four periods per row with '|'. Failures inside
 * each request are caught and logged, so callers get whatever was parsed before the failure, or
 * the defaults.
 */
package app.market;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.telderix.mobile.sei.MyApplication;

import model.ApiResult;
import model.BalanceSheetData;
import model.CashFlowData;
import model.FinancialRatio;
import model.IncomeStatementData;
import model.KeyStatisticsData;
import model.Officer;
import model.Quote;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Network and parsing helpers for Yahoo Finance quote content.
 */
public class QuoteRepository {


    /**
     * Tag used by every Log call in this class. Each fetch logs its caught Throwable under this
     * tag instead of rethrowing, so this log is the only trace of a failed request.
     */
    private static final String logTag = "QuoteRepository";

    /**
     * Pattern dd MMM yyyy HH:mm gives a two-digit day, the short month name from the default
     * locale, a four-digit year and a 24-hour time. The field is static and set up once, so the
     * time zone set in the static block applies to every Quote.time that parseQuoteFields formats.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");

    static {
        // Quote times are shown in Indian Standard Time.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
    }

    /**
     * Parses balance sheet statement history into {@link BalanceSheetData} entries.
     */

    private static List<BalanceSheetData> parseBalanceSheets(JsonReader reader) throws IOException {
        // Expects the reader at the start of a balance sheet module object and leaves it just past
        // that object's END_OBJECT, so the caller can read the next sibling key. The module's
        // array of statements is read from the key balanceSheetStatements. The same method serves
        // both the quarterly and the annual module. If that key is absent or its array is empty,
        // the list comes back empty.
        List<BalanceSheetData> list = new ArrayList<>();
        String fieldName;
        reader.beginObject();
        while (reader.hasNext()) {
             fieldName = reader.nextName();
             if("balanceSheetStatements".equals(fieldName)){
                 reader.beginArray();
                 while (reader.hasNext()){
                     // A fresh bean is made for each array element, so periods never share values.
                     // The list keeps the array order, and the row builder uses that order as its
                     // column order: index 0 is the first column.
                     BalanceSheetData bs = new BalanceSheetData();
                     reader.beginObject();
                     while (reader.hasNext()){
                         String fname = reader.nextName();
                         // Each recognised key goes through readValueString. A value object such
                         // as {"raw":1230000000,"fmt":"1.23B"} becomes "1.23B", and JSON null
                         // becomes "-". Keys that never appear leave the bean field at its initial
                         // value.
                         if("endDate".equals(fname)){
                             bs.endDate = readValueString(reader);
                         }else if("cash".equals(fname)){
                             bs.cash = readValueString(reader);
                         }else if("netReceivables".equals(fname)){
                             bs.netReceivables = readValueString(reader);
                         }else if("inventory".equals(fname)){
                             bs.inventory = readValueString(reader);
                         }else if("otherCurrentAssets".equals(fname)){
                             bs.otherCurrentAssets = readValueString(reader);
                         }else if("totalCurrentAssets".equals(fname)){
                             bs.totalCurrentAssets = readValueString(reader);
                         }else if("totalAssets".equals(fname)){
                             bs.totalAssets = readValueString(reader);
                         }else if("accountsPayable".equals(fname)){
                             bs.accountsPayable = readValueString(reader);
                         }else if("shortLongTermDebt".equals(fname)){
                             bs.shortLongTermDebt = readValueString(reader);
                         }else if("otherCurrentLiab".equals(fname)){
                             // Several JSON keys differ from the bean field names:
                             // otherCurrentLiab, deferredLongTermLiab, totalLiab and goodWill map
                             // to longer names. When Yahoo's key changes, the string literal must
                             // be edited, not the field.
                             bs.otherCurrentLiabilities = readValueString(reader);
                         }else if("deferredLongTermLiab".equals(fname)){
                             bs.deferredLongTermLiabilities = readValueString(reader);
                         }else if("totalCurrentLiabilities".equals(fname)){
                             bs.totalCurrentLiabilities = readValueString(reader);
                         }else if("totalLiab".equals(fname)){
                             bs.totalLiabilities = readValueString(reader);
                         }else if("commonStock".equals(fname)){
                             bs.commonStock = readValueString(reader);
                         }else if("retainedEarnings".equals(fname)){
                             bs.retainedEarnings = readValueString(reader);
                         }else if("treasuryStock".equals(fname)){
                             bs.treasuryStock = readValueString(reader);
                         }else if("shortTermInvestments".equals(fname)){
                             bs.shortTermInvestments = readValueString(reader);
                         }else if("longTermInvestments".equals(fname)){
                             bs.longTermInvestments = readValueString(reader);
                         }else if("goodWill".equals(fname)){
                             bs.goodwill = readValueString(reader);
                         }else if("deferredLongTermAssetCharges".equals(fname)){
                             bs.deferredLongTermAssetCharges = readValueString(reader);
                         }else if("longTermDebt".equals(fname)){
                             bs.longTermDebt = readValueString(reader);
                         }else if("minorityInterest".equals(fname)){
                             bs.minorityInterest = readValueString(reader);
                         }else if("capitalSurplus".equals(fname)){
                             bs.capitalSurplus = readValueString(reader);
                         }else{
                             // Skipping the value of an unknown key is required. Without it the
                             // next nextName() call would land on a value token and JsonReader
                             // would throw IllegalStateException, ending the whole parse.
                             reader.skipValue();
                         }
                     }
                     reader.endObject();
                     // The bean is added only after its closing brace is consumed. A failure
                     // inside one statement object therefore drops that statement, and the
                     // exception leaves this method.
                     list.add(bs);
                 }
                 reader.endArray();
             }else{
                 // Any key of the module other than balanceSheetStatements is consumed whole,
                 // including nested objects or arrays, so the loop can continue at the next key.
                 reader.skipValue();
             }

        }
        reader.endObject();

        return list;
    }

    /**
     * Maps balance sheet data into display rows, one "|" separated column per period.
     */

    private static List<FinancialRatio> buildBalanceSheetRows(List<BalanceSheetData> list){
        // Reads indices 0 to 3 only, so the list must hold at least four statements. Any extra
        // entries are ignored. With fewer than four, list.get throws IndexOutOfBoundsException,
        // which propagates to the catch in fetchFinancialStatements. Each data row appends to
        // whatever value a new FinancialRatio starts with, one cell per period, each followed by
        // '|'. For example, cash values 1.2B, 1.1B, 980M and 1.0B add "1.2B|1.1B|980M|1.0B|".
        List<FinancialRatio> ls = new ArrayList<>();

        FinancialRatio f1 = new FinancialRatio();
        // The first row carries the period end dates, so the display can use it as the column
        // header row for the rows below.
        f1.title = "Period ending";
        for(int i=0; i<4;i++){
            f1.value += list.get(i).endDate + "|";
        }
        ls.add(f1);

        FinancialRatio f2 = new FinancialRatio();
        f2.title = "Current assets";
        // Rows given the fixed value "|||" hold no period text. These rows replace the initial
        // value instead of appending to it, and no parsed field feeds them. They serve as section
        // headings such as Current assets, or as line items shown with empty columns.
        f2.value = "|||";
        ls.add(f2);

        FinancialRatio f3 = new FinancialRatio();
        f3.title = "Cash and cash equivalents";
        for(int i=0; i<4;i++){
            f3.value += list.get(i).cash + "|";
        }
        ls.add(f3);

        FinancialRatio f4 = new FinancialRatio();
        f4.title = "Short-term investments";
        for(int i=0; i<4;i++){
            f4.value += list.get(i).shortTermInvestments + "|";
        }
        ls.add(f4);

        FinancialRatio f5 = new FinancialRatio();
        f5.title = "Net receivables";
        for(int i=0; i<4;i++){
            f5.value += list.get(i).netReceivables + "|";
        }
        ls.add(f5);

        FinancialRatio f6 = new FinancialRatio();
        f6.title = "Inventory";
        for(int i=0; i<4;i++){
            f6.value += list.get(i).inventory + "|";
        }
        ls.add(f6);

        FinancialRatio f7 = new FinancialRatio();
        f7.title = "Other current assets";
        for(int i=0; i<4;i++){
            f7.value += list.get(i).otherCurrentAssets + "|";
        }
        ls.add(f7);

        FinancialRatio f8 = new FinancialRatio();
        f8.title = "Total current assets";
        for(int i=0; i<4;i++){
            f8.value += list.get(i).totalCurrentAssets + "|";
        }
        ls.add(f8);

        FinancialRatio f9 = new FinancialRatio();
        f9.title = "Long-term investments";
        for(int i=0; i<4;i++){
            f9.value += list.get(i).longTermInvestments + "|";
        }
        ls.add(f9);

        FinancialRatio f10 = new FinancialRatio();
        // Property plant and equipment, Intangible assets, Accumulated amortisation and Other
        // assets all get "|||", because parseBalanceSheets stores no field for them.
        f10.title = "Property plant and equipment";
        f10.value = "|||";
        ls.add(f10);

        FinancialRatio f11 = new FinancialRatio();
        f11.title = "Goodwill";
        for(int i=0; i<4;i++){
            f11.value += list.get(i).goodwill + "|";
        }
        ls.add(f11);

        FinancialRatio f12 = new FinancialRatio();
        f12.title = "Intangible assets";
        f12.value = "|||";
        ls.add(f12);

        FinancialRatio f13 = new FinancialRatio();
        f13.title = "Accumulated amortisation";
        f13.value = "|||";
        ls.add(f13);

        FinancialRatio f14 = new FinancialRatio();
        f14.title = "Other assets";
        f14.value = "|||";
        ls.add(f14);

        FinancialRatio f15 = new FinancialRatio();
        f15.title = "Deferred long-term asset charges";
        for(int i=0; i<4;i++){
            f15.value += list.get(i).deferredLongTermAssetCharges + "|";
        }
        ls.add(f15);

        FinancialRatio f16 = new FinancialRatio();
        f16.title = "Total assets";
        for(int i=0; i<4;i++){
            f16.value += list.get(i).totalAssets + "|";
        }
        ls.add(f16);

        FinancialRatio f17 = new FinancialRatio();
        f17.title = "Current liabilities";
        f17.value = "|||";
        ls.add(f17);

        FinancialRatio f18 = new FinancialRatio();
        f18.title = "Accounts payable";
        for(int i=0; i<4;i++){
            f18.value += list.get(i).accountsPayable + "|";
        }
        ls.add(f18);

        FinancialRatio f19 = new FinancialRatio();
        f19.title = "Short/current long-term debt";
        for(int i=0; i<4;i++){
            f19.value += list.get(i).shortLongTermDebt + "|";
        }
        ls.add(f19);

        FinancialRatio f20 = new FinancialRatio();
        f20.title = "Other current liabilities";
        for(int i=0; i<4;i++){
            f20.value += list.get(i).otherCurrentLiabilities + "|";
        }
        ls.add(f20);

        FinancialRatio f21 = new FinancialRatio();
        f21.title = "Total current liabilities";
        for(int i=0; i<4;i++){
            f21.value += list.get(i).totalCurrentLiabilities + "|";
        }
        ls.add(f21);

        FinancialRatio f22 = new FinancialRatio();
        f22.title = "Long-term debt";
        for(int i=0; i<4;i++){
            f22.value += list.get(i).longTermDebt + "|";
        }
        ls.add(f22);

        FinancialRatio f23 = new FinancialRatio();
        f23.title = "Other liabilities";
        f23.value = "|||";
        ls.add(f23);

        FinancialRatio f24 = new FinancialRatio();
        f24.title = "Deferred long-term liability charges";
        for(int i=0; i<4;i++){
            f24.value += list.get(i).deferredLongTermLiabilities + "|";
        }
        ls.add(f24);

        FinancialRatio f25 = new FinancialRatio();
        f25.title = "Minority interest";
        for(int i=0; i<4;i++){
            f25.value += list.get(i).minorityInterest + "|";
        }
        ls.add(f25);

        FinancialRatio f26 = new FinancialRatio();
        f26.title = "Negative goodwill";
        f26.value = "|||";
        ls.add(f26);

        FinancialRatio f27 = new FinancialRatio();
        f27.title = "Total liabilities";
        for(int i=0; i<4;i++){
            f27.value += list.get(i).totalLiabilities + "|";
        }
        ls.add(f27);

        FinancialRatio f28 = new FinancialRatio();
        // Stockholders' equity opens the equity section. Like Current liabilities above, it is a
        // heading row with no period values.
        f28.title = "Stockholders' equity";
        f28.value = "|||";
        ls.add(f28);

        FinancialRatio f29 = new FinancialRatio();
        f29.title = "Misc. Stock options warrants";
        f29.value = "|||";
        ls.add(f29);

        FinancialRatio f30 = new FinancialRatio();
        f30.title = "Redeemable preferred stock";
        f30.value = "|||";
        ls.add(f30);

        FinancialRatio f31 = new FinancialRatio();
        f31.title = "Preferred stock";
        f31.value = "|||";
        ls.add(f31);

        FinancialRatio f32 = new FinancialRatio();
        f32.title = "Common stock";
        for(int i=0; i<4;i++){
            f32.value += list.get(i).commonStock + "|";
        }
        ls.add(f32);

        FinancialRatio f33 = new FinancialRatio();
        f33.title = "Retained earnings";
        for(int i=0; i<4;i++){
            f33.value += list.get(i).retainedEarnings + "|";
        }
        ls.add(f33);

        FinancialRatio f34 = new FinancialRatio();
        f34.title = "Treasury stock";
        for(int i=0; i<4;i++){
            f34.value += list.get(i).treasuryStock + "|";
        }
        ls.add(f34);

        FinancialRatio f35 = new FinancialRatio();
        f35.title = "Capital surplus";
        for(int i=0; i<4;i++){
            f35.value += list.get(i).capitalSurplus + "|";
        }
        ls.add(f35);

        FinancialRatio f36 = new FinancialRatio();
        f36.title = "Other stockholder equity";
        f36.value = "|||";
        ls.add(f36);

        FinancialRatio f37 = new FinancialRatio();
        f37.title = "Total stockholder equity";
        f37.value = "|||";
        ls.add(f37);

        FinancialRatio f38 = new FinancialRatio();
        f38.title = "Net tangible assets";
        f38.value = "|||";
        ls.add(f38);

        // Returns 38 rows. The order of the ls.add calls is the on-screen order, so inserting a
        // row here shifts every row below it.
        return ls;
    }

    /**
     * Parses cash flow statement history into {@link CashFlowData} entries.
     */

    private static List<CashFlowData> parseCashFlows(JsonReader reader) throws IOException {
        // Works the same way as parseBalanceSheets, but the statement array is under the key
        // cashflowStatements. It expects the reader at the module object and leaves it after that
        // object's END_OBJECT. It is used for both the quarterly and the annual cash flow module.
        List<CashFlowData> list = new ArrayList<>();
        String fieldName;
        reader.beginObject();
        while (reader.hasNext()) {
             fieldName = reader.nextName();
             if("cashflowStatements".equals(fieldName)){
                 reader.beginArray();
                 while (reader.hasNext()){
                     // One CashFlowData per array element, in array order. Fields whose keys are
                     // absent stay at their initial values; JSON nulls become "-" through
                     // readValueString.
                     CashFlowData cf = new CashFlowData();
                     reader.beginObject();
                     while (reader.hasNext()){
                         String fname = reader.nextName();
                         if("endDate".equals(fname)){
                             cf.endDate = readValueString(reader);
                         }else if("netIncome".equals(fname)){
                             cf.netIncome = readValueString(reader);
                         }else if("depreciation".equals(fname)){
                             cf.depreciation = readValueString(reader);
                         }else if("changeToAccountReceivables".equals(fname)){
                             // The JSON keys are matched exactly and are case-sensitive here,
                             // unlike the case-insensitive matching in fetchCompanyProfile.
                             cf.changeToAccountReceivables = readValueString(reader);
                         }else if("changeToInventory".equals(fname)){
                             cf.changeToInventory = readValueString(reader);
                         }else if("totalCashFromOperatingActivities".equals(fname)){
                             cf.totalCashFromOperatingActivities = readValueString(reader);
                         }else if("capitalExpenditures".equals(fname)){
                             cf.capitalExpenditures = readValueString(reader);
                         }else if("totalCashflowsFromInvestingActivities".equals(fname)){
                             cf.totalCashflowsFromInvestingActivities = readValueString(reader);
                         }else if("otherCashflowsFromFinancingActivities".equals(fname)){
                             cf.otherCashflowsFromFinancingActivities = readValueString(reader);
                         }else if("totalCashFromFinancingActivities".equals(fname)){
                             cf.totalCashFromFinancingActivities = readValueString(reader);
                         }else if("changeInCash".equals(fname)){
                             cf.changeInCash = readValueString(reader);
                         }else if("changeToOperatingActivities".equals(fname)){
                             cf.changeToOperatingActivities = readValueString(reader);
                         }else if("effectOfExchangeRate".equals(fname)){
                             cf.effectOfExchangeRate = readValueString(reader);
                         }else{
                             // Unrecognised keys must be skipped so that the next nextName() sees
                             // a name token.
                             reader.skipValue();
                         }
                     }
                     reader.endObject();
                     list.add(cf);
                 }
                 reader.endArray();
             }else{
                 reader.skipValue();
             }

        }
        reader.endObject();

        // Returns an empty list when cashflowStatements is missing or empty. buildCashFlowRows
        // then throws on its first get(0).
        return list;
    }


    /**
     * Maps cash flow data into display rows, one "|" separated column per period.
     */

    private static List<FinancialRatio> buildCashFlowRows(List<CashFlowData> list){
        // Same layout as buildBalanceSheetRows: rows of four '|'-terminated cells read from
        // indices 0 to 3, so at least four periods are required. The variable names do not follow
        // row order; f5 is added first and f6 last. Only the sequence of ls.add calls decides
        // display order. The method returns 23 rows.
        List<FinancialRatio> ls = new ArrayList<>();

        // The period end dates come first, as the header row for the columns below.
        FinancialRatio f5 = new FinancialRatio();
        f5.title = "Period ending";
        for(int i=0; i<4;i++){
            f5.value += list.get(i).endDate + "|";
        }
        ls.add(f5);

        FinancialRatio f1 = new FinancialRatio();
        f1.title = "Net income";
        for(int i=0; i<4;i++){
            f1.value += list.get(i).netIncome + "|";
        }
        ls.add(f1);

        FinancialRatio f2 = new FinancialRatio();
        // A heading row for the operating activities block; "|||" carries no period values.
        f2.title = "Operating activities, cash flow provided by or used in";
        f2.value = "|||";
        ls.add(f2);


        FinancialRatio f3 = new FinancialRatio();
        f3.title = "Depreciation";
        for(int i=0; i<4;i++){
            f3.value += list.get(i).depreciation + "|";
        }
        ls.add(f3);

        FinancialRatio f4 = new FinancialRatio();
        f4.title = "Adjustments to net income";
        f4.value = "|||";
        ls.add(f4);

        FinancialRatio f7 = new FinancialRatio();
        f7.title = "Changes in accounts receivable";
        for(int i=0; i<4;i++){
            f7.value += list.get(i).changeToAccountReceivables + "|";
        }
        ls.add(f7);

        FinancialRatio f10 = new FinancialRatio();
        f10.title = "Changes in liabilities";
        f10.value = "|||";
        ls.add(f10);

        FinancialRatio f11 = new FinancialRatio();
        f11.title = "Changes in inventory";
        for(int i=0; i<4;i++){
            // Changes in inventory reads changeToInventory, and the next row reads
            // changeToOperatingActivities. Both are parsed from keys of the same names in
            // parseCashFlows.
            f11.value += list.get(i).changeToInventory  + "|";
        }
        ls.add(f11);

        FinancialRatio f12 = new FinancialRatio();
        f12.title =   "Changes in other operating activities";
        for(int i=0; i<4;i++){
            f12.value += list.get(i).changeToOperatingActivities  + "|";
        }
        ls.add(f12);

        FinancialRatio f13 = new FinancialRatio();
        f13.title =   "Total cash flow from operating activities";
        for(int i=0; i<4;i++){
            f13.value += list.get(i).totalCashFromOperatingActivities + "|";
        }
        ls.add(f13);

        FinancialRatio f14 = new FinancialRatio();
        f14.title =   "Investing activities, cash flow provided by or used in";
        // A heading row for investing activities. Investments and Other cash flow from investment
        // activities below also get "|||", because no parsed field feeds them.
        f14.value = "|||";

        ls.add(f14);

        FinancialRatio f15 = new FinancialRatio();
        f15.title =   "Capital expenditure";
        for(int i=0; i<4;i++){
            f15.value += list.get(i).capitalExpenditures + "|";
        }
        ls.add(f15);

        FinancialRatio f16 = new FinancialRatio();
        f16.title =   "Investments";
        f16.value = "|||";
        ls.add(f16);

        FinancialRatio f17 = new FinancialRatio();
        f17.title =  "Other cash flow from investment activities";
        f17.value = "|||";
        ls.add(f17);

        FinancialRatio f18 = new FinancialRatio();
        f18.title = "Total cash flow from investment activities";
        for(int i=0; i<4;i++){
            f18.value += list.get(i).totalCashflowsFromInvestingActivities + "|";
        }
        ls.add(f18);

        FinancialRatio f19 = new FinancialRatio();
        f19.title =  "Financing activities, cash flows provided by or used in";
        f19.value = "|||";
        ls.add(f19);

        FinancialRatio f20 = new FinancialRatio();
        // Dividends paid, Sale purchase of stock and Net borrowings have no parsed source field,
        // so each shows empty columns.
        f20.title = "Dividends paid";
        f20.value = "|||";
        ls.add(f20);

        FinancialRatio f21 = new FinancialRatio();
        f21.title = "Sale purchase of stock";
        f21.value = "|||";
        ls.add(f21);

        FinancialRatio f22 = new FinancialRatio();
        f22.title = "Net borrowings";
        f22.value = "|||";
        ls.add(f22);

        FinancialRatio f23 = new FinancialRatio();
        f23.title = "Other cash flow from financing activities";
        for(int i=0; i<4;i++){
            f23.value += list.get(i).otherCashflowsFromFinancingActivities + "|";
        }
        ls.add(f23);

        FinancialRatio f24 = new FinancialRatio();
        f24.title = "Total cash flow from financing activities";
        for(int i=0; i<4;i++){
            f24.value += list.get(i).totalCashFromFinancingActivities + "|";
        }
        ls.add(f24);

        FinancialRatio f25 = new FinancialRatio();
        f25.title = "Effect of exchange rate changes";
        for(int i=0; i<4;i++){
            f25.value += list.get(i).effectOfExchangeRate + "|";
        }
        ls.add(f25);

        // Change in cash is appended last, although its variable is f6, so it appears at the
        // bottom of the table.
        FinancialRatio f6 = new FinancialRatio();
        f6.title = "Change in cash and cash equivalents";
        for(int i=0; i<4;i++){
            f6.value += list.get(i).changeInCash + "|";
        }
        ls.add(f6);

        // Returns the 23 rows in the order they were added.
        return ls;
    }

    /**
     * Fetches company profile fields used by the overview view.
     */

    public static ApiResult fetchCompanyProfile(String sym){
        // sym is concatenated into the URL path as given. The request asks for the assetProfile
        // and secFilings modules, but the parser below reads only assetProfile; secFilings is
        // skipped with the other keys.
        String URL = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/"+sym+"?formatted=true&lang=en-US&region=US&" +
                "modules=assetProfile%2CsecFilings&corsDomain=finance.yahoo.com";

        HttpURLConnection httpURLConnection = null;
        // These defaults are what the caller sees when the request fails or when the profile lacks
        // longBusinessSummary or website.
        String businessSummary = "No company info available!";
        String website = "";
        // The fetched profile is written into the quote of the ApiResult from
        // MyApplication.getDataStore(), and that same object is returned.
        ApiResult result = MyApplication.getDataStore();
        List<Officer> officers = new ArrayList<Officer>();
        try {
            URL url = new URL(URL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The read timeout is 15 s and the connect timeout 10 s. When either expires, the
            // exception is caught below and the defaults are applied.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(10000);
            // Sends a desktop browser User-Agent string with the request instead of the platform
            // default.
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            JsonReader js = new JsonReader(new InputStreamReader(in, "UTF-8"));
            // Lenient mode lets the reader accept input that strict JSON rules would reject, such
            // as unquoted names or single-quoted strings.
            js.setLenient(true);
            js.beginObject();
            while (js.hasNext()) {
                String rootKey = js.nextName();
                // Key matching in this method uses equalsIgnoreCase, so "QuoteSummary" or
                // "ASSETPROFILE" would also be accepted.
                if ("quoteSummary".equalsIgnoreCase(rootKey)) {
                    js.beginObject();
                    while (js.hasNext()){
                        String name = js.nextName();
                        if("result".equalsIgnoreCase(name)){
                            js.beginArray();
                            // Every element of result is walked. If several carry an assetProfile,
                            // later ones overwrite businessSummary and website, and their officers
                            // are appended to the same list.
                            while (js.hasNext()){
                                js.beginObject();
                                while (js.hasNext()){
                                     String moduleName = js.nextName();
                                     if("assetProfile".equalsIgnoreCase(moduleName)){
                                          js.beginObject();
                                          while (js.hasNext()){
                                              String profileKey = js.nextName();
                                              if("longBusinessSummary".equalsIgnoreCase(profileKey)){
                                                  // A JSON null summary becomes "", so an empty
                                                  // summary replaces the placeholder text rather than
                                                  // keeping it.
                                                  businessSummary = readStringOrEmpty(js);
                                              }else if("website".equalsIgnoreCase(profileKey)){
                                                   website = readStringOrEmpty(js);
                                              }else if("companyOfficers".equalsIgnoreCase(profileKey)){

                                                  // Each officer object becomes one Officer. Its name
                                                  // comes from "name" and its position from "title";
                                                  // every other officer key, such as pay figures, is
                                                  // skipped.
                                                  js.beginArray();
                                                  while (js.hasNext()){
                                                       js.beginObject();
                                                       Officer o = new Officer();
                                                       while (js.hasNext()){
                                                           String officerKey = js.nextName();
                                                           if("name".equalsIgnoreCase(officerKey)){
                                                                o.name = readStringOrEmpty(js);
                                                           }else if("title".equalsIgnoreCase(officerKey)){
                                                               o.position = readStringOrEmpty(js);
                                                           }else{
                                                               js.skipValue();
                                                           }
                                                       }
                                                       js.endObject();
                                                       // The officer is added only after its object is
                                                       // fully read. If an error occurs mid-array, the
                                                       // officers collected before it remain in the list.
                                                       officers.add(o);
                                                  }
                                                  js.endArray();

                                              }else{
                                                  js.skipValue();
                                              }
                                          }
                                          js.endObject();
                                     }else{
                                         js.skipValue();
                                     }
                                }
                                js.endObject();
                            }
                            js.endArray();

                        }else{
                            js.skipValue();
                        }
                    }
                    js.endObject();
                } else {
                    js.skipValue();
                }

            }
            js.endObject();


            } catch (Throwable t) {
            // Catching Throwable also absorbs Errors. Execution then falls through to the
            // assignments below, so a partial parse still sets whatever was read before the
            // failure.
            Log.e(logTag, "Ex" + t.getMessage(), t);
        } finally {
            if (httpURLConnection != null) {
                // Disconnecting in finally releases the connection on both the success and the
                // failure path.
                httpURLConnection.disconnect();
            }
        }
        // These assignments run after the try block, so they run even after a failed request. In
        // that case result.quote gets the placeholder summary, an empty website and the officers
        // read so far.
        result.quote.officers = officers;
        result.quote.background = businessSummary;
        result.quote.homepage = website;
        return result;
    }

    /**
     * Fetches a quote or quote-summary URL and parses its results into {@link Quote}.
     */

    private static List<Quote> fetchQuotes(String sURL){
        // Handles two response shapes. The v7 quote endpoint returns quoteResponse.result[] with
        // flat quote objects. The v10 quoteSummary endpoint returns result[] objects whose price
        // and summaryDetail modules are merged into one Quote. The list holds one Quote per
        // non-null result element, in response order.
        HttpURLConnection urlConnection = null;
        String fieldName;
        List<Quote> quotes = new ArrayList<>();
        try {
                URL url = new URL(sURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/106.0.0.0 Safari/537.36");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                JsonReader js = new JsonReader(new InputStreamReader(in, "UTF-8"));
                js.setLenient(true);
                js.beginObject();
                // mCap is declared once for the whole response, outside the result loop, so a
                // value captured from one result's summaryDetail stays set for later results
                // unless they replace it.
                String mCap = "";
                while (js.hasNext()) {
                    String rootKey = js.nextName();
                    if ("quoteResponse".equals(rootKey)) {
                        js.beginObject();
                        while (js.hasNext()){

                            fieldName = js.nextName();

                            if("result".equals(fieldName)){
                                js.beginArray();
                                while (js.hasNext()) {

                                    // Null entries in the result array are consumed and skipped,
                                    // so they never produce an empty Quote.
                                    if (js.peek() != JsonToken.NULL) {
                                        Quote q = new Quote();
                                        // parseQuoteFields consumes one quote object and returns
                                        // the same Quote it was given, now filled.
                                        q = parseQuoteFields(js, q);
                                        quotes.add(q);
                                    }else{
                                        js.skipValue();
                                    }
                                }
                                js.endArray();

                            }else{
                                // Other keys of quoteResponse, such as the error field, are
                                // skipped whole.
                                js.skipValue();
                            }

                        }
                        js.endObject();
                    }else if("quoteSummary".equals(rootKey)){
                        js.beginObject();
                        while (js.hasNext()){
                            fieldName = js.nextName();
                            if("result".equals(fieldName)){
                                js.beginArray();
                                while (js.hasNext()) {
                                    if (js.peek() != JsonToken.NULL) {
                                        Quote q = new Quote();
                                        js.beginObject();
                                        while (js.hasNext()){
                                            fieldName = js.nextName();
                                            if("price".equals(fieldName)){
                                                // Both the price and the summaryDetail module are
                                                // parsed into the same Quote. For any key present in
                                                // both, the module that comes later in the response
                                                // overwrites the earlier value, with marketCap
                                                // handled separately below.
                                                q = parseQuoteFields(js, q);
                                            }else if("summaryDetail".equals(fieldName)){
                                                q = parseQuoteFields(js, q);
                                                // This captures summaryDetail's market cap so that
                                                // it can be reapplied after all modules are read.
                                                mCap = q.marketCap;
                                            }else{
                                                 js.skipValue();
                                            }

                                        }
                                        js.endObject();
                                        // This reapplies the captured market cap so that
                                        // summaryDetail's value wins whatever the module order.
                                        // For example, if summaryDetail gives "2.0T" and price
                                        // comes later with "2.1T", the quote ends with "2.0T". If
                                        // no summaryDetail was seen in this or an earlier result,
                                        // marketCap becomes "".
                                        q.marketCap = mCap;
                                        quotes.add(q);
                                    }else{
                                        js.skipValue();
                                    }
                                }
                                js.endArray();
                            }else{
                                js.skipValue();
                            }
                        }
                        js.endObject();
                    }else {


                        js.skipValue();

                    }
                }
                js.endObject();
                }catch (Throwable t){
                    // On any failure the quotes completed so far are returned. A quote whose
                    // object was being read when the error occurred is not added.
                    Log.e(logTag,"Err retriving data:"+t.getMessage(),t);
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
        return quotes;
    }

    /**
     * Parses selected year or quarterly financial statements from Yahoo's
     * quoteSummary response.
     */

    public static ApiResult fetchFinancialStatements(String sym, String typ, String yearType){
             // One request fetches all six statement modules, annual and quarterly for income,
             // cash flow and balance sheet. The typ and yearType arguments only decide which of
             // them is kept.
             String sURL = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/"+sym+"?formatted=true&lang=en-US&region=US&" +
                     "modules=incomeStatementHistory%2CcashflowStatementHistory%2CbalanceSheetHistory%2C" +
                     "incomeStatementHistoryQuarterly%2CcashflowStatementHistoryQuarterly%2CbalanceSheetHistoryQuarterly" +
                     "&corsDomain=finance.yahoo.com";

             // The selected rows are stored in quote.financialRows of the ApiResult from
             // MyApplication.getDataStore(), and that object is returned.
             ApiResult dta = MyApplication.getDataStore();
             String fieldName = "";
             // Stays an empty list when typ is not "cf", "is" or "bs", or when yearType is not "1"
             // or "2". The caller then receives no rows rather than null.
             List<FinancialRatio> lsts = new ArrayList<FinancialRatio>();
             // lsis and lscf only hold the most recently parsed income and cash flow lists. Only
             // the built row lists are passed on.
             List<IncomeStatementData> lsis = new ArrayList<>();
             List<CashFlowData> lscf = new ArrayList<>();

             HttpURLConnection urlConnection = null;
             try {
                 URL url = new URL(sURL);
                 urlConnection = (HttpURLConnection) url.openConnection();
                 urlConnection.setReadTimeout(15000);
                 urlConnection.setConnectTimeout(10000);
                 urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
                 InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                 JsonReader js = new JsonReader(new InputStreamReader(in, "UTF-8"));
                 js.setLenient(true);
                 js.beginObject();
                 while (js.hasNext()) {
                      fieldName = js.nextName();
                      if("quoteSummary".equals(fieldName)){
                          js.beginObject();
                          while (js.hasNext()){
                              fieldName = js.nextName();
                              if("result".equals(fieldName)){
                                  js.beginArray();
                                  while (js.hasNext()){
                                      if (js.peek() != JsonToken.NULL) {
                                          js.beginObject();
                                          while (js.hasNext()){
                                              fieldName = js.nextName();
                                              // Every statement is parsed; only the requested type and period is kept.
                                              if ("cashflowStatementHistoryQuarterly".equals(fieldName)) {
                                                  lscf = parseCashFlows(js);
                                                  // Building runs for every module, not only the
                                                  // selected one. A module with fewer than four
                                                  // periods makes its builder throw, which jumps to
                                                  // the catch below and stops parsing. Rows selected
                                                  // from a module earlier in the response are still
                                                  // returned, while later modules are never read.
                                                  List<FinancialRatio> ls = buildCashFlowRows(lscf);
                                                  // yearType "1" selects the quarterly module and "2"
                                                  // the annual one. For example, typ "bs" with
                                                  // yearType "2" keeps the rows built from
                                                  // balanceSheetHistory.
                                                  if("cf".equals(typ) && "1".equals(yearType)){
                                                      lsts = ls;
                                                  }
                                              }else if("cashflowStatementHistory".equals(fieldName)){
                                                  lscf = parseCashFlows(js);
                                                  List<FinancialRatio> ls = buildCashFlowRows(lscf);
                                                  if("cf".equals(typ) && "2".equals(yearType)){
                                                      lsts = ls;
                                                  }
                                              }else if("incomeStatementHistoryQuarterly".equals(fieldName)){
                                                  lsis = parseIncomeStatements(js);
                                                  List<FinancialRatio> ls = buildIncomeRows(lsis);
                                                  if("is".equals(typ) && "1".equals(yearType)){
                                                      lsts = ls;
                                                  }
                                              }else if("incomeStatementHistory".equals(fieldName)){
                                                  lsis = parseIncomeStatements(js);
                                                  List<FinancialRatio> ls = buildIncomeRows(lsis);
                                                  if("is".equals(typ) && "2".equals(yearType)){
                                                      lsts = ls;
                                                  }
                                              }else if("balanceSheetHistoryQuarterly".equals(fieldName)){
                                                  List<BalanceSheetData> lsbs = parseBalanceSheets(js);
                                                  List<FinancialRatio> ls = buildBalanceSheetRows(lsbs);
                                                  if("bs".equals(typ) && "1".equals(yearType)){
                                                      lsts = ls;
                                                  }
                                              }else if("balanceSheetHistory".equals(fieldName)){
                                                  List<BalanceSheetData> lsbs = parseBalanceSheets(js);
                                                  List<FinancialRatio> ls = buildBalanceSheetRows(lsbs);
                                                  if("bs".equals(typ) && "2".equals(yearType)){
                                                      lsts = ls;
                                                  }
                                              }else{
                                                   js.skipValue();
                                              }
                                          }
                                          js.endObject();
                                      }else{
                                          js.skipValue();
                                      }
                                  }
                                  js.endArray();
                              }else{
                                  js.skipValue();
                              }
                          }
                          js.endObject();
                      }else{
                          js.skipValue();
                      }
                 }
                 js.endObject();
             }catch (Throwable t){
                 // Only the message is logged, at debug level and without the stack trace.
                 // Execution continues to store whatever lsts held at the moment of failure.
                 Log.d(logTag,"Err:" + t.getMessage());
             } finally {
                 if (urlConnection != null) {
                     urlConnection.disconnect();
                 }
             }

             // This assignment runs whether or not parsing succeeded, so a failed request replaces
             // any earlier financialRows with the empty list or with rows selected before the
             // error.
             dta.quote.financialRows = lsts;
             return dta;

    }
    /**
     * Reads a value, preferring the formatted "fmt" field of an object;
     * JSON null gives "-".
     */

    private static String readValueString(JsonReader js) throws IOException{
         // "-" is the result for JSON null and for an object without a fmt key. The method never
         // returns null: every path either keeps "-", takes readStringOrEmpty's "" or string, or
         // takes nextString's string.
         String val = "-";
         // peek() only inspects the next token, so the branch can be chosen before anything is
         // consumed.
         JsonToken tk = js.peek();
         if(tk != JsonToken.NULL){
             // Yahoo's formatted values arrive as objects. Only fmt is kept and every sibling key
             // is skipped: {"raw":1234500000,"fmt":"1.23B","longFmt":"1,234,500,000"} gives
             // "1.23B". A fmt of JSON null gives "".
             if(tk == JsonToken.BEGIN_OBJECT){
                 String fn;
                 js.beginObject();
                 while (js.hasNext()){
                     fn = js.nextName();
                     if("fmt".equals(fn)){
                          val =  readStringOrEmpty(js);
                     }else{
                         js.skipValue();
                     }
                 }
                 js.endObject();
             }else if(tk == JsonToken.NUMBER){
                  // A bare number is read as its text, so 12.5 gives "12.5".
                  val = js.nextString();
             } else {
                 // Strings are returned as they are. A boolean or an array reaching this point
                 // makes nextString throw IllegalStateException, which ends the caller's parse.
                 val = js.nextString();
             }
          }else {
             // The null token must still be consumed, otherwise the caller's next nextName() would
             // land on it.
             js.skipValue();
         }
         return val;
    }

    /**
     * Parses income statement history into {@link IncomeStatementData} entries.
     */

    private static List<IncomeStatementData> parseIncomeStatements(JsonReader js) throws IOException {
        // Expects the reader at an income statement module object, annual or quarterly. In both
        // cases the statements are read from the inner key incomeStatementHistory. Other keys are
        // skipped, and the reader is left after the module's END_OBJECT.
        List<IncomeStatementData> list = new ArrayList<>();
        String fieldName ;
        js.beginObject();
        while (js.hasNext()){

            fieldName =    js.nextName();
            if("incomeStatementHistory".equals(fieldName)){

                js.beginArray();
                while (js.hasNext()){

                    // One IncomeStatementData per array element, kept in array order.
                    // buildIncomeRows uses indices 0 to 3 as its four columns.
                    IncomeStatementData isd = new IncomeStatementData();
                    js.beginObject();
                    while (js.hasNext()){

                        String fn = js.nextName();

                        if("endDate".equals(fn)){
                             isd.endDate = readValueString(js);
                        }else if("totalRevenue".equals(fn)){
                             isd.totalRevenue = readValueString(js);
                        }else if("costOfRevenue".equals(fn)){
                              isd.costOfRevenue = readValueString(js);
                        }else if("grossProfit".equals(fn)){
                             isd.grossProfit = readValueString(js);
                        }else if("researchDevelopment".equals(fn)){
                             isd.researchDevelopment = readValueString(js);
                        }else if("sellingGeneralAdministrative".equals(fn)){
                             isd.sellingGeneralAdministrative = readValueString(js);
                        }else if("nonRecurring".equals(fn)){
                               isd.nonRecurring = readValueString(js);
                        }else if("otherOperatingExpenses".equals(fn)){
                              isd.otherOperatingExpenses = readValueString(js);
                        }else if("totalOperatingExpenses".equals(fn)){
                             isd.totalOperatingExpenses = readValueString(js);
                        }else if("operatingIncome".equals(fn)){
                              isd.operatingIncome = readValueString(js);
                        }else if("totalOtherIncomeExpenseNet".equals(fn)){
                              isd.totalOtherIncomeExpenseNet = readValueString(js);
                        }else if("ebit".equals(fn)){
                             isd.ebit = readValueString(js);
                        }else if("interestExpense".equals(fn)){
                             isd.interestExpense = readValueString(js);
                        }else if("incomeBeforeTax".equals(fn)){
                            isd.incomeBeforeTax = readValueString(js);
                        }else if("incomeTaxExpense".equals(fn)){
                            isd.incomeTaxExpense = readValueString(js);
                        }else if("minorityInterest".equals(fn)){
                             isd.minorityInterest = readValueString(js);
                        }else if("netIncomeFromContinuingOps".equals(fn)){
                            isd.netIncomeFromContinuingOps = readValueString(js);
                        }else if("discontinuedOperations".equals(fn)){
                            isd.discontinuedOperations = readValueString(js);
                        }else if("extraordinaryItems".equals(fn)){
                            isd.extraordinaryItems = readValueString(js);
                        }else if("effectOfAccountingCharges".equals(fn)){
                            // The key effectOfAccountingCharges is stored in the field of the same
                            // name. The display row built from it is titled Effect of accounting
                            // changes.
                            isd.effectOfAccountingCharges = readValueString(js);
                        }else if("otherItems".equals(fn)){
                            isd.otherItems = readValueString(js);
                        }else if("netIncome".equals(fn)){
                            isd.netIncome = readValueString(js);
                        }else if("netIncomeApplicableToCommonShares".equals(fn)){
                             isd.netIncomeApplicableToCommonShares = readValueString(js);
                        }else{
                            js.skipValue();
                        }

                    }
                    js.endObject();
                    // Added after its END_OBJECT, so a statement interrupted by an error is not
                    // kept.
                    list.add(isd);
                }
                js.endArray();
            }else{
                    js.skipValue();
            }

        }
        js.endObject();

        return list;
    }

    /**
     * Maps income statement data into display rows, one "|" separated column per period.
     */

    private static List<FinancialRatio> buildIncomeRows(List<IncomeStatementData> list){
        // Builds 28 rows from indices 0 to 3, so at least four statements are required; fewer
        // throw IndexOutOfBoundsException to the caller. Data rows append four '|'-terminated
        // cells to each new FinancialRatio's initial value. Heading rows get "|||".
        List<FinancialRatio> ls = new ArrayList<>();

        FinancialRatio f1 = new FinancialRatio();
        // This first row, titled Revenue, carries the period end dates rather than amounts. It
        // acts as the heading and column header for the revenue rows below.
        f1.title = "Revenue";
        for(int i=0; i<4;i++){
            f1.value += list.get(i).endDate + "|";
        }
        ls.add(f1);
        FinancialRatio f2 = new FinancialRatio();
        f2.title = "Total revenue";
        for(int i=0; i<4;i++){
            f2.value += list.get(i).totalRevenue + "|";
        }
        ls.add(f2);
        FinancialRatio f3 = new FinancialRatio();
        f3.title = "Cost of revenue";
        for(int i=0; i<4;i++){
           f3.value += list.get(i).costOfRevenue + "|";
        }
        ls.add(f3);

        FinancialRatio f4 = new FinancialRatio();
        f4.title = "Gross profit";
        for(int i=0; i<4;i++){
            f4.value += list.get(i).grossProfit + "|";
        }
        ls.add(f4);
        FinancialRatio f5 = new FinancialRatio();
        f5.title = "Operating expenses";
        f5.value = "|||";
        ls.add(f5);

        FinancialRatio f6 = new FinancialRatio();
        f6.title = "Research development";
        for(int i=0; i<4;i++){
            f6.value += list.get(i).researchDevelopment + "|";
        }
        ls.add(f6);
        FinancialRatio f7 = new FinancialRatio();
        f7.title = "Selling general and administrative";
        for(int i=0; i<4;i++){
            f7.value += list.get(i).sellingGeneralAdministrative + "|";
        }
        ls.add(f7);
        FinancialRatio f8 = new FinancialRatio();
        f8.title = "Non-recurring";
        for(int i=0; i<4;i++){
            f8.value += list.get(i).nonRecurring + "|";
        }
        ls.add(f8);
        FinancialRatio f9 = new FinancialRatio();
        f9.title = "Others";
        for(int i=0; i<4;i++){
            f9.value += list.get(i).otherOperatingExpenses + "|";
        }
        ls.add(f9);

        FinancialRatio f10 = new FinancialRatio();
        f10.title = "Total operating expenses";
        for(int i=0; i<4;i++){
            f10.value += list.get(i).totalOperatingExpenses + "|";
        }
        ls.add(f10);
        FinancialRatio f11 = new FinancialRatio();
        f11.title = "Operating income or loss";
        for(int i=0; i<4;i++){
            f11.value += list.get(i).operatingIncome + "|";
        }
        ls.add(f11);
        FinancialRatio f12 = new FinancialRatio();
        // Income from continuing operations is a heading row. The Non-recurring events and Net
        // income rows further down follow the same "|||" pattern.
        f12.title = "Income from continuing operations";
        f12.value = "|||";
        ls.add(f12);

        FinancialRatio f13 = new FinancialRatio();
        f13.title = "Total other income/expenses net";
        for(int i=0; i<4;i++){
            f13.value += list.get(i).totalOtherIncomeExpenseNet + "|";
        }
        ls.add(f13);

        FinancialRatio f14 = new FinancialRatio();
        f14.title = "Earnings Before Interest and Taxes";
        for(int i=0; i<4;i++){
            f14.value += list.get(i).ebit + "|";
        }
        ls.add(f14);

        FinancialRatio f15 = new FinancialRatio();
        f15.title = "Interest expense";
        for(int i=0; i<4;i++){
            f15.value += list.get(i).interestExpense + "|";
        }
        ls.add(f15);

        FinancialRatio f16 = new FinancialRatio();
        f16.title = "Income before tax";
        for(int i=0; i<4;i++){
            f16.value += list.get(i).incomeBeforeTax + "|";
        }
        ls.add(f16);

        FinancialRatio f17 = new FinancialRatio();
        f17.title = "Income tax expense";
        for(int i=0; i<4;i++){
            f17.value += list.get(i).incomeTaxExpense + "|";
        }
        ls.add(f17);

        FinancialRatio f18 = new FinancialRatio();
        f18.title = "Minority interest";
        for(int i=0; i<4;i++){
            f18.value += list.get(i).minorityInterest + "|";
        }
        ls.add(f18);

        FinancialRatio f19 = new FinancialRatio();
        f19.title = "Net income from continuing ops";
        for(int i=0; i<4;i++){
            f19.value += list.get(i).netIncomeFromContinuingOps + "|";
        }
        ls.add(f19);

        FinancialRatio f20 = new FinancialRatio();
        f20.title = "Non-recurring events";
        f20.value = "|||";
        ls.add(f20);
       FinancialRatio f21 = new FinancialRatio();
       f21.title = "Discontinued operations";
       for(int i=0; i<4;i++){
           f21.value += list.get(i).discontinuedOperations + "|";
       }
       ls.add(f21);

       FinancialRatio f22 = new FinancialRatio();
       f22.title = "Extraordinary items";
       for(int i=0; i<4;i++){
           f22.value += list.get(i).extraordinaryItems + "|";
       }
       ls.add(f22);

       FinancialRatio f23 = new FinancialRatio();
       f23.title = "Effect of accounting changes";
       for(int i=0; i<4;i++){
           f23.value += list.get(i).effectOfAccountingCharges + "|";
       }
       ls.add(f23);

       FinancialRatio f24 = new FinancialRatio();
       f24.title = "Other items";
       for(int i=0; i<4;i++){
           f24.value += list.get(i).otherItems + "|";
       }
       ls.add(f24);


       FinancialRatio f25 = new FinancialRatio();
       f25.title = "Net income";
       f25.value = "|||";
       ls.add(f25);
       FinancialRatio f26 = new FinancialRatio();
       // The trailing period keeps this title distinct from the "Net income" heading row above.
       // The heading row has "|||", while this row carries the netIncome values.
       f26.title = "Net income.";
       for(int i=0; i<4;i++){
           f26.value += list.get(i).netIncome + "|";
       }
       ls.add(f26);
       FinancialRatio f27 = new FinancialRatio();
       f27.title = "Preferred stock and other adjustments";
       f27.value = "|||";
       ls.add(f27);
       FinancialRatio f28 = new FinancialRatio();
       f28.title = "Net income applicable to common shares";
       for(int i=0; i<4;i++){
           f28.value += list.get(i).netIncomeApplicableToCommonShares + "|";
       }
       ls.add(f28);


        // Returns the 28 rows; their insertion order is the display order.
        return ls;
    }

    /**
     * Runs Yahoo's predefined screener and fetches quotes for the returned
     * symbols.
     */


    public static ApiResult fetchScreenerSymbols(String scrId){
        // The ApiResult from MyApplication.getDataStore() receives the quotes for the screener's
        // symbols and is returned.
        ApiResult result = MyApplication.getDataStore();
        String fieldName;
        // scrId is concatenated into the query as given. start=0 and count=25 request the first
        // page of up to 25 entries.
        String URL = "https://query2.finance.yahoo.com/v1/finance/screener/predefined/saved?" +
                "formatted=true&lang=en-US&region=US&scrIds="+scrId+
                "&start=0&count=25&corsDomain=finance.yahoo.com";

        List<String> lst = new ArrayList<String>();
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(URL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            JsonReader js = new JsonReader(new InputStreamReader(in, "UTF-8"));
            js.setLenient(true);
            js.beginObject();
            while (js.hasNext()){
                fieldName = js.nextName();
                // The path walked is finance.result[].quotes[].symbol. Every other key at each
                // level is skipped.
                if("finance".equals(fieldName)){
                     js.beginObject();
                     while (js.hasNext()){
                          fieldName = js.nextName();
                         if("result".equals(fieldName)){
                             js.beginArray();
                             while (js.hasNext()){
                                 // Null result entries are skipped, like in the other fetches.
                                 if (js.peek() != JsonToken.NULL) {
                                     js.beginObject();
                                     while (js.hasNext()){
                                         fieldName = js.nextName();
                                         if("quotes".equals(fieldName)){
                                               js.beginArray();
                                               while (js.hasNext()){
                                                     js.beginObject();
                                                     while (js.hasNext()){
                                                          fieldName = js.nextName();
                                                          if("symbol".equals(fieldName)){
                                                              // Each quote's symbol is collected in response
                                                              // order; a JSON null symbol is stored as "".
                                                              lst.add(readStringOrEmpty(js));
                                                          }else{
                                                              js.skipValue();
                                                          }
                                                     }
                                                     js.endObject();
                                               }
                                               js.endArray();
                                         }else{
                                             js.skipValue();
                                         }
                                     }
                                     js.endObject();
                                 }else{
                                     js.skipValue();
                                 }
                              }
                              js.endArray();
                         }else{
                             js.skipValue();
                         }
                     }
                     js.endObject();
                }else{
                    js.skipValue();
                }
            }
            js.endObject();
         }catch (Throwable t){
            // A failed screener call is logged at debug level. Execution still reaches the quote
            // lookup below, with whatever symbols were collected.
            Log.d(logTag,"Err:"+t.getMessage());
         } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
         }
         // Builds a '+'-joined list with a trailing '+'. For example, ["AAA","BBB"] gives
         // "AAA+BBB+". With no symbols the string stays "".
         String syms = "";
         if(lst.size() > 0){
             StringBuilder sb = new StringBuilder();
             for(String s: lst){
                sb.append(s);
                sb.append("+");
             }
             syms = sb.toString();
         }

        // fetchQuotesBySymbols turns the '+' separators into commas. The quote request is made
        // even when syms is "", and the list it returns, possibly empty, becomes result.quotes.
        result.quotes = fetchQuotesBySymbols(syms);

        return result;
    }

    /**
     * Converts an epoch-seconds value into milliseconds for java.util.Date. It returns null for
     * JSON null and for an object without raw. It accepts either a bare number or a {raw, fmt}
     * object, and only raw is used. For example, raw 1700000000 gives 1700000000000.
     */
    private static Long readTimestampMillis(JsonReader js) throws IOException {
        JsonToken tk = js.peek();
        Long millis  = null;
        if(tk != JsonToken.NULL){
           if(tk == JsonToken.BEGIN_OBJECT){
               String fn;
               js.beginObject();
               while (js.hasNext()){
                   fn = js.nextName();
                   if("raw".equals(fn)){
                       // Only raw is multiplied by 1000; fmt and any other sibling keys are
                       // skipped.
                       millis =  js.nextLong() * 1000;
                   }else{
                       js.skipValue();
                   }
               }
               js.endObject();
           }else{
                // A bare value is read with nextLong. A fractional or non-numeric value makes it
                // throw, which ends the caller's parse.
                millis =  js.nextLong() * 1000;
           }
        }else {
            js.skipValue();
        }

        return millis;
    }

    /**
     * Reads the common quote/quote-summary fields shared by list and detail
     * responses.
     */

    private static Quote parseQuoteFields(JsonReader js, Quote q) throws IOException {
                 // Reads one quote object into q and returns q itself. fetchQuotes relies on this
                 // to merge the price and summaryDetail modules into one Quote by calling this
                 // method twice. A field whose key is absent keeps what the earlier call, or the
                 // Quote's initial value, left there.
                 js.beginObject();
                 while (js.hasNext()){
                      String fieldName = js.nextName();
                      if("symbol".equals(fieldName)){
                          // symbol and shortName are read as plain strings; JSON null becomes "".
                          q.symbol = readStringOrEmpty(js);
                      }else if("shortName".equals(fieldName)){
                           q.name = readStringOrEmpty(js);
                      }else if("bid".equals(fieldName)){
                          q.bid = readValueString(js);
                      } else if("ask".equals(fieldName)){
                          q.ask = readValueString(js);
                      }else if("regularMarketPrice".equals(fieldName)){
                          // Commas are removed only from price, change and change percent. For
                          // example, "1,234.50" becomes "1234.50". Volume, highs, lows and market
                          // cap keep their formatted commas.
                          q.lastPrice = stripCommas(readValueString(js));
                      }else if("regularMarketChange".equals(fieldName)){
                          q.change = stripCommas(readValueString(js));
                      }else if("regularMarketChangePercent".equals(fieldName)){
                          q.changePercent = stripCommas(readValueString(js));
                      }else if("regularMarketVolume".equals(fieldName)){
                          q.volume = readValueString(js);
                      } else if("averageVolume".equals(fieldName)){
                          q.averageVolume = readValueString(js);
                      }else if("regularMarketDayHigh".equals(fieldName)){
                           q.dayHigh = readValueString(js);
                      }else if("regularMarketDayLow".equals(fieldName)){
                          q.dayLow = readValueString(js);
                      }else if("fiftyTwoWeekLow".equals(fieldName)){
                          q.yearLow = readValueString(js);
                      }else if("fiftyTwoWeekHigh".equals(fieldName)){
                          q.yearHigh = readValueString(js);
                      }else if("regularMarketPreviousClose".equals(fieldName)){
                          q.previousClose = readValueString(js);
                      }else if("regularMarketOpen".equals(fieldName)){
                          q.open = readValueString(js);
                      }else if("marketCap".equals(fieldName)){
                          // For quoteSummary responses, fetchQuotes overrides this with
                          // summaryDetail's market cap after both modules are read.
                          q.marketCap = readValueString(js);
                      }else if("trailingPE".equals(fieldName)){
                          q.peRatio = readValueString(js);
                      }else if("regularMarketTime".equals(fieldName)){
                         Long time = readTimestampMillis(js);
                         // readTimestampMillis returns null for a JSON null or for an object
                         // without "raw"; the time is then left unset. A quote is only formatted
                         // when regularMarketTime carries a number.
                         if (time != null) {
                             // The time is formatted with the shared sdf, so it is shown in the
                             // Asia/Calcutta zone with the dd MMM yyyy HH:mm pattern.
                             q.time = sdf.format(new Date(time));
                         }
                      }else {
                         // Every other key is skipped whole, which keeps the reader aligned for
                         // the next nextName().
                         js.skipValue();
                      }

                 }
                 js.endObject();

                 return q;
    }

    /**
     * Fetches one quote by symbol.
     */

    public static List<Quote> fetchSingleQuote(String sym){
        // Requests the price and summaryDetail modules, so fetchQuotes takes its quoteSummary
        // branch and merges both into one Quote per non-null result. sym is placed in the URL path
        // as given.
        List<Quote> lsr = new ArrayList<Quote>();
        try {

            String sURL = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/"+sym+"?formatted=true&lang=en-US&" +
                    "region=US&modules=price%2CsummaryDetail&corsDomain=finance.yahoo.com";
            // fetchQuotes catches its own failures and returns whatever it parsed, so an empty
            // list here usually means a failed request or an empty result array.
            lsr = fetchQuotes(sURL);

        } catch (Throwable t) {
            Log.e(logTag, "Er: getting single quote:" + t.getMessage(), t);
        }
        return lsr;
    }
    /**
     * Parses Yahoo statistics modules into grouped screen tables.
     */

    public static ApiResult fetchKeyStatistics(String sym) {
        // Requests four modules in one call: defaultKeyStatistics, financialData, summaryDetail
        // and calendarEvents. All of them fill a single KeyStatisticsData, and the grouped tables
        // are built from it at the end.
        String sURL = "https://query2.finance.yahoo.com/v10/finance/quoteSummary/"+sym+"?formatted=true&lang=en-US&" +
                "region=US&modules=defaultKeyStatistics%2CfinancialData%2CsummaryDetail%2CcalendarEvents&corsDomain=finance.yahoo.com";


        // The ApiResult from MyApplication.getDataStore() receives the tables in
        // quote.financialRatios and is returned.
        ApiResult drs = MyApplication.getDataStore();
        HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(sURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    JsonReader js = new JsonReader(new InputStreamReader(in, "UTF-8"));
                    js.setLenient(true);
                    String fieldName;
                    // One bean accumulates values from all four modules. When a key is stored to
                    // the same field by more than one module, the module read later wins.
                    KeyStatisticsData de = new KeyStatisticsData();
                    js.beginObject();
                    while (js.hasNext()){
                        fieldName = js.nextName();
                        if("quoteSummary".equals(fieldName)){
                            js.beginObject();
                            while (js.hasNext()){
                                fieldName = js.nextName();
                                if("result".equals(fieldName)){
                                     js.beginArray();
                                     while (js.hasNext()){
                                        if (js.peek() != JsonToken.NULL) {
                                            js.beginObject();
                                            while (js.hasNext()){
                                                fieldName = js.nextName();
                                                // From summaryDetail come valuation, price range,
                                                // volume and dividend fields. Its averageVolume
                                                // fills the 3-month average and averageVolume10days
                                                // the 10-day one.
                                                if("summaryDetail".equals(fieldName)){
                                                      js.beginObject();
                                                      while (js.hasNext()){
                                                          fieldName = js.nextName();
                                                          if("trailingPE".equals(fieldName)){
                                                              de.trailingPe = readValueString(js);
                                                          }else if("marketCap".equals(fieldName)){
                                                               de.marketCap = readValueString(js);
                                                          }else if("forwardPE".equals(fieldName)){
                                                              de.forwardPe = readValueString(js);
                                                          }else if("priceToSalesTrailing12Months".equals(fieldName)){
                                                               de.priceToSales = readValueString(js);
                                                          }else if("fiftyTwoWeekHigh".equals(fieldName)){
                                                              de.fiftyTwoWeekHigh = readValueString(js);
                                                          }else if("fiftyTwoWeekLow".equals(fieldName)){
                                                              de.fiftyTwoWeekLow = readValueString(js);
                                                          }else if("fiftyDayAverage".equals(fieldName)){
                                                              de.fiftyDayAverage = readValueString(js);
                                                          }else if("twoHundredDayAverage".equals(fieldName)){
                                                              de.twoHundredDayAverage = readValueString(js);
                                                          }else if("averageVolume".equals(fieldName)){
                                                              de.averageVolume3Month = readValueString(js);
                                                          }else if("averageVolume10days".equals(fieldName)){
                                                              de.averageVolume10Day = readValueString(js);
                                                          }else if("dividendRate".equals(fieldName)){
                                                              de.forwardDividendRate = readValueString(js);
                                                          }else if("trailingAnnualDividendRate".equals(fieldName)){
                                                              de.trailingDividendRate = readValueString(js);
                                                          }else if("trailingAnnualDividendYield".equals(fieldName)){
                                                              de.trailingDividendYield = readValueString(js);
                                                          }else if("fiveYearAvgDividendYield".equals(fieldName)){
                                                              de.fiveYearAvgDividendYield = readValueString(js);
                                                          }else if("payoutRatio".equals(fieldName)){
                                                                de.payoutRatio = readValueString(js);
                                                          }else if("dividendYield".equals(fieldName)){
                                                               de.forwardDividendYield = readValueString(js);
                                                          }else{

                                                              js.skipValue();
                                                          }
                                                      }
                                                      js.endObject();
                                                }else if("defaultKeyStatistics".equals(fieldName)){
                                                      js.beginObject();
                                                      while (js.hasNext()){
                                                           fieldName = js.nextName();
                                                           if("enterpriseValue".equals(fieldName)){
                                                               de.enterpriseValue = readValueString(js);
                                                           }else if("enterpriseToEbitda".equals(fieldName)){
                                                                de.enterpriseToEbitda = readValueString(js);
                                                           }else if("forwardPE".equals(fieldName)){
                                                                // forwardPE inside defaultKeyStatistics is read into
                                                                // unusedValue, not forwardPe, so the forward P/E
                                                                // shown always comes from summaryDetail whatever the
                                                                // module order. The same holds for
                                                                // priceToSalesTrailing12Months further down.
                                                                de.unusedValue = readValueString(js);
                                                           }else if("profitMargins".equals(fieldName)){
                                                                de.profitMargin = readValueString(js);
                                                           }else if("floatShares".equals(fieldName)){
                                                               de.floatShares = readValueString(js);
                                                           }else if("sharesOutstanding".equals(fieldName)){
                                                               de.sharesOutstanding = readValueString(js);
                                                           }else if("sharesShort".equals(fieldName)){
                                                               de.sharesShort = readValueString(js);
                                                           }else if("sharesShortPriorMonth".equals(fieldName)){
                                                               de.sharesShortPriorMonth = readValueString(js);
                                                           }else if("heldPercentInsiders".equals(fieldName)){
                                                               de.heldPercentInsiders = readValueString(js);
                                                           }else if("heldPercentInstitutions".equals(fieldName)){
                                                                de.heldPercentInstitutions = readValueString(js);
                                                           }else if("shortRatio".equals(fieldName)){
                                                              de.shortRatio = readValueString(js);
                                                           }else if("shortPercentOfFloat".equals(fieldName)){
                                                               de.shortPercentOfFloat = readValueString(js);
                                                           }else if("beta".equals(fieldName)){
                                                               de.beta = readValueString(js);
                                                           }else if("category".equals(fieldName)){
                                                              // Keys read into unusedValue are consumed like
                                                              // skipped keys. Each one overwrites the previous,
                                                              // and the field feeds no table row.
                                                              de.unusedValue = readValueString(js);
                                                           }else if("bookValue".equals(fieldName)){
                                                               de.bookValuePerShare = readValueString(js);
                                                           }else if("priceToBook".equals(fieldName)){
                                                               de.priceToBook = readValueString(js);
                                                           }else if("annualReportExpenseRatio".equals(fieldName)){
                                                                de.unusedValue = readValueString(js);
                                                           }else if("ytdReturn".equals(fieldName)){
                                                                de.unusedValue = readValueString(js);
                                                           }else if("beta3Year".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("totalAssets".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("yield".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("fundFamily".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("fundInceptionDate".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("legalType".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("ytdReturn".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("threeYearAverageReturn".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("fiveYearAverageReturn".equals(fieldName)){
                                                               de.unusedValue = readValueString(js);
                                                           } else if("priceToSalesTrailing12Months".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("lastFiscalYearEnd".equals(fieldName)){
                                                               de.fiscalYearEnd = readValueString(js);
                                                           }else if("nextFiscalYearEnd".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);

                                                           }else if("mostRecentQuarter".equals(fieldName)){
                                                               de.mostRecentQuarter = readValueString(js);
                                                           }else if("earningsQuarterlyGrowth".equals(fieldName)){
                                                               de.earningsQuarterlyGrowth = readValueString(js);
                                                           }else if("revenueQuarterlyGrowth".equals(fieldName)){
                                                               de.revenueQuarterlyGrowth = readValueString(js);
                                                           }else if("netIncomeToCommon".equals(fieldName)){
                                                               de.netIncomeToCommon = readValueString(js);
                                                           }else if("trailingEps".equals(fieldName)){
                                                               // The table's Diluted EPS row shows trailingEps,
                                                               // read here.
                                                               de.dilutedEps = readValueString(js);
                                                           }else if("forwardEps".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("pegRatio".equals(fieldName)){
                                                              de.pegRatio = readValueString(js);
                                                           }else if("lastSplitFactor".equals(fieldName)){
                                                               // lastSplitFactor is read as a plain string, not
                                                               // through readValueString. A string, number or null
                                                               // works, but an object here would throw
                                                               // IllegalStateException and abort the whole
                                                               // statistics parse.
                                                               de.lastSplitFactor = readStringOrEmpty(js);
                                                           }else if("lastSplitDate".equals(fieldName)){
                                                               de.lastSplitDate = readValueString(js);
                                                           }else if("enterpriseToRevenue".equals(fieldName)){
                                                               de.enterpriseToRevenue = readValueString(js);
                                                           }else if("enterpriseToEbitda".equals(fieldName)){
                                                                 de.enterpriseToEbitda = readValueString(js);
                                                           }else if("52WeekChange".equals(fieldName)){
                                                               // The JSON keys 52WeekChange and SandP52WeekChange
                                                               // start with digits or mixed case and must be
                                                               // matched exactly as written.
                                                               de.fiftyTwoWeekChange = readValueString(js);
                                                           }else if("SandP52WeekChange".equals(fieldName)){
                                                               de.sp500FiftyTwoWeekChange = readValueString(js);
                                                           }else if("lastDividendValue".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("lastCapGain".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else if("annualHoldingsTurnover".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                           }else{
                                                               js.skipValue();
                                                           }
                                                      }
                                                      js.endObject();
                                                }else if("financialData".equals(fieldName)){
                                                      js.beginObject();
                                                      while (js.hasNext()){
                                                          fieldName = js.nextName();
                                                          // In financialData the price targets and
                                                          // recommendation fields are consumed into
                                                          // unusedValue. The cash, debt, ratio, revenue,
                                                          // return and cash flow keys are stored.
                                                          if("currentPrice".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("targetHighPrice".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("targetLowPrice".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("targetMeanPrice".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("targetMedianPrice".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("recommendationMean".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("recommendationKey".equals(fieldName)){
                                                              de.unusedValue = readStringOrEmpty(js);
                                                          }else if("totalCash".equals(fieldName)){
                                                              de.totalCash = readValueString(js);
                                                          }else if("totalCashPerShare".equals(fieldName)){
                                                              de.totalCashPerShare = readValueString(js);
                                                          }else if("ebitda".equals(fieldName)){
                                                              de.ebitda = readValueString(js);
                                                          }else if("totalDebt".equals(fieldName)){
                                                              de.totalDebt = readValueString(js);
                                                          }else if("quickRatio".equals(fieldName)){
                                                              de.quickRatio = readValueString(js);
                                                          }else if("currentRatio".equals(fieldName)){
                                                              de.currentRatio = readValueString(js);
                                                          }else if("totalRevenue".equals(fieldName)){
                                                              de.revenue = readValueString(js);
                                                          }else if("debtToEquity".equals(fieldName)){
                                                              de.debtToEquity = readValueString(js);
                                                          }else if("revenuePerShare".equals(fieldName)){
                                                              de.revenuePerShare = readValueString(js);
                                                          }else if("returnOnAssets".equals(fieldName)){
                                                              de.returnOnAssets = readValueString(js);
                                                          }else if("returnOnEquity".equals(fieldName)){
                                                              de.returnOnEquity = readValueString(js);
                                                          }else if("grossProfits".equals(fieldName)){
                                                              // Some keys map to differently named fields:
                                                              // grossProfits fills grossProfit, freeCashflow fills
                                                              // leveredFreeCashFlow and totalRevenue fills
                                                              // revenue.
                                                              de.grossProfit = readValueString(js);
                                                          }else if("freeCashflow".equals(fieldName)){
                                                              de.leveredFreeCashFlow = readValueString(js);
                                                          }else if("operatingCashflow".equals(fieldName)){
                                                              de.operatingCashFlow = readValueString(js);
                                                          }else if("earningsGrowth".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("revenueGrowth".equals(fieldName)){
                                                              de.revenueGrowth = readValueString(js);
                                                          }else if("grossMargins".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("ebitdaMargins".equals(fieldName)){
                                                              de.unusedValue = readValueString(js);
                                                          }else if("operatingMargins".equals(fieldName)){
                                                              de.operatingMargin = readValueString(js);
                                                          }else{
                                                              js.skipValue();
                                                          }
                                                      }
                                                      js.endObject();
                                                }else if("calendarEvents".equals(fieldName)){
                                                      js.beginObject();
                                                      while (js.hasNext()){
                                                          fieldName = js.nextName();
                                                          // The nested earnings object is walked only to
                                                          // consume its estimates into unusedValue. The dates
                                                          // stored come from exDividendDate and dividendDate
                                                          // next to it.
                                                          if("earnings".equals(fieldName)){
                                                              js.beginObject();
                                                              while (js.hasNext()){
                                                                  fieldName = js.nextName();
                                                                  if("earningsAverage".equals(fieldName)){
                                                                      de.unusedValue = readValueString(js);
                                                                  }else if("earningsLow".equals(fieldName)){
                                                                      de.unusedValue = readValueString(js);
                                                                  }else if("earningsHigh".equals(fieldName)){
                                                                      de.unusedValue = readValueString(js);
                                                                  }else if("revenueAverage".equals(fieldName)){
                                                                      de.unusedValue = readValueString(js);
                                                                  }else if("revenueLow".equals(fieldName)){
                                                                      de.unusedValue = readValueString(js);
                                                                  }else if("revenueHigh".equals(fieldName)){
                                                                      de.unusedValue = readValueString(js);
                                                                  }else{
                                                                      js.skipValue();
                                                                  }

                                                              }
                                                              js.endObject();
                                                          }else if("exDividendDate".equals(fieldName)){
                                                              de.exDividendDate = readValueString(js);
                                                          }else if("dividendDate".equals(fieldName)){
                                                              de.dividendDate = readValueString(js);
                                                          }else{
                                                              js.skipValue();
                                                          }
                                                      }
                                                      js.endObject();
                                                }else{
                                                    js.skipValue();
                                                }

                                            }
                                            js.endObject();
                                        }else{
                                            js.skipValue();
                                        }



                                     }
                                     js.endArray();
                                }else{
                                    js.skipValue();
                                }
                            }
                            js.endObject();
                        }else{
                            js.skipValue();
                        }
                    }
                    js.endObject();
                    // The tables are built only after the entire document has been read. If
                    // anything throws first, drs.quote.financialRatios keeps its earlier value
                    // instead of being replaced.
                    drs.quote.financialRatios = buildStatisticsTables(de);
                 }catch (Throwable t){
                    // Any failure, including a malformed value in one module, discards all
                    // statistics from this response because the build step above is skipped.
                    Log.e(logTag,"E:"+t.getMessage(),t);
                 } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                 }
            return drs;
    }

    /**
     * Batch fetches quotes for a "+" separated list of Yahoo symbols.
     */

    public static List<Quote> fetchQuotesBySymbols(String symbols){
        List<Quote> lsr = new ArrayList<Quote>();
        // Callers pass '+'-separated symbols; they become commas for the v7 quote endpoint. This
        // runs outside the try, so a null symbols argument throws NullPointerException to the
        // caller. For example, "AAA+BBB+" becomes "AAA,BBB," and is then URL-encoded to
        // "AAA%2CBBB%2C".
        String symbolList = symbols.replace("+",",");
         try{
             // The fields list asks for longName as well, but parseQuoteFields fills the name from
             // shortName only; longName falls into its skipped keys.
             String sURL = "https://query2.finance.yahoo.com/v7/finance/quote?formatted=true&lang=en-US&" +
                     "region=US&symbols="+ URLEncoder.encode(symbolList, "UTF-8") +
                     "&fields=symbol%2ClongName%2CregularMarketPrice%2CregularMarketTime%2C" +
                     "regularMarketChange%2CregularMarketChangePercent%2CregularMarketVolume%2C" +
                     "shortName&corsDomain=finance.yahoo.com";
             // fetchQuotes takes the quoteResponse branch for this endpoint, producing one Quote
             // per non-null result element.
             lsr = fetchQuotes(sURL);
         }catch (Throwable t){
             Log.e(logTag,"E:"+t.getMessage(),t);
         }
        return lsr;
    }

    /**
     * Groups the statistics into three display lists under the keys "V", "F" and "T". Within each
     * list, a row with a non-empty title starts a new section and rows titled "" continue it.
     * Values are assigned from the bean as they are, without any formatting, so a field never set
     * by the parser carries its initial value.
     */
    private static Map<String, List<FinancialRatio>> buildStatisticsTables(KeyStatisticsData ksd){
         Map<String, List<FinancialRatio>> mp = new HashMap<>();
         List<FinancialRatio> ls = new ArrayList<>();
       FinancialRatio fr1 = new FinancialRatio();
       fr1.title = "Valuation measures";
       fr1.label = "Market cap (intra-day)";
       fr1.value = ksd.marketCap;
       ls.add(fr1);
       FinancialRatio fr2 = new FinancialRatio();
       fr2.title = "";
       fr2.label = "Enterprise value";
       fr2.value = ksd.enterpriseValue;
       ls.add(fr2);
       FinancialRatio fr3 = new FinancialRatio();
       fr3.title = "";
       fr3.label = "Trailing P/E";
       fr3.value = ksd.trailingPe;
       ls.add(fr3);
       FinancialRatio fr4 = new FinancialRatio();
       fr4.title = "";
       fr4.label = "Forward P/E";
       fr4.value = ksd.forwardPe;
       ls.add(fr4);
       FinancialRatio fr5 = new FinancialRatio();
       fr5.title = "";
       fr5.label = "PEG ratio (5-yr expected)";
       fr5.value = ksd.pegRatio;
       ls.add(fr5);
       FinancialRatio fr6 = new FinancialRatio();
       fr6.title = "";
       fr6.label = "Price/sales (ttm)";
       fr6.value = ksd.priceToSales;
       ls.add(fr6);
       FinancialRatio fr7 = new FinancialRatio();
       fr7.title = "";
       fr7.label = "Price/book (mrq)";
       fr7.value = ksd.priceToBook;
       ls.add(fr7);
       FinancialRatio fr8 = new FinancialRatio();
       fr8.title = "";
       fr8.label = "Enterprise value/revenue";
       fr8.value = ksd.enterpriseToRevenue;
       ls.add(fr8);
       FinancialRatio fr9 = new FinancialRatio();
       fr9.title = "";
       fr9.label = "Enterprise value/EBITDA";
       fr9.value = ksd.enterpriseToEbitda;
       ls.add(fr9);
       // "V" holds the nine valuation rows, fr1 to fr9.
       mp.put("V",ls);
       List<FinancialRatio> ls1 = new ArrayList<>();
       FinancialRatio fr10 = new FinancialRatio();
       // fr10 opens the "F" list, which covers fiscal year, profitability, management
       // effectiveness, income statement, balance sheet and cash flow sections.
       fr10.title = "Fiscal year";
       fr10.label = "Fiscal year ends";
       fr10.value = ksd.fiscalYearEnd;
       ls1.add(fr10);

       FinancialRatio fr11 = new FinancialRatio();
       fr11.title = "";
       fr11.label = "Most-recent quarter (mrq)";
       fr11.value = ksd.mostRecentQuarter;
       ls1.add(fr11);

       FinancialRatio fr12 = new FinancialRatio();
       fr12.title = "Profitability";
       fr12.label = "Profit Margin";
       fr12.value = ksd.profitMargin;
       ls1.add(fr12);

       FinancialRatio fr13 = new FinancialRatio();
       fr13.title = "";
       fr13.label = "Operating margin (ttm)";
       fr13.value = ksd.operatingMargin;
       ls1.add(fr13);

       FinancialRatio fr14 = new FinancialRatio();
       fr14.title = "Management effectiveness";
       fr14.label = "Return on assets (ttm)";
       fr14.value = ksd.returnOnAssets;
       ls1.add(fr14);

       FinancialRatio fr15 = new FinancialRatio();
       fr15.title = "";
       fr15.label = "Return on equity (ttm)";
       fr15.value = ksd.returnOnEquity;
       ls1.add(fr15);

       FinancialRatio fr16 = new FinancialRatio();
       fr16.title = "Income statement";
       fr16.label = "Revenue (ttm)";
       fr16.value = ksd.revenue;
       ls1.add(fr16);

       FinancialRatio fr17 = new FinancialRatio();
       fr17.title = "";
       fr17.label = "Revenue per share (ttm)";
       fr17.value = ksd.revenuePerShare;
       ls1.add(fr17);

       FinancialRatio fr18 = new FinancialRatio();
       fr18.title = "";
       fr18.label = "Quarterly revenue growth (yoy)";
       fr18.value = ksd.revenueGrowth;
       ls1.add(fr18);

       FinancialRatio fr19 = new FinancialRatio();
       fr19.title = "";
       fr19.label = "Gross profit (ttm)";
       fr19.value = ksd.grossProfit;
       ls1.add(fr19);

       FinancialRatio fr20 = new FinancialRatio();
       fr20.title = "";
       fr20.label = "EBITDA";
       fr20.value = ksd.ebitda;
       ls1.add(fr20);

       FinancialRatio fr21 = new FinancialRatio();
       fr21.title = "";
       fr21.label = "Net income avi to common (ttm)";
       fr21.value = ksd.netIncomeToCommon;
       ls1.add(fr21);

       FinancialRatio fr22 = new FinancialRatio();
       fr22.title = "";
       fr22.label = "Diluted EPS (ttm)";
       fr22.value = ksd.dilutedEps;
       ls1.add(fr22);

       FinancialRatio fr23 = new FinancialRatio();
       fr23.title = "";
       fr23.label = "Quarterly earnings growth (yoy)";
       fr23.value = ksd.earningsQuarterlyGrowth;
       ls1.add(fr23);

       FinancialRatio fr24 = new FinancialRatio();
       fr24.title = "Balance sheet";
       fr24.label = "Total cash (mrq)";
       fr24.value = ksd.totalCash;
       ls1.add(fr24);

       FinancialRatio fr25 = new FinancialRatio();
       fr25.title = "";
       fr25.label = "Total cash per share (mrq)";
       fr25.value = ksd.totalCashPerShare;
       ls1.add(fr25);

       FinancialRatio fr26 = new FinancialRatio();
       fr26.title = "";
       fr26.label = "Total debt (mrq)";
       fr26.value = ksd.totalDebt;
       ls1.add(fr26);

       FinancialRatio fr27 = new FinancialRatio();
       fr27.title = "";
       fr27.label = "Total debt/equity (mrq)";
       fr27.value = ksd.debtToEquity;
       ls1.add(fr27);

       FinancialRatio fr28 = new FinancialRatio();
       fr28.title = "";
       fr28.label = "Current ratio (mrq)";
       fr28.value = ksd.currentRatio;
       ls1.add(fr28);

       FinancialRatio fr29 = new FinancialRatio();
       fr29.title = "";
       fr29.label = "Book value per share (mrq)";
       fr29.value = ksd.bookValuePerShare;
       ls1.add(fr29);

       FinancialRatio fr30 = new FinancialRatio();
       fr30.title = "Cash flow statement";
       fr30.label = "Operating cash flow (ttm)";
       fr30.value = ksd.operatingCashFlow;
       ls1.add(fr30);

       FinancialRatio fr31 = new FinancialRatio();
       fr31.title = "";
       fr31.label = "Levered free cash flow (ttm)";
       fr31.value = ksd.leveredFreeCashFlow;
       ls1.add(fr31);

       // "F" holds 22 rows, fr10 to fr31.
       mp.put("F",ls1);
       List<FinancialRatio> ls2 = new ArrayList<>();
       FinancialRatio fr32 = new FinancialRatio();
       fr32.title = "Stock price history";
       fr32.label = "Beta";
       fr32.value = ksd.beta;
       ls2.add(fr32);

       FinancialRatio fr33 = new FinancialRatio();
       fr33.title = "";
       fr33.label = "52-week change";
       fr33.value = ksd.fiftyTwoWeekChange;
       ls2.add(fr33);

       FinancialRatio fr34 = new FinancialRatio();
       fr34.title = "";
       fr34.label = "S&P500 52-week change";
       fr34.value = ksd.sp500FiftyTwoWeekChange;
       ls2.add(fr34);

       FinancialRatio fr35 = new FinancialRatio();
       fr35.title = "";
       fr35.label = "52-week high";
       fr35.value = ksd.fiftyTwoWeekHigh;
       ls2.add(fr35);

       FinancialRatio fr36 = new FinancialRatio();
       fr36.title = "";
       fr36.label = "52-week low";
       fr36.value = ksd.fiftyTwoWeekLow;
       ls2.add(fr36);

        FinancialRatio fr37 = new FinancialRatio();
        fr37.title = "";
        fr37.label = "50-day moving average";
        fr37.value = ksd.fiftyDayAverage;
        ls2.add(fr37);

        FinancialRatio fr38 = new FinancialRatio();
        fr38.title = "";
        fr38.label = "200-day moving average";
        fr38.value = ksd.twoHundredDayAverage;
        ls2.add(fr38);

        FinancialRatio fr39 = new FinancialRatio();
        fr39.title = "Share statistics";
        fr39.label = "Avg vol (3-month)";
        fr39.value = ksd.averageVolume3Month;
        ls2.add(fr39);

        FinancialRatio fr40 = new FinancialRatio();
        fr40.title = "";
        fr40.label = "Avg vol (10-day)";
        fr40.value = ksd.averageVolume10Day;
        ls2.add(fr40);

        FinancialRatio fr41 = new FinancialRatio();
        fr41.title = "";
        fr41.label = "Shares outstanding";
        fr41.value = ksd.sharesOutstanding;
        ls2.add(fr41);

        FinancialRatio fr42 = new FinancialRatio();
        fr42.title = "";
        fr42.label = "Float";
        fr42.value = ksd.floatShares;
        ls2.add(fr42);

        FinancialRatio fr43 = new FinancialRatio();
        fr43.title = "";
        fr43.label = "% held by insiders";
        fr43.value = ksd.heldPercentInsiders;
        ls2.add(fr43);

        FinancialRatio fr44 = new FinancialRatio();
        fr44.title = "";
        fr44.label = "% held by institutions";
        fr44.value = ksd.heldPercentInstitutions;
        ls2.add(fr44);

        FinancialRatio fr45 = new FinancialRatio();
        fr45.title = "";
        fr45.label = "Shares short";
        fr45.value = ksd.sharesShort;
        ls2.add(fr45);

        FinancialRatio fr46 = new FinancialRatio();
        fr46.title = "";
        fr46.label = "Short ratio";
        fr46.value = ksd.shortRatio;
        ls2.add(fr46);

        FinancialRatio fr47 = new FinancialRatio();
        fr47.title = "";
        fr47.label = "Short % of float";
        fr47.value = ksd.shortPercentOfFloat;
        ls2.add(fr47);

        FinancialRatio fr48 = new FinancialRatio();
        fr48.title = "";
        fr48.label = "Shares short (prior month) ";
        fr48.value = ksd.sharesShortPriorMonth;
        ls2.add(fr48);

        FinancialRatio fr49 = new FinancialRatio();
        fr49.title = "Dividends & splits";
        fr49.label = "Forward annual dividend rate";
        fr49.value = ksd.forwardDividendRate;
        ls2.add(fr49);

        FinancialRatio fr50 = new FinancialRatio();
        fr50.title = "";
        fr50.label = "Forward annual dividend yield";
        fr50.value = ksd.forwardDividendYield;
        ls2.add(fr50);

        FinancialRatio fr51 = new FinancialRatio();
        fr51.title = "";
        fr51.label = "Trailing annual dividend rate";
        fr51.value = ksd.trailingDividendRate;
        ls2.add(fr51);

        FinancialRatio fr52 = new FinancialRatio();
        fr52.title = "";
        fr52.label = "Trailing annual dividend yield";
        fr52.value = ksd.trailingDividendYield;
        ls2.add(fr52);

        FinancialRatio fr53 = new FinancialRatio();
        fr53.title = "";
        fr53.label = "5-year average dividend yield";
        fr53.value = ksd.fiveYearAvgDividendYield;
        ls2.add(fr53);

        FinancialRatio fr54 = new FinancialRatio();
        fr54.title = "";
        fr54.label = "Payout ratio";
        fr54.value = ksd.payoutRatio;
        ls2.add(fr54);

        FinancialRatio fr55 = new FinancialRatio();
        fr55.title = "";
        fr55.label = "Dividend date";
        fr55.value = ksd.dividendDate;
        ls2.add(fr55);

        FinancialRatio fr56 = new FinancialRatio();
        fr56.title = "";
        fr56.label = "Ex-dividend date";
        fr56.value = ksd.exDividendDate;
        ls2.add(fr56);

        FinancialRatio fr57 = new FinancialRatio();
        fr57.title = "";
        fr57.label = "Last split factor (new per old)";
        fr57.value = ksd.lastSplitFactor;
        ls2.add(fr57);

        FinancialRatio fr58 = new FinancialRatio();
        fr58.title = "";
        fr58.label = "Last split date";
        fr58.value = ksd.lastSplitDate;
        ls2.add(fr58);

        // "T" holds 27 rows, fr32 to fr58: price history, share statistics, and dividends and
        // splits. A HashMap keeps no order, so callers must look the lists up by key.
        mp.put("T",ls2);
        return mp;
    }

    private static String stripCommas(String s){
           // Removes every comma, not only thousands separators; "1,234,567.8" gives "1234567.8".
           // A null argument would throw, but every caller passes readValueString's result, which
           // is never null.
           return s.replace(",","");
    }
    /**
     * Reads a string, treating JSON null as the application's empty marker.
     */

    private static String readStringOrEmpty(JsonReader js) throws IOException {
        // JSON null is consumed and turned into "". Numbers come back as their text through
        // nextString. An object, array or boolean makes nextString throw IllegalStateException.
        if (js.peek() == JsonToken.NULL) {
            js.skipValue();
            return "";
        }
        return js.nextString();
    }
    /**
     * Searches symbols and wraps each "symbol|name" result in a {@link Quote}.
     */

    public static ApiResult fetchSearchResults(String word){
        // Runs the symbol search and wraps each "symbol|name" string from searchSymbols in a new
        // Quote. The list is stored in searchResults of the ApiResult from
        // MyApplication.getDataStore(), which is returned.
        ApiResult dta = MyApplication.getDataStore();
        List<Quote> lls = new ArrayList<>();
        List<String> ls = searchSymbols(word,"" );
        for(String s: ls){
            // The -1 limit keeps trailing empty strings, so "ABC|" splits to ["ABC",""] and
            // parts[1] exists. With the default limit the empty name would be dropped and parts[1]
            // would throw. A name containing '|' keeps only the text before that character.
            String[] parts = s.split("\\|",-1);
            Quote q = new Quote();
            q.symbol = parts[0];
            q.name = parts[1];
            lls.add(q);
        }

        dta.searchResults = lls;
        return dta;
    }
    /**
     * Searches Yahoo symbols and returns "symbol|name" strings for quotes
     * listed on the NSI or BSE exchanges.
     */

    public static List<String> searchSymbols(String txt, String remDup){
              // Returns at most six entries, because the query asks for quotesCount=6 and only
              // candidates on NSI or BSE are kept. Each entry has the form "symbol|name". On any
              // Exception the list comes back empty, because filtering happens only after the full
              // parse.
              HttpURLConnection urlConnection = null;
              List<String> ls = new ArrayList<>();
              List<Quote> lls = new ArrayList<>();
              try {
                  // Only txt is URL-encoded here; the fixed query parameters are appended as
                  // literal text. newsCount=0 asks for no news entries alongside the quotes.
                  String sURL = "https://query2.finance.yahoo.com/v1/finance/search?q="+ URLEncoder.encode(txt, "UTF-8")+
                          "&quotesCount=6&newsCount=0&enableFuzzyQuery=false&quotesQueryId=tss_match_phrase_query&" +
                          "multiQuoteQueryId=multi_quote_single_token_query&newsQueryId=news_ss_symbols&enableCb=false&enableNavLinks=false";
                  URL url = new URL(sURL);
                  urlConnection = (HttpURLConnection) url.openConnection();
                  urlConnection.setReadTimeout(15000);
                  urlConnection.setConnectTimeout(10000);
                  urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/106.0.0.0 Safari/537.36");
                  InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                  JsonReader js = new JsonReader(new InputStreamReader(in, "UTF-8"));
                  // This reader is not set lenient, so non-standard JSON makes it throw, where the
                  // other fetches in this class would accept it.
                  js.beginObject();

                    while (js.hasNext()){
                        String fn = js.nextName();
                        // Keys are matched case-insensitively, so "shortname" also matches
                        // "shortName" in the response.
                        if("quotes".equalsIgnoreCase(fn)){
                             js.beginArray();
                             while (js.hasNext()){
                                        Quote candidate = new Quote();
                                        js.beginObject();
                                        while (js.hasNext()){
                                            fn = js.nextName();
                                            if("exchange".equalsIgnoreCase(fn)){
                                                 candidate.exchange = readStringOrEmpty(js);
                                            }else if("symbol".equalsIgnoreCase(fn)){
                                                 candidate.symbol = readStringOrEmpty(js);
                                            }else if("shortname".equalsIgnoreCase(fn)){
                                                candidate.name = readStringOrEmpty(js);
                                            }else{
                                                js.skipValue();
                                            }
                                        }
                                        js.endObject();
                                        // Every candidate is collected, whatever its exchange.
                                        // Filtering is left until the whole response has parsed.
                                        lls.add(candidate);
                            }
                            js.endArray();
                        }else{
                           js.skipValue();
                        }
                    }
                    js.endObject();

                    for(Quote q: lls){
                        // The exchange comparison is exact and case-sensitive. A candidate with
                        // any other exchange code, or none, is left out of the result.
                        if("NSI".equals(q.exchange) || "BSE".equals(q.exchange)){
                             ls.add(q.symbol + "|" + q.name);
                        }
                    }
              } catch (Exception ioe) {
                  // Only Exceptions are caught here, unlike the Throwable catches elsewhere, so an
                  // Error propagates to the caller after the finally block disconnects.
                  Log.e(logTag,"Err parsing search content:"+ioe.getMessage(),ioe);
              } finally {
                   if(urlConnection != null){
                       urlConnection.disconnect();
                   }

              }
              return ls;
    }


}
