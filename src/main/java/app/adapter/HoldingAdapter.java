/*
 * Binds portfolio holdings into holding_item rows showing symbol, company name, quantity, last
 * price with its change, average price, market value, cost, dividends received and unrealized gain
 * or loss with its ratio. getView reuses rows through a view holder kept in the row's tag and
 * formats numbers with the shared formatters in StockUtils. The sign of unrealizedGainLoss sets
 * both that text's theme-dependent color and a side bar's fixed color. The sign of changeText sets
 * the last-traded background. setHoldings and advanceCycle each end in a rebind.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telderix.mobile.sei.R;

import java.text.DecimalFormat;
import java.util.List;

import app.drive.StockUtils;
import model.Holding;

public class HoldingAdapter extends BaseAdapter {
    Activity activity;
    private static final String TAG = HoldingAdapter.class.getName();
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.000");
    private List<Holding> holdings;
    private LayoutInflater inflater;
    /**
     * Stepped by advanceCycle through 0, 1, 2, 3 and back to 0.
     */
    private int cycleIndex = 0;

    public HoldingAdapter(Activity context, List<Holding> holdings) {
        this.activity = context;
        this.holdings = holdings;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns 0 for null, empty or unparsable text, so such values fall into the neutral branch of
     * any sign test; "1.5" gives 1.5 and "abc" gives 0.
     */
    private static double parseDoubleSafe(String v) {
        double d = 0;
        try {
            if (v != null) d = Double.parseDouble(v);
        } catch (Exception e) {
        }
        return d;
    }

    // Steps to the next cycle value, wrapping back to 0 after 3
    private int nextCycle(int i) {
        // The result comes from the field rather than from i: with cycleIndex at 3 the increment
        // makes it 4, 0 is returned, and advanceCycle writes that 0 back.
        i = ++cycleIndex;
        return i > 3 ? 0 : i;
    }

    public void setHoldings(List<Holding> holdings) {
        this.holdings = holdings;
        notifyDataSetChanged();
    }

    public void advanceCycle() {
        // The step happens before the notify, so visible rows rebind after the field has changed.
        cycleIndex = nextCycle(cycleIndex);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return holdings.size();
    }

    @Override
    public Object getItem(int position) {
        return holdings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldingViewHolder viewHolder;
        Holding stock = holdings.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.holding_item, null);
            viewHolder = new HoldingViewHolder();
            viewHolder.gainLossBar = convertView.findViewById(R.id.holding_item_gain_or_loss);
            viewHolder.stockCode = (TextView) convertView.findViewById(R.id.holding_item_stock_code);
            viewHolder.companyName = (TextView) convertView.findViewById(R.id.holding_item_company_name);
            viewHolder.quantity = (TextView) convertView.findViewById(R.id.holding_item_quantity);
            viewHolder.lastTraded = (TextView) convertView.findViewById(R.id.holding_item_last_traded);
            viewHolder.averagePrice = (TextView) convertView.findViewById(R.id.holding_item_average_price);
            viewHolder.marketValue = (TextView) convertView.findViewById(R.id.holding_item_market_value);
            viewHolder.cost = (TextView) convertView.findViewById(R.id.holding_item_cost);
            viewHolder.unrealizedGainLoss = (TextView) convertView.findViewById(R.id.holding_item_unrealized_gainloss);
            viewHolder.dividendReceived = (TextView) convertView.findViewById(R.id.holding_item_dividend_received);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HoldingViewHolder) convertView.getTag();
        }

        // Every text is set on each bind because a recycled row keeps the previous holding's
        // values.
        viewHolder.stockCode.setText(StockUtils.formatStockCode(stock.symbol));
        // The " - " prefix makes the company name read as a continuation of the stock code beside
        // it.
        viewHolder.companyName.setText(" - " + stock.companyName);
        viewHolder.quantity.setText(StockUtils.quantityFormat.format(stock.quantity));
        // Example: lastPriceText "12.50" and changeText "-0.30" display as "12.50(-0.30)".
        viewHolder.lastTraded.setText(stock.lastPriceText + "(" + stock.changeText + ")");
        viewHolder.averagePrice.setText(StockUtils.priceFormat.format(stock.averagePrice));
        viewHolder.marketValue.setText(StockUtils.amountFormat.format(stock.marketValue));
        viewHolder.cost.setText(StockUtils.amountFormat.format(stock.cost));
        viewHolder.dividendReceived.setText(StockUtils.amountFormat.format(stock.dividendReceived));

        // Only positive values get an explicit "+"; zero and negative values get no prefix added
        // here.
        viewHolder.unrealizedGainLoss.setText((stock.unrealizedGainLoss > 0?"+":"") +
                StockUtils.amountFormat.format(stock.unrealizedGainLoss) + "(" +
                StockUtils.percentFormat.format(stock.gainRatio) + ")");

        // Read on every bind, so the text color follows the current theme.
        boolean nightMode = StockUtils.isNightMode();
        int color;
        // The side bar uses the same fixed dark green, red or orange in both themes; only the text
        // color switches with night mode.
        if (stock.unrealizedGainLoss > 0) {
            color = ContextCompat.getColor(activity, nightMode ? R.color.price_changed_gained_night : R.color.price_changed_gained);
            viewHolder.gainLossBar.setBackgroundColor(ContextCompat.getColor(activity,
                    android.R.color.holo_green_dark));
        } else if(stock.unrealizedGainLoss < 0) {
            color = ContextCompat.getColor(activity, nightMode ? R.color.price_changed_loss_night : R.color.price_changed_loss);
            viewHolder.gainLossBar.setBackgroundColor(ContextCompat.getColor(activity,
                    android.R.color.holo_red_dark));
        } else {
            color = ContextCompat.getColor(activity, nightMode ? R.color.price_changed_default_night : R.color.price_changed_default);
            viewHolder.gainLossBar.setBackgroundColor(ContextCompat.getColor(activity,
                    android.R.color.holo_orange_dark));
        }
        viewHolder.unrealizedGainLoss.setTextColor(color);

        // changeText is a string, and its sign picks the background: above 0 green, below 0
        // red, 0 or unparsable tan.
        color = parseDoubleSafe(stock.changeText) > 0?
            Color.parseColor("#9BBD99"): parseDoubleSafe(stock.changeText) < 0?
            Color.parseColor("#CE7878"): Color.parseColor("#D7BA90");
        viewHolder.lastTraded.setBackgroundColor(color);

        return convertView;
    }

    static class HoldingViewHolder {
        View gainLossBar;
        TextView stockCode;
        TextView companyName;
        TextView quantity;
        TextView lastTraded;
        TextView averagePrice;
        TextView marketValue;
        TextView cost;
        TextView unrealizedGainLoss;
        TextView dividendReceived;
    }

}
