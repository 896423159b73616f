/*
 * Renders currency quotes as rows that can't be clicked, each showing the base currency's label,
 * its flag image from the app assets, and the rate in both directions. The six-letter quote symbol
 * is split into a three-letter from code and to code. The from code is looked up in a static table
 * of display names and flag file names. The rate string is shown as received next to its computed
 * inverse. setItems swaps the backing list and redraws, and rows are recycled through a view
 * holder kept in each view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Quote;

public class CurrencyAdapter extends BaseAdapter {

    private static final String TAG = CurrencyAdapter.class.getName();

    /**
     * Fixed four decimal places with at least one integer digit, used only for the inverse rate;
     * e.g. 0.00952 formats as "0.0095".
     */
    private static DecimalFormat rateFormat = new DecimalFormat("#0.0000");

    /**
     * Maps a three-letter code to "name|flagfile"; every from code that reaches the label and flag
     * lookups must be a key here, because both dereference the looked-up value directly.
     */
    private static Map<String, String> currencyInfo = createCurrencyInfo();

    private List<Quote> items;

    private LayoutInflater inflater;

    Activity activity;

    public CurrencyAdapter(Activity activity, List<Quote> rates) {
        this.activity = activity;
        items = rates;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Takes characters 3 to 5 of the pair, e.g. "USDJPY" gives "JPY", so the symbol must be at
     * least six characters long.
     */
    private static String getToCode(String pair) {
        return pair.substring(3, 6);
    }

    private static String getCurrencyLabel(String code) {
        // A split limit of -1 keeps trailing empty fields, so index 0 is always the name before
        // the bar; e.g. "EUR" yields "EUR - Euro".
        return code + " - " + currencyInfo.get(code).split("\\|", -1)[0];
    }

    private static String getFlagFile(String code) {
        // Index 1 is the asset file name after the bar, e.g. "eu.png" for EUR.
        return currencyInfo.get(code).split("\\|", -1)[1];
    }

    private static String formatInverseRate(String from, String to, String value) {
        // Parses the quoted value and inverts it; e.g. USD to JPY at "110.25" gives 1 / 110.25 ≈
        // 0.00907, shown as "1 JPY = 0.0091 USD". A value that doesn't parse throws
        // NumberFormatException.
        Double inverseRate = 1 / Double.valueOf(Double.parseDouble(value));

        return "1 " + to + " = " + rateFormat.format(inverseRate) + " " + from;
    }

    private static String getFromCode(String pair) {
        return pair.substring(0, 3);
    }

    private static String formatRate(String from, String to, String value) {
        // The forward rate is shown exactly as the string received, with no formatting.
        return "1 " + from + " = " + value + " " + to;
    }

    private static Map<String, String> createCurrencyInfo() {
        Map<String, String> info = new HashMap<>();

        info.put("USD", "US Dollar|us.png");
        info.put("CAD", "Canadian Dollar|ca.png");
        info.put("GBP", "British Pound|gb.png");
        info.put("EUR", "Euro|eu.png");
        info.put("HKD", "Hong Kong Dollar|hk.png");
        info.put("JPY", "Japanese Yen|jp.png");
        info.put("AUD", "Australian Dollar|au.png");
        info.put("NZD", "New Zealand Dollar|nz.png");
        info.put("CNY", "Chinese Yuan Renminbi|cn.png");
        info.put("SGD", "Singapore Dollar|sg.png");
        info.put("MYR", "Malaysia Ringgit|my.png");
        info.put("INR", "Indian Rupee|in.png");
        info.put("THB", "Thai Baht|th.png");

        return info;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to places in the current list and change
        // meaning after setItems.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CurrencyViewHolder viewHolder;
        Quote item = items.get(position);
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored in their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.currency_item, null);
            viewHolder = new CurrencyViewHolder();

            viewHolder.flag = view.findViewById(R.id.currency_item_flag);
            viewHolder.code = view.findViewById(R.id.currency_item_code);
            viewHolder.to = view.findViewById(R.id.currency_item_to);
            viewHolder.from = view.findViewById(R.id.currency_item_from);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CurrencyViewHolder) view.getTag();
        }

        // Both the label and the flag come from the from currency, never the to currency.
        String fromCode = getFromCode(item.symbol);
        String toCode = getToCode(item.symbol);
        viewHolder.code.setText(getCurrencyLabel(fromCode));
        viewHolder.to.setText(formatRate(fromCode, toCode, item.lastPrice));
        viewHolder.from.setText(formatInverseRate(fromCode, toCode, item.lastPrice));

        // The flag is decoded from assets on every bind, and try-with-resources closes the stream.
        final AssetManager assets = MyApplication.getAppContext().getAssets();
        try (InputStream flagStream = assets.open(getFlagFile(fromCode))) {
            Bitmap bitmap = BitmapFactory.decodeStream(flagStream);
            viewHolder.flag.setImageBitmap(bitmap);
        } catch (Exception e) {
            viewHolder.flag.setImageBitmap(null);
        }

        return view;
    }

    public void setItems(List<Quote> update) {
        // Replaces the list reference rather than copying it; notifyDataSetChanged makes the list
        // view rebind its visible rows.
        items = update;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable click action on Currency List
        return false;
    }

    /**
     * Caches one row's child views inside the row view's tag.
     */
    static class CurrencyViewHolder {
        ImageView flag;
        TextView code;
        TextView to;
        TextView from;
    }


}
