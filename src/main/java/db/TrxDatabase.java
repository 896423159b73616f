/*
 * Stores buy, sell and dividend transactions in one SQLite table and derives per-stock holdings
 * from them. open must run first to set db. insert, update and delete write rows. read turns a
 * cursor row into a HoldingRecord, dividing the stored price by 1000 and the brokerage and amount
 * by 100. getHoldings and getHoldingsFor fetch rows in date order and hand them to holdings, which
 * folds them into one Holding per stock code. getHoldings then drops stocks that are not in the
 * selected portfolio, using PortfolioStore.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telderix.mobile.sei.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.drive.StockUtils;
import model.Holding;
import model.HoldingRecord;

/**
 * The transactions (buy, sell, dividend) in SQLite, and the holdings computed from them.
 * Records are written as AddTrxActivity scales them (price x1000, brokerage and amount x100) and
 * read back unscaled.
 */
public class TrxDatabase extends SQLiteOpenHelper {
    /**
     * read() takes columns by position, so this order must match the indexes 0 to 9 used there.
     */
    private static final String COLUMNS = "id, stock_code, stock_name, date, type, quantity, price, brokerage, amount, note";
    private SQLiteDatabase db;

    public TrxDatabase(Context context) {
        super(context, "trx.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE trx (id INTEGER PRIMARY KEY AUTOINCREMENT, stock_code TEXT, stock_name TEXT,"
                + " date INTEGER, type TEXT, quantity INTEGER, price REAL, brokerage REAL, amount REAL, note TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Price, brokerage and amount are stored exactly as given, with no scaling. A record from read
     * must therefore be scaled again before it is passed to update.
     */
    private static ContentValues values(HoldingRecord r) {
        ContentValues v = new ContentValues();
        v.put("stock_code", r.stockCode);
        v.put("stock_name", r.stockName);
        // A record with no date is stored with the current time.
        v.put("date", r.date == null ? System.currentTimeMillis() : r.date.getTime());
        v.put("type", r.type);
        v.put("quantity", r.quantity);
        v.put("price", r.price);
        v.put("brokerage", r.brokerage);
        v.put("amount", r.amount);
        v.put("note", r.note);
        return v;
    }

    public void insert(HoldingRecord r) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
        // is written back into the record.
        r.id = db.insert("trx", null, values(r));
    }

    public void update(HoldingRecord r) {
        db.update("trx", values(r), "id = ?", new String[]{String.valueOf(r.id)});
    }

    public void delete(Long id) {
        db.delete("trx", "id = ?", new String[]{String.valueOf(id)});
    }

    private static HoldingRecord read(Cursor c) {
        HoldingRecord r = new HoldingRecord();
        r.id = c.getLong(0);
        r.stockCode = c.getString(1);
        r.stockName = c.getString(2);
        r.date = new Date(c.getLong(3));
        r.type = c.getString(4);
        r.quantity = c.getLong(5);
        // For example, a stored price of 12345 reads back as 12.345. Values pass through float, so
        // long digit strings lose precision.
        r.price = c.getFloat(6) / 1000;
        r.brokerage = c.getFloat(7) / 100;
        r.amount = c.getFloat(8) / 100;
        r.note = c.getString(9);
        return r;
    }

    public HoldingRecord getRecord(Long id) {
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM trx WHERE id = ?", new String[]{String.valueOf(id)});
        // Returns null when no row has this id.
        HoldingRecord r = c.moveToFirst() ? read(c) : null;
        c.close();
        return r;
    }

    /**
     * Every stock's holding, only those of the portfolio selected in MyApplication when one is.
     */
    public List<Holding> getHoldings(boolean hideZero) {
        // Ordering by date, then id, makes the average-cost fold run in time order, with same-day
        // trades in the order they were inserted.
        List<Holding> list = holdings(hideZero, "SELECT " + COLUMNS + " FROM trx ORDER BY date, id", null);
        if (MyApplication.selectedPortfolioCode != null) {
            List<String> symbols = new PortfolioStore(MyApplication.getAppContext()).getSymbols(MyApplication.selectedPortfolioCode);
            for (int i = list.size() - 1; i >= 0; i--) {
                // Each symbol is compared through StockUtils.toKey against the portfolio's stored
                // keys. The loop runs backwards so that removals do not skip elements.
                if (!symbols.contains(StockUtils.toKey(list.get(i).symbol))) list.remove(i);
            }
        }
        return list;
    }

    public List<Holding> getHoldingsFor(boolean hideZero, String stockCode) {
        return holdings(hideZero, "SELECT " + COLUMNS + " FROM trx WHERE stock_code = ? ORDER BY date, id", new String[]{stockCode});
    }

    /**
     * Average-cost method, in date order: a buy adds its amount to the cost; a sell takes out
     * the average cost of the shares sold, and its amount less that cost is its realized gain
     * or loss; a dividend adds its amount to the dividends.
     */
    private List<Holding> holdings(boolean hideZero, String sql, String[] args) {
        // LinkedHashMap keeps the holdings in order of each stock's first transaction.
        Map<String, Holding> map = new LinkedHashMap<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            HoldingRecord r = read(c);
            Holding h = map.get(r.stockCode);
            if (h == null) {
                h = new Holding();
                h.symbol = r.stockCode;
                h.companyName = r.stockName;
                h.records = new ArrayList<>();
                map.put(r.stockCode, h);
            }
            h.records.add(r);
            // Types are compared ignoring case. Rows of any other type are kept in records but
            // change no totals.
            if ("buy".equalsIgnoreCase(r.type)) {
                h.quantity += r.quantity;
                h.cost += r.amount;
            } else if ("sell".equalsIgnoreCase(r.type)) {
                // For example, buying 100 for 1000 and then 100 for 1400 gives quantity 200 and
                // cost 2400. Selling 50 for 700 then takes out 2400/200*50 = 600, records a gain
                // of 100, and leaves cost 1800 for 150 shares. When quantity is not positive, the
                // whole amount counts as gain and quantity can go negative.
                double soldCost = h.quantity > 0 ? h.cost / h.quantity * r.quantity : 0;
                r.gainLoss = r.amount - soldCost;
                h.realizedGainLoss += r.gainLoss;
                h.cost -= soldCost;
                h.quantity -= r.quantity;
            } else if ("dividend".equalsIgnoreCase(r.type)) {
                // Dividends change neither quantity nor cost.
                h.dividendReceived += r.amount;
            }
            // Recomputed after every row; in the example it is 1800/150 = 12. It is 0 when
            // quantity is exactly 0.
            h.averagePrice = h.quantity != 0 ? h.cost / h.quantity : 0;
        }
        c.close();
        List<Holding> list = new ArrayList<>();
        for (Holding h : map.values()) {
            // hideZero drops only stocks whose quantity is exactly 0.
            if (!hideZero || h.quantity != 0) list.add(h);
        }
        return list;
    }
}
