/*
 * Turns a list of market quotes into read-only index_item rows, each with a name, last price,
 * percent change, absolute change and a flag image, plus a last price colored by the sign of the
 * change. getView reuses recycled rows through a view holder kept in each row's tag. It picks the
 * flag asset by looking up the quote's country in a static name-to-file map. setIndices swaps the
 * data and refreshes the list, while setShowFlags only changes what later binds draw.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drive.StockUtils;
import model.Quote;

public class CountryFlagAdapter extends BaseAdapter {
    /**
     * Read only to resolve colors in getView, so it must stay a valid context while rows are being
     * bound.
     */
    Activity activity;
    private static final String TAG = CountryFlagAdapter.class.getName();
    /**
     * Built once at class load and shared by every instance; keys are full country names as found
     * in Quote.country, and values are file names under the app's assets.
     */
    private static Map<String, String> countryFlags = buildFlagMap();
    private List<Quote> indices;
    private LayoutInflater inflater;
    /**
     * Defaults to true, so flags show unless a caller turns them off.
     */
    private boolean showFlags = true;

    /**
     * Returns null for any country not in the map, including a null country, because HashMap
     * accepts a null key; getView turns null into a default file.
     */
    private static String flagFor(String country) {
        return countryFlags.get(country);
    }

    private static Map<String, String> buildFlagMap() {
        Map<String, String> flags = new HashMap<>();
        flags.put("United States", "us.png");
        flags.put("Canada", "ca.png");
        flags.put("Brazil", "br.png");
        flags.put("Belgium", "be.png");
        flags.put("Mexico", "mx.png");
        flags.put("Germany", "de.png");
        flags.put("United Kingdom", "gb.png");
        flags.put("France", "fr.png");
        flags.put("Euro Zone", "eu.png");
        flags.put("Netherlands", "nl.png");
        flags.put("Spain", "es.png");
        flags.put("Italy", "it.png");
        flags.put("Switzerland", "ch.png");
        flags.put("Sweden", "se.png");
        flags.put("Russia", "ru.png");
        flags.put("Turkey", "tr.png");
        flags.put("Israel", "il.png");
        flags.put("Saudi Arabia", "sa.png");
        flags.put("Japan", "jp.png");
        flags.put("Australia", "au.png");
        flags.put("China", "cn.png");
        flags.put("Hong Kong", "hk.png");
        flags.put("Taiwan", "tw.png");
        flags.put("Singapore", "sg.png");
        flags.put("South Korea", "kr.png");
        flags.put("Indonesia", "id.png");
        flags.put("India", "in.png");
        flags.put("Malaysia", "my.png");
        flags.put("Sri Lanka", "lk.png");
        flags.put("Portugal", "pt.png");
        flags.put("Austria", "at.png");
        flags.put("Denmark", "dk.png");
        flags.put("Poland", "pl.png");
        flags.put("Hungary", "hu.png");
        flags.put("Philippines", "ph.png");
        flags.put("Pakistan", "pk.png");
        flags.put("Vietnam", "vn.png");
        flags.put("Thailand", "th.png");
        flags.put("New Zealand", "nz.png");
        return flags;
    }

    public CountryFlagAdapter(Activity context, List<Quote> indices) {
        this.activity = context;
        this.indices = indices;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and notifyDataSetChanged makes the
     * attached list rebind its visible rows.
     */
    public void setIndices(List<Quote> indices) {
        this.indices = indices;
        notifyDataSetChanged();
    }

    /**
     * Triggers no refresh; the new setting only applies as rows are next bound.
     */
    public void setShowFlags(boolean showFlags) {
        this.showFlags = showFlags;
    }

    /**
     * Returning false for every position makes all rows non-clickable and non-selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return indices.size();
    }

    @Override
    public Object getItem(int position) {
        return indices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not stay with a quote if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder viewHolder;
        Quote stock = indices.get(position);

        // Only a fresh row pays for inflation and findViewById; a recycled row returns its holder
        // through getTag, which must be the same type that setTag stored.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.index_item, null);
            viewHolder = new CountryViewHolder();
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.index_image_view_flag);
            viewHolder.name = (TextView) convertView.findViewById(R.id.index_text_name);
            viewHolder.last = (TextView) convertView.findViewById(R.id.index_text_last);
            viewHolder.percent = (TextView) convertView.findViewById(R.id.index_text_percent);
            viewHolder.change = (TextView) convertView.findViewById(R.id.index_text_change);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) convertView.getTag();
        }

        // Each text is set on every bind because a recycled row still shows the previous quote's
        // values.
        viewHolder.name.setText(stock.name);
        viewHolder.last.setText(stock.lastPrice);
        viewHolder.percent.setText(stock.changePercent);
        viewHolder.change.setText(stock.change);

        if (showFlags) {
            viewHolder.flag.setVisibility(View.VISIBLE);
            AssetManager mgr = MyApplication.getAppContext().getAssets();
            InputStream flagStream;
            Bitmap bitmap;
            // Any failure opening or decoding the asset goes to the catch, which clears the image
            // so a recycled row does not keep an earlier flag.
            try {
                Log.d(TAG, "country=" + stock.country);
                String flag = flagFor(stock.country);
                Log.d(TAG, "flag=" + flag + " " + stock.country);
                // Unmapped countries default to us.png, except names containing "NZX", which get
                // nz.png. A null name throws here, and the catch clears the flag.
                if (flag == null) {
                    flag = "us.png";
                    if (stock.name.contains("NZX")) {
                        flag = "nz.png";
                    }
                }
                // Example: "Japan" maps to jp.png, an unmapped "Chile" falls back to us.png, and
                // an unmapped row whose name contains "NZX" gets nz.png.
                flagStream = mgr.open(flag);
                bitmap = BitmapFactory.decodeStream(flagStream);
                flagStream.close();
                viewHolder.flag.setImageBitmap(bitmap);
            } catch (Exception e) {
                viewHolder.flag.setImageBitmap(null);
            }
        } else {
            // Hidden rows also drop their bitmap, and GONE lets the row's other views take the
            // freed space.
            viewHolder.flag.setImageBitmap(null);
            viewHolder.flag.setVisibility(View.GONE);
        }

        // Read on every bind, so rows follow the current theme once they are rebound.
        boolean nightMode = StockUtils.isNightMode();
        // The default color stays when change is zero, null or not a number; Double.valueOf throws
        // on the last two and the empty catch keeps the default. Example: "0.42" gets the gain
        // color, "-1.3" the loss color, "0.00" or "N/A" the default.
        int color = ContextCompat.getColor(activity, nightMode?R.color.price_changed_default_night:R.color.price_changed_default);
        try {
            if (Double.valueOf(stock.change) > 0) {
                color = ContextCompat.getColor(activity, nightMode?R.color.price_changed_gained_night:R.color.price_changed_gained);
            } else if(Double.valueOf(stock.change) < 0) {
                color = ContextCompat.getColor(activity, nightMode?R.color.price_changed_loss_night:R.color.price_changed_loss);
            }
        } catch (Exception e) {
        }
        // Only the last-price text is recolored; the percent and change texts keep their layout
        // colors.
        viewHolder.last.setTextColor(color);

        return convertView;
    }

    static class CountryViewHolder {
        ImageView flag;
        TextView name;
        TextView last;
        TextView percent;
        TextView change;
    }

}
