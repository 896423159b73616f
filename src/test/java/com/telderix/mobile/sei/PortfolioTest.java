/*
 * Robolectric tests for the portfolio screens: adding and editing a transaction, the holdings
 * list, a stock's history, and the holdings donut chart. Each test gets a freshly opened
 * TrxDatabase and seeds it through TrxDatabaseTest.trx before building an activity. It then waits
 * for loads by idling the main looper or polling with waitFor, and checks text, intents, toasts
 * and stored records. The static MyApplication flags are cleared before every test because tests
 * assert that a screen set them. The stub server started once per class answers the quote fetches.
 */
package com.telderix.mobile.sei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import java.util.function.BooleanSupplier;

import app.drive.StockUtils;
import app.market.QuoteRepository;
import db.PortfolioStore;
import db.TrxDatabase;
import db.TrxDatabaseTest;
import model.Holding;
import model.HoldingRecord;
import model.WatchlistStore;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
    private TrxDatabase db;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Both flags are static, so they are cleared here so that an assertTrue sees only what the
        // current test's screens set.
        MyApplication.holdingsChanged = MyApplication.dataChanged = false;
        // The database is opened per test and closed in tearDown, and every helper call in between
        // uses this instance.
        db = new TrxDatabase(MyApplication.getAppContext());
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Passes this test's database along, so the seeded record ends up where the activities read.
     */
    private HoldingRecord trx(String code, long day, String type, long qty, double price, double amount) {
        return TrxDatabaseTest.trx(db, code, day, type, qty, price, amount);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 000 ms. Unlike a bounded loop, the assert inside fails the moment the
        // deadline passes with the condition still false.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * The view is cast to TextView, so id must name a TextView or a subclass such as EditText.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window through the decor view, so views outside the content layout,
        // such as the toolbar, are found as well.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String s) {
        ((EditText) activity.findViewById(id)).setText(s);
    }

    /**
     * The spinner's selection listener runs only once the main looper is idled, and amount
     * recalculation and field changes depend on it.
     */
    private static void pickType(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.add_trx_spinner_trx_type)).setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private AddTrxActivity addTrx(Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(AddTrxActivity.class, intent).setup().get();
    }

    // A buy typed (amount from quantity, price, brokerage, type), edited, deleted.
    @Test
    public void addEditAndDelete() {
        // An intent without extras opens an empty form for a new transaction.
        Activity activity = addTrx(new Intent());
        AutoCompleteTextView code = activity.findViewById(R.id.add_trx_edit_stock_code);
        assertEquals(16, code.getAdapter().getCount());
        code.setText("Kaveri Cement Limited - KAVERI.NS");
        type(activity, R.id.add_trx_edit_quantity, "100");
        type(activity, R.id.add_trx_edit_price, "1,234.5");
        type(activity, R.id.add_trx_edit_brokerage, "10");
        // Type 0 adds brokerage: 100 × 1,234.5 = 123,450, plus 10 gives 123,460.00. The grouped
        // input "1,234.5" is parsed with its comma.
        assertEquals("123,460.00", text(activity, R.id.add_trx_edit_amount));
        pickType(activity, 1);
        // Type 1 subtracts brokerage instead: 123,450 − 10 = 123,440.00.
        assertEquals("123,440.00", text(activity, R.id.add_trx_edit_amount));
        pickType(activity, 0);
        activity.findViewById(R.id.add_trx_btn_save).performClick();
        // A successful save finishes the screen and sets dataChanged.
        assertTrue(activity.isFinishing());
        assertTrue(MyApplication.dataChanged);

        HoldingRecord saved = db.getHoldingsFor(false, "KAVERI.NS").get(0).records.get(0);
        assertEquals(1234.5, saved.price, 1e-3);
        assertEquals(123460, saved.amount, 1e-2);

        Activity edit = addTrx(new Intent().putExtra("id", saved.id));
        // Opening by id refills the form, showing price with three decimals and amount with two.
        assertEquals("1,234.500", text(edit, R.id.add_trx_edit_price));
        assertEquals("123,460.00", text(edit, R.id.add_trx_edit_amount));
        type(edit, R.id.add_trx_edit_quantity, "50");
        edit.findViewById(R.id.add_trx_btn_save).performClick();
        // Changing quantity recomputes the amount before saving: 50 × 1,234.5 = 61,725, plus 10
        // gives 61,735.
        assertEquals(61735, db.getRecord(saved.id).amount, 1e-2);

        Activity delete = addTrx(new Intent().putExtra("id", saved.id));
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        yes();
        assertTrue(delete.isFinishing());
        assertNull(db.getRecord(saved.id));
    }

    // Blank fields refused with their message; a dividend needs only its amount.
    @Test
    public void blankFields() {
        // The "name" and "number" extras fill the stock code, so only the number fields are left
        // blank.
        Activity activity = addTrx(new Intent().putExtra("name", "KAVERI.NS").putExtra("number", "KAVERI.NS"));
        View save = activity.findViewById(R.id.add_trx_btn_save);
        String[] names = {"Quantity", "Price", "Brokerage"};
        int[] fields = {R.id.add_trx_edit_quantity, R.id.add_trx_edit_price, R.id.add_trx_edit_brokerage};
        // Each save reports the first blank field in the order quantity, price, brokerage. Filling
        // that field moves the message on to the next one.
        for (int i = 0; i < 3; i++) {
            save.performClick();
            assertEquals(names[i] + " cannot be blank!", ShadowToast.getTextOfLatestToast());
            type(activity, fields[i], "10");
        }
        assertFalse(activity.isFinishing());
        // Position 2 is Dividend, which checks only the amount, so clearing the amount is the sole
        // failure left.
        pickType(activity, 2);
        type(activity, R.id.add_trx_edit_amount, "");
        save.performClick();
        assertEquals("Amount cannot be blank!", ShadowToast.getTextOfLatestToast());
        // None of the refused saves wrote a record.
        assertTrue(db.getHoldings(false).isEmpty());

        type(activity, R.id.add_trx_edit_amount, "25");
        save.performClick();
        HoldingRecord r = db.getHoldingsFor(false, "KAVERI.NS").get(0).records.get(0);
        // A dividend is stored with quantity 0 and the typed amount.
        assertEquals("Dividend 0 25.0", r.type + " " + r.quantity + " " + r.amount);
    }

    // Holding rules on screen: average cost, realized gain, dividends, totals valued with
    // the server's quote, measure cycle, zero filter kept in preferences, chart.
    @Test
    public void holdings() throws Exception {
        // KAVERI buys 200 for 1010 + 1190 = 2200, an average of 11. Selling 50 for 740 leaves 150
        // with 150 × 11 = 1,650 invested, a realized gain of 740 − 550 = 190, and a dividend of
        // 25.
        trx("KAVERI.NS", 1, "Buy", 100, 10, 1010);
        trx("KAVERI.NS", 2, "Buy", 100, 12, 1190);
        trx("KAVERI.NS", 3, "Sell", 50, 15, 740);
        trx("KAVERI.NS", 4, "Dividend", 0, 0, 25);
        // MALABAR is bought and sold in full, so it stays a zero holding that only the filter
        // hides.
        trx("MALABAR.NS", 1, "Buy", 10, 5, 50);
        trx("MALABAR.NS", 2, "Sell", 10, 6, 60);
        trx("NILGIRI.NS", 1, "Buy", 5, 20, 100);
        PortfolioStore store = new PortfolioStore(MyApplication.getAppContext());
        store.addStock("1", "KAVERI.NS", null);
        store.addStock("1", "MALABAR.NS", null);
        // A second list is added, and NILGIRI goes under "2", so the first list holds KAVERI and
        // MALABAR only.
        WatchlistStore.add("Tech");
        store.addStock("2", "NILGIRI.NS", null);
        // The price comes from the same quote call against the stub, with grouping commas removed,
        // so the expected market value matches whatever the server returns.
        double price = Double.parseDouble(QuoteRepository.fetchQuotesBySymbols("KAVERI.NS").get(0).lastPrice.replace(",", ""));

        HoldingActivity activity = Robolectric.buildActivity(HoldingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.holding_list_view);
        // The first list shows two rows, and row 0 is KAVERI.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("150", text(row, R.id.holding_item_quantity));
        assertEquals("11.000", text(row, R.id.holding_item_average_price));
        String value = StockUtils.amountFormat.format(150 * price);
        assertEquals(value, text(row, R.id.holding_item_market_value));
        assertEquals(value, text(activity, R.id.holding_sheet_market_value));
        assertEquals("1,650.00", text(activity, R.id.holding_sheet_invested_amount));
        assertEquals("25.00", text(activity, R.id.holding_sheet_dividend));
        assertEquals("Market Value", text(activity, R.id.holding_sheet_label));
        ((View) activity.findViewById(R.id.holding_sheet_label).getParent()).performClick();
        assertEquals("Unrealized Gain/Loss", text(activity, R.id.holding_sheet_label));
        assertEquals("+" + StockUtils.amountFormat.format(150 * price - 1650), text(activity, R.id.holding_sheet_value));

        list.performItemClick(row, 0, 0);
        Intent history = shadowOf(activity).getNextStartedActivity();
        // The history intent carries the realized gain worked out above, 190.00.
        assertEquals("KAVERI.NS 190.00", history.getStringExtra("stock") + " " + history.getStringExtra("realized_gainloss"));

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        assertEquals("Hide zero holding records", ShadowToast.getTextOfLatestToast());
        // The filter drops MALABAR's zero holding and saves the choice under FILTER_REC in the
        // "holding" preferences.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(activity.getSharedPreferences("holding", Context.MODE_PRIVATE).getBoolean("FILTER_REC", false));

        shadowOf(activity).clickMenuItem(R.id.action_chart);
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("HoldingGraphActivity"));
        // The shared data store the chart reads holds only the one filtered holding.
        assertEquals(1, MyApplication.getDataStore().holdings.size());

        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(1);
        // Position 1 of the toolbar spinner shows the second list, whose only holding is NILGIRI.
        waitFor(() -> list.getAdapter().getCount() == 1 && "NILGIRI.NS".equals(((Holding) list.getAdapter().getItem(0)).symbol));
    }

    // History and summary; swipe delete and undo; delete button; edit; add; quote.
    @Test
    @Config(qualifiers = "h800dp")
    public void history() throws Exception {
        // Average 1010 / 100 = 10.100. The sell's gain is 590 − 40 × 10.1 = 186.00. Both are shown
        // in the summary and on the sell row.
        HoldingRecord buy = trx("KAVERI.NS", 1, "Buy", 100, 10, 1010);
        HoldingRecord sell = trx("KAVERI.NS", 2, "Sell", 40, 15, 590);
        trx("KAVERI.NS", 3, "Dividend", 0, 0, 25);
        Intent intent = new Intent().putExtra("stock", "KAVERI.NS").putExtra("code", "KAVERI.NS")
                .putExtra("on_hand", "60").putExtra("avg_price", "10.100p");
        TrxHistoryActivity activity = Robolectric.buildActivity(TrxHistoryActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.trx_list_list_view);
        // The h800dp qualifier on this test gives a screen tall enough for the third row's holder
        // to be laid out, and the waits below need that.
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.findViewHolderForAdapterPosition(2) != null);
        assertEquals("10.100", text(activity, R.id.trx_list_text_average_price));
        assertEquals("186.00", text(activity, R.id.trx_list_text_realized_gainloss));
        assertEquals("25.00", text(activity, R.id.trx_list_text_dividend_amount));
        View sellRow = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Gained+186.00", text(sellRow, R.id.trx_hist_text_gainloss) + text(sellRow, R.id.trx_hist_gainloss_amount));

        // ItemTouchHelper exposes no getter for its callback, so the private field is read. The
        // helper is taken as the recycler's decoration at index 1.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callbackField.get(rv.getItemDecorationAt(1));
        // A right swipe deletes at once from both the database and the adapter, and sets
        // holdingsChanged.
        swipe.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        assertNull(db.getRecord(sell.id));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(MyApplication.holdingsChanged);
        // The idle lets the snackbar appear so its undo action can be clicked.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(3, rv.getAdapter().getItemCount());
        // The restored sell is found by its place in the records rather than by sell.id, and its
        // price and amount are checked.
        HoldingRecord back = db.getHoldingsFor(false, "KAVERI.NS").get(0).records.get(1);
        assertEquals(15, back.price, 1e-3);
        assertEquals(590, back.amount, 1e-2);

        // After the undo, the third row must be bound again before its delete button can be
        // clicked.
        waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        // The row's delete button asks for confirmation, and only after yes() are both the adapter
        // and the database down to two entries.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.trx_hist_btn_delete).performClick();
        yes();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, db.getHoldingsFor(false, "KAVERI.NS").get(0).records.size());

        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // Tapping a row opens the editor with that record's id, and the add button and quote menu
        // pass the stock code as "number".
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals((long) buy.id, edit.getLongExtra("id", -1));
        activity.findViewById(R.id.trx_list_fab_add).performClick();
        assertEquals("KAVERI.NS", shadowOf(activity).getNextStartedActivity().getStringExtra("number"));
        shadowOf(activity).clickMenuItem(R.id.action_view_quote);
        Intent quote = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteDetailActivity.class.getName() + "KAVERI.NS", quote.getComponent().getClassName() + quote.getStringExtra("number"));
    }

    private static Holding holding(String symbol, double value, double quantity) {
        // Only symbol, market value and quantity are set, and the chart test reads no other field.
        Holding h = new Holding();
        h.symbol = symbol;
        h.marketValue = value;
        h.quantity = quantity;
        return h;
    }

    // Donut and legend by the measure picked; a slice tap shows code and percent.
    @Test
    public void chart() {
        // CCC has zero value and zero quantity and gets no slice or legend row. AAA takes 300 /
        // 400 = 75.00% of value.
        MyApplication.getDataStore().holdings = Arrays.asList(holding("AAA.NS", 300, 10),
                holding("BBB.NS", 100, 30), holding("CCC.NS", 0, 0));
        HoldingGraphActivity activity = Robolectric.buildActivity(HoldingGraphActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(7, ((Spinner) activity.findViewById(R.id.toolbar_spinner)).getCount());
        ListView legend = activity.findViewById(R.id.holding_graph_listview);
        assertEquals(2, legend.getAdapter().getCount());
        View first = legend.getAdapter().getView(0, null, legend);
        assertEquals("AAA.NS", text(first, R.id.holding_graph_item_stock_code));
        assertEquals("75.00%", text(first, R.id.holding_graph_item_percentage));

        PieGraph pie = activity.findViewById(R.id.holding_graph_pie);
        assertEquals(2, pie.getSlices().size());
        // mid-ring, 45 degrees clockwise from the top: the first slice
        float r = Math.min(pie.getWidth(), pie.getHeight()) / 2f * (1 + 160 / 255f) / 2;
        float x = pie.getWidth() / 2f + r * 0.7071f, y = pie.getHeight() / 2f - r * 0.7071f;
        tap(pie, x, y);
        assertEquals("AAA.NS 75.00%", text(activity, R.id.holding_graph_title) + " " + text(activity, R.id.holding_graph_value));
        // A second tap on the same slice clears the title again.
        tap(pie, x, y);
        assertEquals("", text(activity, R.id.holding_graph_title));

        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        // The legend is fetched again after the switch to the quantity measure. BBB holds 30 of 40
        // units, 75.00%, and leads the list.
        ListView byQuantity = activity.findViewById(R.id.holding_graph_listview);
        View top = byQuantity.getAdapter().getView(0, null, byQuantity);
        assertEquals("BBB.NS", text(top, R.id.holding_graph_item_stock_code));
        assertEquals("75.00%", text(top, R.id.holding_graph_item_percentage));
    }

    private static void tap(View v, float x, float y) {
        // Both events share one down time, with the up 50 ms later, and they go straight to the
        // view at the same point with no meta state.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
