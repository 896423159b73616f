/*
 * Checks TrxDatabase's holdings aggregation and its record storage. The public trx() helper
 * inserts a record with the price multiplied by 1000, the amount by 100 and a date counted in
 * whole days from the epoch. Reads give the unscaled values back, as recordsRoundTrip shows. setUp
 * clears MyApplication.selectedPortfolioCode and opens the database before each test.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.format.DateUtils;

import com.telderix.mobile.sei.MyApplication;

import java.util.Date;
import java.util.List;

import model.Holding;
import model.HoldingRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrxDatabaseTest {
    private TrxDatabase db;

    /** Saved as AddTrxActivity does: price x1000, amount and brokerage x100. */
    public static HoldingRecord trx(TrxDatabase db, String code, long day, String type, long qty, double price, double amount) {
        HoldingRecord r = new HoldingRecord();
        r.stockCode = r.stockName = code;
        r.date = new Date(day * DateUtils.DAY_IN_MILLIS);
        r.type = type;
        r.quantity = qty;
        r.price = (float) (price * 1000);
        r.amount = (float) (amount * 100);
        db.insert(r);
        return r;
    }

    @Before
    public void setUp() {
        // The field is static, so it is cleared to keep a value set elsewhere from applying here.
        MyApplication.selectedPortfolioCode = null;
        db = new TrxDatabase(MyApplication.getAppContext());
        db.open();
    }

    @Test
    public void holdingsFromBuysSellsAndDividends() {
        trx(db, "AAA.NS", 1, "Buy", 100, 10, 1010);
        trx(db, "AAA.NS", 2, "Buy", 100, 12, 1190);
        HoldingRecord sell = trx(db, "AAA.NS", 3, "Sell", 50, 15, 740);
        trx(db, "AAA.NS", 4, "Dividend", 0, 0, 25);
        trx(db, "BBB.NS", 1, "Buy", 10, 5, 50);
        trx(db, "BBB.NS", 2, "SELL", 10, 6, 60);

        // For AAA.NS, 200 shares are bought for 1010 + 1190 = 2200, an average of 11. Selling 50
        // for 740 against a cost of 50 x 11 = 550 gains 190 and leaves 150 shares costing 1650.
        // BBB.NS is sold in full, with the type in capitals still counted, for a gain of 60 - 50 =
        // 10 and an average of 0.
        List<Holding> all = db.getHoldings(false);
        assertEquals(2, all.size());
        Holding a = all.get(0);
        assertEquals("AAA.NS", a.symbol);
        assertEquals(150, a.quantity, 0);
        assertEquals(11, a.averagePrice, 1e-9);
        assertEquals(1650, a.cost, 1e-9);
        assertEquals(190, a.realizedGainLoss, 1e-9);
        assertEquals(190, a.records.get(2).gainLoss, 1e-9);
        assertEquals(25, a.dividendReceived, 1e-9);
        // Record prices come back divided by 1000.
        assertEquals(15, a.records.get(2).price, 1e-6);
        assertEquals(10, all.get(1).realizedGainLoss, 1e-9);
        assertEquals(0, all.get(1).averagePrice, 0);

        // getHoldings(true) returns only one of the two holdings set up above, and getHoldingsFor
        // narrows the result to one code.
        assertEquals(1, db.getHoldings(true).size());
        assertEquals(1, db.getHoldingsFor(false, "BBB.NS").size());
        // The third AAA.NS record is the sell, so records are kept in date order.
        assertEquals(sell.id, db.getHoldingsFor(false, "AAA.NS").get(0).records.get(2).id);
    }

    @Test
    public void recordsRoundTrip() {
        HoldingRecord r = trx(db, "CCC.BO", 5, "Buy", 3, 2.5, 7.5);
        HoldingRecord back = db.getRecord(r.id);
        assertEquals(2.5, back.price, 1e-6);
        assertEquals(7.5, back.amount, 1e-6);
        // A day value of 5 is stored as 5 x DAY_IN_MILLIS milliseconds and read back exactly.
        assertEquals(5 * DateUtils.DAY_IN_MILLIS, back.date.getTime());

        r.quantity = 4;
        db.update(r);
        assertEquals(4, db.getRecord(r.id).quantity);
        db.delete(r.id);
        // After delete, getRecord returns null rather than throwing.
        assertNull(db.getRecord(r.id));
    }

}
