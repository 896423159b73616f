/*
 * Lists a stock's historic price entries, each itself a Quote, as rows that can't be clicked,
 * showing date, open/close text, day range and volume. The historicPrices list is read through the
 * stock held in the adapter, so setStock swaps the whole source and redraws. A null history counts
 * as no rows, and rows reuse child views through a holder kept in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.sei.R;

import model.Quote;

public class HistoricPriceAdapter extends BaseAdapter {

    Context context;
    Quote stock;

    private LayoutInflater inflater;

    public HistoricPriceAdapter(Context context, Quote stock) {
        this.context = context;
        this.stock = stock;

        inflater = LayoutInflater.from(context);
    }

    public void setStock(Quote stock) {
        this.stock = stock;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null history gives zero rows, but the stock itself must not be null.
        return stock.historicPrices != null ? stock.historicPrices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return stock.historicPrices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoricPriceViewHolder viewHolder;
        // Each history entry is a Quote carrying that day's fields.
        Quote item = stock.historicPrices.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.historic_price_item, null);
            viewHolder = new HistoricPriceViewHolder();

            viewHolder.date = convertView.findViewById(R.id.hist_text_date);
            viewHolder.openClose = convertView.findViewById(R.id.hist_text_open_close);
            viewHolder.range = convertView.findViewById(R.id.hist_text_range);
            viewHolder.volume = convertView.findViewById(R.id.hist_text_volume);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoricPriceViewHolder) convertView.getTag();
        }

        viewHolder.date.setText(item.date);
        viewHolder.openClose.setText(item.openClose);
        // Builds the range as "(low - high)"; e.g. dayLow "12.10" and dayHigh "12.85" give "(12.10
        // - 12.85)".
        viewHolder.range.setText("(" + item.dayLow + " - " + item.dayHigh + ")");
        viewHolder.volume.setText(item.volume);

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Applies the same null rule as getCount, so the list view can show its empty view.
        return stock.historicPrices == null || stock.historicPrices.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable click action on Historic Price List
        return false;
    }

    static class HistoricPriceViewHolder {
        TextView date;
        TextView openClose;
        TextView range;
        TextView volume;
    }
}
