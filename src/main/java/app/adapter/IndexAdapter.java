/*
 * Binds market index quotes into read-only index_item rows showing name, last price, percent
 * change and absolute change, a flag image, and a last price colored by the sign of the change.
 * The flag file is chosen by the quote's symbol through a static code-to-asset map, falling back
 * to us.png. getView recycles rows through a view holder kept in the tag. setIndices swaps the
 * data and refreshes the list, while setShowFlags only affects later binds.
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

import androidx.core.content.ContextCompat;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drive.StockUtils;
import model.Quote;

public class IndexAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Set in the constructor and refreshed on every bind, so a theme switch shows once rows are
     * rebound.
     */
    private boolean nightMode;
    private static final String TAG = IndexAdapter.class.getName();
    private List<Quote> indices;
    private LayoutInflater inflater;
    private boolean showFlags = true;
    /**
     * Built once at class load and shared by every instance; keys must match Quote.symbol exactly,
     * including forms such as "INDEXSP:.INX" and leading dots.
     */
    private static Map<String, String> flagByIndex = buildFlagMap();

    /**
     * Returns null for codes not in the map, and for a null symbol, since HashMap accepts a null
     * key.
     */
    private static String flagFor(String stockCode) {
        return flagByIndex.get(stockCode);
    }

    // Maps index stock codes to flag image assets
    private static Map<String, String> buildFlagMap() {
        Map<String, String> flags = new HashMap<>();
        flags.put(".DJI", "us.png");       // DOW - Dow Jones Industrial Average
        flags.put("INDEXSP:.INX", "us.png"); // S&P 500
        flags.put(".INX", "us.png");       // S&P 500
        flags.put("RUT", "us.png");         // Russell 2000
        flags.put("VIX", "us.png");         // CBOE VIX
        flags.put("OSPTX", "ca.png");       // S&P/TSX Composite Index
        flags.put("IBOV", "br.png");        // IBOVESPA Index
        flags.put("IPC", "mx.png");         // IPC Mexico Index
        flags.put("DAX", "de.png");         // DAX Performance Index
        flags.put("UKX", "gb.png");         // FTSE 100 Index
        flags.put("PX1", "fr.png");         // CAC 40 Index
        flags.put("SX5E", "eu.png");        // Euro Stoxx 50 Index
        flags.put("AEX", "nl.png");         // AEX Index
        flags.put("IB", "es.png");          // IBEX 35 Index
        flags.put("FTSEMIB", "it.png");     // FTSE MIB Index
        flags.put("SMI", "ch.png");         // SMI Index
        flags.put("OMXS30", "se.png");      // OMX Stockholm 30 Index
        flags.put("MICEXINDEXCF", "ru.png"); // MICEX Index
        flags.put("RTSI", "ru.png");        // RTS Index
        flags.put("XU100", "tr.png");       // BIST 100 Index
        flags.put("XSIST", "tr.png");       // BIST Sinai Index
        flags.put("T25", "il.png");
        flags.put("TASI", "sa.png");
        flags.put("NI225", "jp.png");       // Nikkei 225 Index
        flags.put("XJO", "au.png");         // S&P/ASX 200 Index
        flags.put("000001", "cn.png");      // Shanghai Composite Index
        flags.put("TAIEX", "tw.png");       // Taiwan Weighted Index
        flags.put("STI", "sg.png");
        flags.put("KOSPI", "kr.png");       // KOSPI Index
        flags.put("IDX Composite", "id.png");
        flags.put("NIFTY.NS", "in.png");    // S&P CNX Nifty Index
        flags.put("SENSEX", "in.png");      // SENSEX Index
        flags.put("BURSA", "my.png");
        flags.put("HSI", "hk.png");         // Hang Seng Index
        flags.put("WIG", "pl.png");
        flags.put("IAR", "ar.png");         // MERVAL
        flags.put("ATX", "at.png");
        flags.put("SET", "th.png");
        return flags;
    }

    public IndexAdapter(Activity context, List<Quote> indices) {
        this.activity = context;
        this.indices = indices;
        this.inflater = LayoutInflater.from(context);
        nightMode = StockUtils.isNightMode();
    }

    /**
     * Keeps the caller's list rather than a copy and asks the list view to rebind its visible
     * rows.
     */
    public void setIndices(List<Quote> indices) {
        this.indices = indices;
        notifyDataSetChanged();
    }

    /**
     * Triggers no refresh; the new setting applies as rows are next bound.
     */
    public void setShowFlags(boolean showFlags) {
        this.showFlags = showFlags;
    }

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
        // Ids are positions, so they do not follow an index if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexViewHolder viewHolder;
        Quote stock = indices.get(position);

        // Inflation and findViewById happen only for new rows; recycled rows return their holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.index_item, null);
            viewHolder = new IndexViewHolder();
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.index_image_view_flag);
            viewHolder.name = (TextView) convertView.findViewById(R.id.index_text_name);
            viewHolder.last = (TextView) convertView.findViewById(R.id.index_text_last);
            viewHolder.percent = (TextView) convertView.findViewById(R.id.index_text_percent);
            viewHolder.change = (TextView) convertView.findViewById(R.id.index_text_change);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IndexViewHolder) convertView.getTag();
        }

        // All four texts are set on every bind because recycled rows still carry the previous
        // quote's text.
        viewHolder.name.setText(stock.name);
        viewHolder.last.setText(stock.lastPrice);
        viewHolder.percent.setText(stock.changePercent);
        viewHolder.change.setText(stock.change);

        if (showFlags) {
            viewHolder.flag.setVisibility(View.VISIBLE);
            AssetManager mgr = MyApplication.getAppContext().getAssets();
            InputStream flagStream;
            Bitmap bitmap;
            try {
                String flagFile = flagFor(stock.symbol);
                // Example: ".DJI" gives us.png and "HSI" gives hk.png, while an unlisted code also
                // gets us.png, since nothing here overrides by name.
                if (flagFile == null) flagFile = "us.png";
                flagStream = mgr.open(flagFile);
                bitmap = BitmapFactory.decodeStream(flagStream);
                flagStream.close();
                viewHolder.flag.setImageBitmap(bitmap);
            } catch (Exception e) {
                viewHolder.flag.setImageBitmap(null);
            }
        } else {
            // Dropping the bitmap and using GONE removes the flag and lets the name take its
            // space.
            viewHolder.flag.setImageBitmap(null);
            viewHolder.flag.setVisibility(View.GONE);
        }

        nightMode = StockUtils.isNightMode();
        // Starts from the default color, which stays for a zero change or for a change that
        // Double.valueOf rejects, such as null or "N/A"; "1.2" switches to the gain color and
        // "-0.8" to the loss color.
        int color = ContextCompat.getColor(activity, nightMode?R.color.price_changed_default_night:R.color.price_changed_default);
        try {
            if (Double.valueOf(stock.change) > 0) {
                color = ContextCompat.getColor(activity, nightMode?R.color.price_changed_gained_night:R.color.price_changed_gained);
            } else if(Double.valueOf(stock.change) < 0) {
                color = ContextCompat.getColor(activity, nightMode?R.color.price_changed_loss_night:R.color.price_changed_loss);
            }
        } catch (Exception e) {
        }
        // Only the last-price text is recolored; the other texts keep their layout colors.
        viewHolder.last.setTextColor(color);

        return convertView;
    }

    static class IndexViewHolder {
        ImageView flag;
        TextView name;
        TextView last;
        TextView percent;
        TextView change;
    }

}
