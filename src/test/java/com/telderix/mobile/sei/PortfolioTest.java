package com.telderix.mobile.sei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.telderix.mobile.sei.graph.PieGraph;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.drive.StockUtils;
import app.market.QuoteRepository;
import db.PortfolioStore;
import db.TrxDatabase;
import model.Holding;
import model.HoldingRecord;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
    private TrxDatabase db;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        MyApplication.selectedPortfolioCode = null;
        MyApplication.holdingsChanged = MyApplication.dataChanged = false;
        db = new TrxDatabase(MyApplication.getAppContext());
        db.open();
    }

    /** Stored as AddTrxActivity stores it: price x1000, brokerage and amount x100. */
    private HoldingRecord trx(String code, long day, String type, long qty, double price, double amount) {
        HoldingRecord r = new HoldingRecord();
        r.stockCode = r.stockName = code;
        r.date = new Date(day * 86400000L);
        r.type = type;
        r.quantity = qty;
        r.price = (float) (price * 1000);
        r.amount = (float) (amount * 100);
        db.insert(r);
        return r;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(AddTrxActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void pickType(AddTrxActivity a, int position) {
        ((Spinner) a.findViewById(R.id.add_trx_spinner_trx_type)).setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private AddTrxActivity addTrx(Intent intent) {
        return Robolectric.buildActivity(AddTrxActivity.class, intent).setup().get();
    }

    // J21: a buy typed in (amount from quantity, price and brokerage), edited, then deleted;
    // the stock-code field suggests from the shipped list.
    @Test
    public void addEditAndDeleteATransaction() {
        AddTrxActivity a = addTrx(new Intent());
        AutoCompleteTextView code = a.findViewById(R.id.add_trx_edit_stock_code);
        assertEquals(16, code.getAdapter().getCount());
        assertTrue(Arrays.asList(app.market.ExchangeList.getDisplayNames()).contains("Kaveri Cement Limited - KAVERI.NS"));
        code.setText("Kaveri Cement Limited - KAVERI.NS");
        type(a, R.id.add_trx_edit_quantity, "100");
        type(a, R.id.add_trx_edit_price, "1,234.5");
        type(a, R.id.add_trx_edit_brokerage, "10");
        assertEquals("123,460.00", text(a.getWindow().getDecorView(), R.id.add_trx_edit_amount));
        pickType(a, 1);
        assertEquals("123,440.00", text(a.getWindow().getDecorView(), R.id.add_trx_edit_amount));
        pickType(a, 0);
        a.findViewById(R.id.add_trx_btn_save).performClick();
        assertTrue(a.isFinishing());
        assertTrue(MyApplication.dataChanged);

        HoldingRecord saved = db.getHoldingsFor(false, "KAVERI.NS").get(0).records.get(0);
        assertEquals("Buy", saved.type);
        assertEquals(1234.5, saved.price, 1e-3);
        assertEquals(123460, saved.amount, 1e-2);

        AddTrxActivity edit = addTrx(new Intent().putExtra("id", saved.id));
        assertEquals("1,234.500", text(edit.getWindow().getDecorView(), R.id.add_trx_edit_price));
        assertEquals("123,460.00", text(edit.getWindow().getDecorView(), R.id.add_trx_edit_amount));
        assertFalse(edit.findViewById(R.id.add_trx_edit_stock_code).isEnabled());
        type(edit, R.id.add_trx_edit_quantity, "50");
        edit.findViewById(R.id.add_trx_btn_save).performClick();
        assertEquals(61735, db.getRecord(saved.id).amount, 1e-2);
        assertEquals(1, db.getHoldingsFor(false, "KAVERI.NS").get(0).records.size());

        AddTrxActivity delete = addTrx(new Intent().putExtra("id", saved.id));
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        yes();
        assertTrue(delete.isFinishing());
        assertNull(db.getRecord(saved.id));
    }

    // J21: each blank field is refused with its message and nothing is saved; a dividend needs
    // only its amount.
    @Test
    public void blankFieldsAreRefused() {
        AddTrxActivity a = addTrx(new Intent().putExtra("name", "KAVERI.NS").putExtra("number", "KAVERI.NS"));
        View save = a.findViewById(R.id.add_trx_btn_save);
        String[][] steps = {{"", "Quantity cannot be blank!"}, {"10", "Price cannot be blank!"},
                {"10", "Brokerage cannot be blank!"}};
        int[] fields = {0, R.id.add_trx_edit_quantity, R.id.add_trx_edit_price};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) type(a, fields[i], steps[i][0]);
            save.performClick();
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        pickType(a, 2);
        type(a, R.id.add_trx_edit_amount, "");
        save.performClick();
        assertEquals("Amount cannot be blank!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getHoldings(false).isEmpty());

        type(a, R.id.add_trx_edit_amount, "25");
        save.performClick();
        HoldingRecord r = db.getHoldingsFor(false, "KAVERI.NS").get(0).records.get(0);
        assertEquals("Dividend", r.type);
        assertEquals(0, r.quantity);
        assertEquals(25, r.amount, 1e-3);
    }

    private static Holding holding(String symbol, double value, double quantity) {
        Holding h = new Holding();
        h.symbol = symbol;
        h.marketValue = value;
        h.quantity = quantity;
        return h;
    }

    // J23: the donut and legend by the measure picked, and a slice tap showing code and percent.
    @Test
    public void holdingsChart() {
        assertEquals(7, MyApplication.getAppContext().getResources().getStringArray(R.array.holding_chart_options).length);
        MyApplication.getDataStore().holdings = Arrays.asList(holding("AAA.NS", 300, 10),
                holding("BBB.NS", 100, 30), holding("CCC.NS", 0, 0));
        HoldingGraphActivity a = Robolectric.buildActivity(HoldingGraphActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        ListView legend = root.findViewById(R.id.holding_graph_listview);
        assertEquals(2, legend.getAdapter().getCount());
        View first = legend.getAdapter().getView(0, null, legend);
        assertEquals("AAA.NS", text(first, R.id.holding_graph_item_stock_code));
        assertEquals("75.00%", text(first, R.id.holding_graph_item_percentage));

        PieGraph pie = root.findViewById(R.id.holding_graph_pie);
        assertEquals(2, pie.getSlices().size());
        // the middle of the ring, 45 degrees clockwise from the top: inside the first slice (270 degrees)
        float r = Math.min(pie.getWidth(), pie.getHeight()) / 2f * (1 + 160 / 255f) / 2;
        float x = pie.getWidth() / 2f + r * 0.7071f, y = pie.getHeight() / 2f - r * 0.7071f;
        tap(pie, x, y);
        assertEquals("AAA.NS", text(root, R.id.holding_graph_title));
        assertEquals("75.00%", text(root, R.id.holding_graph_value));
        tap(pie, x, y);
        assertEquals("", text(root, R.id.holding_graph_title));

        ((Spinner) root.findViewById(R.id.toolbar_spinner)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        ListView byQuantity = a.getWindow().getDecorView().findViewById(R.id.holding_graph_listview);
        View top = byQuantity.getAdapter().getView(0, null, byQuantity);
        assertEquals("BBB.NS", text(top, R.id.holding_graph_item_stock_code));
        assertEquals("75.00%", text(top, R.id.holding_graph_item_percentage));
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
