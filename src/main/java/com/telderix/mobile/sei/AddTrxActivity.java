/*
 * Screen for entering a new stock transaction, or for editing or deleting a saved one. onCreate
 * reads the intent extras (a prefilled code and price, an optional portfolio, or a record id)
 * before calling initViews, which fills the form from them. While the user types, AmountWatcher
 * recomputes the read-only amount from quantity, price and brokerage; the amount-only type lets
 * the amount be typed instead. Saving validates the form, scales the figures to stored units,
 * hands the record to PortfolioHelper and sets MyApplication.dataChanged. The date lives in a
 * static calendar and button shared with the static date-picker fragment.
 */
package com.telderix.mobile.sei;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.market.ExchangeList;
import app.market.PortfolioHelper;
import db.PortfolioStore;
import db.TrxDatabase;
import model.HoldingRecord;
import app.drive.StockUtils;

public class AddTrxActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = AddTrxActivity.class.getName();
    /**
     * Static so the static DatePickerFragment can write the picked date onto it; initViews rebinds
     * it each time the screen is created.
     */
    static Button dateButton;
    /**
     * Shared with DatePickerFragment and never reset in onCreate, so a new entry starts at the
     * date last picked or loaded while the process lives.
     */
    static GregorianCalendar calendar = new GregorianCalendar();
    private Spinner transactionTypeSpinner;
    private AutoCompleteTextView stockCodeInput;
    private EditText quantityInput;
    private EditText priceInput;
    private EditText brokerageInput;
    private EditText amountInput;
    private EditText noteInput;
    /**
     * Null for a new entry; set in onCreate when an id is passed, and saveTransaction then updates
     * that same object instead of creating one.
     */
    private HoldingRecord transaction = null;
    /**
     * Comes from the "name" extra or the loaded record; used for the toolbar title and the
     * portfolio entry, not for the saved record's name.
     */
    private String stockName = "";
    private String stockCode = null;
    private String initialPrice = "";
    /**
     * Stays null when the intent has no extras; otherwise getLong defaults it to -1, which also
     * means a new entry.
     */
    private Long transactionId = null;
    /** The portfolio that a transaction entered from the holdings screen puts its stock in. */
    private String portfolioCode = null;
    /**
     * True when a non-empty name extra or a record id was given; initViews then prefills the form
     * and locks the stock code.
     */
    private boolean editing = false;
    private FirebaseAnalytics analytics;

    /**
     * Returns false and leaves the screen open when validation fails; on success it writes every
     * form field into the record, then saves it.
     */
    private boolean saveTransaction() {
        if (!validateInput()) return false;

        if (null == transaction) {
            analytics.logEvent("add_trx_complete", null);
            transaction = new HoldingRecord();
        }
        // A picked suggestion reads "Name - CODE"; only the code is kept.
        transaction.stockCode = stockCodeInput.getText().toString().replaceAll(".* - ", "");
        // The regex is greedy, so "Acme - Sub - ACM" also yields "ACM"; the saved name is set to
        // that code too.
        transaction.stockName = transaction.stockCode;
        // Takes the time of day the shared calendar holds along with the picked date.
        transaction.date = new Date(calendar.getTimeInMillis());
        transaction.type = transactionTypeSpinner.getSelectedItem().toString();

        // Amount-only entries keep just the amount, so quantity, price and brokerage are stored as
        // zero.
        if (isAmountOnlyType()) {
            transaction.quantity = 0L;
            transaction.price = 0;
            transaction.brokerage = 0;
        } else {
            // validateInput has checked the field is not blank; commas are removed first, so
            // "1,000" parses as 1000.
            transaction.quantity =
                    Long.valueOf(stripCommas(quantityInput.getText().toString()));

            // Price is stored scaled by 1000, computed exactly in BigDecimal before the float
            // conversion: "12.345" becomes 12345.0.
            transaction.price = new BigDecimal(stripCommas(priceInput.getText().toString()))
                    .multiply(new BigDecimal("1000"))
                    .floatValue();

            // Brokerage and amount are stored scaled by 100: "25.50" becomes 2550.0.
            transaction.brokerage = new BigDecimal(stripCommas(brokerageInput.getText().toString()))
                    .multiply(new BigDecimal("100"))
                    .floatValue();
        }

        transaction.amount = new BigDecimal(stripCommas(amountInput.getText().toString()))
                .multiply(new BigDecimal("100"))
                .floatValue();

        transaction.note = noteInput.getText().toString();
        PortfolioHelper.save(transaction);
        // Only a transaction started from a portfolio adds its stock to that portfolio, using the
        // name from the extras.
        if (portfolioCode != null) new PortfolioStore(this).addStock(portfolioCode, transaction.stockCode, stockName);
        // Tells other screens that their data must be reloaded.
        MyApplication.dataChanged = true;

        return true;
    }

    /**
     * Does nothing while the amount is blank; otherwise it writes "0.0" into brokerage, whose
     * AmountWatcher then recomputes the amount as quantity times price.
     */
    private void calculate() {
        if (StockUtils.isBlank(amountInput)) return;
        int quantity = readQuantity(quantityInput);
        double price = readPrice(priceInput);
        double brokerage = 0;
        brokerageInput.setText(brokerage + "");
    }

    /**
     * Deletes straight from TrxDatabase by id, opening and closing the connection around the
     * single call.
     */
    private void deleteTransaction(Long id) {
        TrxDatabase db = new TrxDatabase(MyApplication.getAppContext());
        db.open();
        db.delete(id);
        db.close();
    }

    /**
     * Yields 0 for blank or unparsable text: "1,500" gives 1500, but "1.5" fails integer parsing
     * and gives 0.
     */
    private int readQuantity(final EditText quantityInput) {
        int quantity = 0;
        try {
            quantity = Integer.valueOf(stripCommas(quantityInput.getText().toString()));
        } catch (Exception e) {
            // Ignore
        }
        return quantity;
    }

    /**
     * Maps a stored type to the spinner position the listeners use: 0 buy, 1 sell, and any other
     * text to 2, the amount-only type.
     */
    private int typeToIndex(final String type) {
        if ("buy".equalsIgnoreCase(type)) return 0;
        if ("sell".equalsIgnoreCase(type)) return 1;
        return 2;
    }

    /**
     * Yields 0 for blank or unparsable text after removing commas, so "1,234.5" gives 1234.5.
     */
    private double readPrice(final EditText priceInput) {
        double price = 0;
        try {
            price = Double.valueOf(stripCommas(priceInput.getText().toString()));
        } catch (Exception e) {
            // Ignore
        }
        return price;
    }

    /**
     * Spinner position 2 is the type that records only an amount.
     */
    private boolean isAmountOnlyType() {
        return transactionTypeSpinner.getSelectedItemPosition() == 2;
    }

    /**
     * Checks the fields in order and reports only the first blank one; quantity, price and
     * brokerage are skipped for the amount-only type, but the amount is always required.
     */
    private boolean validateInput() {
        String msg;
        if (!isAmountOnlyType()) {
            if (StockUtils.isBlank(quantityInput)) {
                msg = "Quantity cannot be blank!";
                showError(msg);
                return false;
            }

            if (StockUtils.isBlank(priceInput)) {
                msg = "Price cannot be blank!";
                showError(msg);
                return false;
            }
            if (StockUtils.isBlank(brokerageInput)) {
                msg = "Brokerage cannot be blank!";
                showError(msg);
                return false;
            }
        }
        if (StockUtils.isBlank(amountInput)) {
            msg = "Amount cannot be blank!";
            showError(msg);
            return false;
        }

        return true;
    }

    private String stripCommas(String s) {
        return s.replace(",", "");
    }

    /**
     * Must run after onCreate has set transaction, editing, stockCode and initialPrice, because it
     * fills the form from them.
     */
    private void initViews() {
        dateButton = findViewById(R.id.add_trx_btn_trx_date);
        transactionTypeSpinner = findViewById(R.id.add_trx_spinner_trx_type);
        stockCodeInput = findViewById(R.id.add_trx_edit_stock_code);
        quantityInput = findViewById(R.id.add_trx_edit_quantity);
        priceInput = findViewById(R.id.add_trx_edit_price);
        brokerageInput = findViewById(R.id.add_trx_edit_brokerage);
        amountInput = findViewById(R.id.add_trx_edit_amount);
        noteInput = findViewById(R.id.add_trx_edit_note);

        // The amount is computed by the watchers for buy and sell, so it cannot be focused until
        // the amount-only type is chosen.
        amountInput.setFocusable(false);
        // Each of the three inputs triggers a full recompute of the amount, whichever one changed.
        AddTrxActivity.this.quantityInput.addTextChangedListener(new
                AddTrxActivity.AmountWatcher(quantityInput));
        AddTrxActivity.this.priceInput.addTextChangedListener(new
                AddTrxActivity.AmountWatcher(priceInput));
        AddTrxActivity.this.brokerageInput.addTextChangedListener(new
                AddTrxActivity.AmountWatcher(brokerageInput));

        //adding dateButton onclick event listener for 'add_trx_btn_trx_date'
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the framework fragment manager because DatePickerFragment extends
                // android.app.DialogFragment.
                DialogFragment dialogfragment = new AddTrxActivity.DatePickerFragment();
                dialogfragment.show(getFragmentManager(), "datePicker");
            }
        });

        //transaction type spinner on item selected listener
        transactionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 is buy, 1 sell and 2 amount-only, matching typeToIndex.
                switch (pos) {
                    case 0:
                    case 1:
                        int color;
                        if (pos == 0) {
                            color = android.R.color.holo_green_dark;
                        } else {
                            color = android.R.color.holo_red_dark;
                        }
                        // The date button's colour shows the chosen type: green for buy, red for
                        // sell.
                        AddTrxActivity.dateButton.setBackgroundResource(color);

                        //disable amount input and enable quantity, price and brokerage inputs
                        AddTrxActivity.this.quantityInput.setEnabled(true);
                        AddTrxActivity.this.priceInput.setEnabled(true);
                        AddTrxActivity.this.brokerageInput.setEnabled(true);
                        // Makes the amount computed again after the amount-only type had made it
                        // editable.
                        AddTrxActivity.this.amountInput.setFocusable(false);
                        // Buy adds the brokerage and sell subtracts it, so the amount follows the type.
                        if (!StockUtils.isBlank(amountInput)) new AmountWatcher(quantityInput).afterTextChanged(null);
                        break;
                    // Amount-only: the three inputs are disabled and the amount takes focus so it
                    // can be typed directly.
                    case 2:
                        AddTrxActivity.dateButton.setBackgroundResource(android.R.color.holo_orange_dark);

                        AddTrxActivity.this.quantityInput.setEnabled(false);
                        AddTrxActivity.this.priceInput.setEnabled(false);
                        AddTrxActivity.this.brokerageInput.setEnabled(false);
                        AddTrxActivity.this.amountInput.setFocusableInTouchMode(true);
                        AddTrxActivity.this.amountInput.setFocusable(true);
                        AddTrxActivity.this.amountInput.requestFocus();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // With no record loaded the button shows the shared calendar's current date.
        if (null == transaction) { //Add new transaction
            AddTrxActivity.dateButton.setText(StockUtils.dateFormat.format(calendar.getTimeInMillis()));
            // Opened for a named stock: the code and the passed price are prefilled.
            if (editing) {
                stockCodeInput.setText(stockCode);
                priceInput.setText(initialPrice);
            }
        } else { //Edit existing transaction
            // Moving the calendar to the stored date makes the picker open there and keeps the
            // date on save unless it is changed.
            calendar.setTime(transaction.date);
            AddTrxActivity.dateButton.setText(StockUtils.dateFormat.format(transaction.date));
            transactionTypeSpinner.setSelection(typeToIndex(transaction.type));
            stockCodeInput.setText(transaction.stockCode);
            quantityInput.setText(StockUtils.quantityFormat.format(transaction.quantity));
            priceInput.setText(StockUtils.priceFormat.format(transaction.price));
            brokerageInput.setText(StockUtils.amountFormat.format(transaction.brokerage));
            amountInput.setText(StockUtils.amountFormat.format(transaction.amount));
            noteInput.setText(transaction.note);
        }

        // The stock code of a prefilled or loaded entry cannot be changed, so input starts at
        // quantity.
        if (editing) {
            stockCodeInput.setEnabled(false);
            quantityInput.requestFocus();
        }
    }

    /**
     * Shows the message as a long toast, styled red with white text where the toast still has a
     * view.
     */
    private void showError(final String msg) {
        Toast toast = Toast.makeText(AddTrxActivity.this, msg, Toast.LENGTH_LONG);
        View view = toast.getView();
        // Text toasts have no view from Android 11 on; they show unstyled.
        if (view != null) {
        view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        TextView text = view.findViewById(android.R.id.message);
        text.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
        toast.show();
    }

    // EVENTS
    @Override
    public void onClick(View view) {
        // Only a successful save or cancel closes the screen; calculate and a failed save keep it
        // open.
        boolean finishNow = false;
        switch (view.getId()) {
            case R.id.add_trx_btn_calculate:
                calculate();
                break;
            case R.id.add_trx_btn_save:
                if (saveTransaction()) finishNow = true;
                break;
            case R.id.add_trx_btn_cancel:
                finishNow = true;
                break;
        }
        if (finishNow) finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trx);

        // Instantiate an AdView view
        AdView adView = findViewById(R.id.adView);
        // Create an adView request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Keys read here: "price", "name", "number", "portfolio" and "id".
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            initialPrice = extras.getString("price");
            stockName = extras.getString("name");
            stockCode = extras.getString("number");
            portfolioCode = extras.getString("portfolio");
            // A non-empty name means the screen was opened for a given stock.
            editing = (null != stockName && (!stockName.isEmpty()));

            // getLong returns a primitive, so once extras exist the id is never null; -1 marks a
            // new entry.
            transactionId = extras.getLong("id", -1);
            if (null != transactionId && transactionId > -1) {
                editing = true;
                // The record's own name and code replace whatever the extras passed.
                transaction = PortfolioHelper.findById(transactionId);
                stockName = transaction.stockName;
                stockCode = transaction.stockCode;
            } else {
                // The start event is logged only for new entries, pairing with the completion
                // event in saveTransaction.
                analytics.logEvent("add_trx_start", null);
            }
        }

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        // Falls back to "Transaction" when extras exist without a name; with no extras at all the
        // title is the initial empty name.
        myToolbar.setTitle((stockName == null) ? "Transaction" : stockName);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after the extras are read, since it fills the form from them.
        initViews();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ExchangeList.getDisplayNames());
        stockCodeInput.setAdapter(adapter);
        // Suggestions appear after the first typed character.
        stockCodeInput.setThreshold(1);

        Button calculate = findViewById(R.id.add_trx_btn_calculate);
        calculate.setOnClickListener(this);
        Button save = findViewById(R.id.add_trx_btn_save);
        save.setOnClickListener(this);
        Button cancel = findViewById(R.id.add_trx_btn_cancel);
        cancel.setOnClickListener(this);
    }

    /**
     * The delete item is hidden for a new entry, since only a loaded record has an id to delete.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_trx, menu);

        /*
         * Hide the delete button for new transaction
         */
        if (transactionId == null || transactionId <= -1L) {
            MenuItem deleteItem = menu.findItem(R.id.action_delete);
            deleteItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_calc_settings) {
            return true;
        } else if (id == R.id.action_delete) { // Delete transaction
            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // 2. Chain together various setter methods to set the dialog characteristics
            builder.setTitle("Remove Record")
                    .setMessage("Confirm remove this transaction?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletes by the loaded record's id; the item is only visible when a
                            // record was loaded.
                            AddTrxActivity.this.deleteTransaction(transaction.id);
                            MyApplication.dataChanged = true;
                            AddTrxActivity.this.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.cancel();
                        }
                    });

            // 3. Get the AlertDialog
            AlertDialog dialog = builder.create();

            // 4. show the dialog
            dialog.show();
        } else if (id == android.R.id.home) {
            finish();
        }

        // Delete and home also fall through to the superclass after their own handling.
        return super.onOptionsItemSelected(item);
    }

    // static inner classes
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens the picker at the shared calendar's date, so it shows the last chosen or loaded
         * date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The month is 0-based both here and in Calendar.MONTH, so no adjustment is needed; the
         * calendar's time of day is kept.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(year, month, day);
            AddTrxActivity.dateButton.setText(StockUtils.dateFormat.format(calendar.getTimeInMillis()));
        }
    }

    // private class
    private class AmountWatcher implements TextWatcher {

        private EditText editText;

        public AmountWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Blank or unparsable fields count as 0, so with quantity 1,000, price 12.5 and brokerage
         * 25 a buy gives 12525 and a sell 12475.
         */
        public void afterTextChanged(Editable s) {
            int quantity = 0;
            if (!StockUtils.isBlank(quantityInput)) {
                try {
                    quantity = readQuantity(quantityInput);
                } catch (Exception e) {
                    // Ignore
                }
            }

            double price = 0;
            if (!StockUtils.isBlank(priceInput)) {
                try {
                    price = readPrice(priceInput);
                } catch (Exception e) {
                    // Ignore
                }
            }

            double brokerage = 0;
            if (!StockUtils.isBlank(brokerageInput)) {
                try {
                    brokerage = readPrice(brokerageInput);
                } catch (Exception e) {
                    // Ignore
                }
            }

            double amount;
            // Sell subtracts the brokerage from the proceeds; buy and every other position add it
            // to the cost.
            if (transactionTypeSpinner.getSelectedItemPosition() == 1) {
                amount = quantity * price - brokerage;
            } else {
                amount = quantity * price + brokerage;
            }
            // The amount field has no watcher, so setting it here does not trigger another
            // recompute.
            amountInput.setText(StockUtils.amountFormat.format(amount));
        }
    }
}
