/*
 * Shows stock quotes in a RecyclerView, one row per Quote, and colours each row by how its price
 * moved. A static map keeps the last price seen for each symbol. setQuotes copies the current
 * list's prices into that map before it swaps in the new list, so each bind compares a quote's
 * last price with the one shown before the refresh. The sign of the quote's change value picks the
 * arrow and the change colour, while the saved-price comparison colours the last traded price.
 * Tapping a row opens the detail screen for that symbol.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.drive.StockUtils;
import model.Quote;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.QuoteDetailActivity;
import com.telderix.mobile.sei.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteViewHolder> {

    /**
     * Held by reference, so addQuote also writes into the list the caller passed in.
     */
    private List<Quote> quotes;
    /**
     * Static, so it is shared by every QuoteAdapter instance and outlives any one adapter; it maps
     * each symbol to the lastPrice string saved by the latest setQuotes call.
     */
    private static Map<String, String> previousPrices = new HashMap<>();

    public QuoteAdapter(List<Quote> quotes) {
        this.quotes = quotes;
    }

    /**
     * Index must lie between 0 and the list size; only the inserted position is notified, so later
     * rows shift without a full rebind.
     */
    public void addQuote(Quote quote, int index) {
        quotes.add(index, quote);
        notifyItemInserted(index);
    }

    public Quote getQuote(int index) {
        return quotes.get(index);
    }


    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.quote_item, parent, false);
        return new QuoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuoteViewHolder quoteViewHolder, int position) {
        final Quote quote = quotes.get(position);
        int priceChanged = comparePrices(quote.symbol, quote.lastPrice);
        quoteViewHolder.bind(quote, priceChanged);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    public static class QuoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView codeView;
        private TextView suffixView;
        private TextView companyView;
        private TextView lastTradedView;
        private TextView volumeView;
        private TextView changedView;
        private TextView changedPercentView;
        private ImageView arrowView;
        private Quote quote;
        /**
         * Read once when the holder is built, so a holder keeps the theme it was created under for
         * every later bind.
         */
        private boolean nightMode = StockUtils.isNightMode();
        private int colorRes;
        private int drawableRes;

        public QuoteViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            codeView = (TextView) itemView.findViewById(R.id.quote_stock_code);
            suffixView = (TextView) itemView.findViewById(R.id.quote_stock_code_suffix);
            companyView = (TextView) itemView.findViewById(R.id.quote_company_name);
            lastTradedView = (TextView) itemView.findViewById(R.id.quote_last_traded);
            volumeView = (TextView) itemView.findViewById(R.id.quote_volume);
            changedView = (TextView) itemView.findViewById(R.id.quote_changed);
            changedPercentView = (TextView) itemView.findViewById(R.id.quote_changed_percent);
            arrowView = (ImageView) itemView.findViewById(R.id.quote_image_arrow);
        }

        /**
         * Sets every text, colour and icon on each call, because RecyclerView reuses holders and
         * any view left untouched would keep the previous quote's values.
         */
        public void bind(Quote quote, int priceChanged) {
            this.quote = quote;

            // Splits on a literal dot and keeps trailing empty parts: "ABC.KL" gives code "ABC"
            // and suffix ".KL", "ABC" gives one part and an empty suffix, and "A.B.C" shows "A"
            // and ".B" while the remaining part is not displayed.
            String[] codeParts = quote.symbol.split("\\.", -1);
            if (codeParts.length > 1) {
                codeView.setText(codeParts[0]);
                suffixView.setText("." + codeParts[1]);
            } else {
                codeView.setText(quote.symbol);
                suffixView.setText("");
            }
            companyView.setText(quote.name);
            lastTradedView.setText(quote.lastPrice);
            volumeView.setText(quote.volume);
            changedView.setText(quote.change);
            changedPercentView.setText(quote.changePercent);

            // The sign of quote.change decides the change colour, the oval background and the
            // arrow icon; a value of zero falls to the grey unchanged style.
            double change = StockUtils.parseChange(quote.change);
            Context ctx = MyApplication.getAppContext();
            if(change > 0) {
                colorRes = nightMode ? R.color.price_changed_gained_night : R.color.price_changed_gained;
                drawableRes = nightMode ? R.drawable.oval_green_night : R.drawable.oval_green;

                changedView.setTextColor(ContextCompat.getColor(ctx, colorRes));
                arrowView.setBackgroundResource(drawableRes);
                arrowView.setImageResource(R.drawable.ic_price_gained);
            }
            else if(change < 0) {
                colorRes = nightMode ? R.color.price_changed_loss_night : R.color.price_changed_loss;
                drawableRes = nightMode ? R.drawable.oval_red_night : R.drawable.oval_red;

                changedView.setTextColor(ContextCompat.getColor(ctx, colorRes));
                arrowView.setBackgroundResource(drawableRes);
                arrowView.setImageResource(R.drawable.ic_price_loss);
            } else {
                colorRes = nightMode ? R.color.price_changed_default_night : R.color.price_changed_default;
                drawableRes = nightMode ? R.drawable.oval_grey_night : R.drawable.oval_grey;

                changedView.setTextColor(ContextCompat.getColor(ctx, colorRes));
                arrowView.setBackgroundResource(drawableRes);
                arrowView.setImageResource(R.drawable.ic_price_unchanged);
            }

            // The comparison against the previously saved price is recomputed here
            int priceCompare = comparePrices(quote.symbol, quote.lastPrice);
            // Neutral colours for each view, chosen by theme; only the price colour may be
            // replaced below.
            int tVwPriceColorResource = nightMode ? R.color.price_default_night : R.color.price_default;
            int tVwCodeColorResource = nightMode ? R.color.price_code_night : R.color.price_code;
            int tVwCodeSuffixColorResource = nightMode ? R.color.price_code_suffix_night : R.color.price_code_suffix;
            int tVwCompanyColorResource = nightMode ? R.color.price_company_night : R.color.price_company;
            int tVwVolumeColorResource = nightMode ? R.color.price_volume_night : R.color.price_volume;

            int tVwPriceColor = ContextCompat.getColor(ctx, tVwPriceColorResource);
            // A price above the saved one uses price_gained and one below uses price_loss; these
            // two have no night variant, so the theme only matters when the price is unchanged or
            // has no saved value.
            if(priceCompare > 0) {
                tVwPriceColorResource = R.color.price_gained;
                tVwPriceColor = ContextCompat.getColor(ctx, tVwPriceColorResource);
            }
            else if(priceCompare < 0) {
                tVwPriceColorResource = R.color.price_loss;
                tVwPriceColor = ContextCompat.getColor(ctx, tVwPriceColorResource);
            }
            lastTradedView.setTextColor(tVwPriceColor);

            int tVwCodeColor = ContextCompat.getColor(ctx, tVwCodeColorResource);
            int tVwCodeSuffixColor = ContextCompat.getColor(ctx, tVwCodeSuffixColorResource);
            int tVwCompanyColor = ContextCompat.getColor(ctx, tVwCompanyColorResource);
            int tVwVolumeColor = ContextCompat.getColor(ctx, tVwVolumeColorResource);

            codeView.setTextColor(tVwCodeColor);
            suffixView.setTextColor(tVwCodeSuffixColor);
            companyView.setTextColor(tVwCompanyColor);
            volumeView.setTextColor(tVwVolumeColor);
            // The percent change reuses the company-name colour, not the colour given to the
            // change value above.
            changedPercentView.setTextColor(tVwCompanyColor);
        }

        @Override
        public void onClick(View v) {
            // The app-wide data store's quote is reset before the launch, so the detail screen
            // starts from an empty Quote rather than one left by an earlier visit.
            MyApplication.getDataStore().quote = new Quote();

            Intent intent = new Intent(v.getContext(), QuoteDetailActivity.class);
            // Both the "code" and the "number" extras carry the same symbol.
            intent.putExtra("code", quote.symbol);
            intent.putExtra("number", quote.symbol);
            intent.putExtra("where", "p");
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Returns the sign of the new price against the saved one, compared as numbers. It returns 0
     * when nothing is saved for the key, so a quote seen for the first time gets the default colour.
     */
    private static int comparePrices(String key, String price) {
        int result = 0;
        String savedPrice = previousPrices.get(key);
        if(savedPrice != null) {
            // Both strings go through StockUtils.parseChange before comparing; if they parse to
            // 1.25 (new) and 1.20 (saved) the result is 1 and the price is coloured as gained,
            // while equal values give 0.
            result = Double.compare(StockUtils.parseChange(price), StockUtils.parseChange(savedPrice));
        }
        return result;
    }

    /**
     * Each current quote's lastPrice overwrites the entry for its symbol; symbols absent from the
     * current list keep their older saved price.
     */
    private void savePrices() {
        for(Quote q: quotes) {
            previousPrices.put(q.symbol, q.lastPrice);
        }
    }

    /**
     * After this, every rebound row compares as 0 and gets the default price colour, until a later
     * setQuotes saves prices again.
     */
    public void clearPrices() {
        previousPrices = new HashMap<>();
        notifyDataSetChanged();
    }

    public void setQuotes(List<Quote> quotes) {
        // Must run before the list is replaced, so the map holds the prices of the rows being
        // replaced, which the incoming rows are then compared against.
        savePrices();
        this.quotes = quotes;
        notifyDataSetChanged();
    }

}
