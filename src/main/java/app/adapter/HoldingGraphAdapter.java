/*
 * Shows the legend rows of a holdings chart, each row a pipe-delimited string that getView splits
 * into a palette index, a stock code, an amount and a percentage. The index picks a color string
 * from ChartPalette.colors to fill a swatch, the other fields are shown as given, and no row is
 * clickable. Rows are recycled through a view holder kept in the tag.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.sei.R;

import java.util.List;

import app.drive.ChartPalette;

public class HoldingGraphAdapter extends BaseAdapter {
    private static final String TAG = HoldingGraphAdapter.class.getName();
    Activity activity;
    private List<String> items;
    private LayoutInflater inflater;

    public HoldingGraphAdapter(Activity context, List<String> items) {
        this.activity = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldingGraphViewHolder viewHolder;
        // Item format: colorIndex|stockCode|amount|percentage
        String[] item = items.get(position).split("\\|", -1);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.holding_graph_item, null);
            viewHolder = new HoldingGraphViewHolder();
            viewHolder.colorView = (TextView) convertView.findViewById(R.id.holding_graph_item_color);
            viewHolder.stockCode = (TextView) convertView.findViewById(R.id.holding_graph_item_stock_code);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.holding_graph_item_amount);
            viewHolder.percentage = (TextView) convertView.findViewById(R.id.holding_graph_item_percentage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HoldingGraphViewHolder) convertView.getTag();
        }

        // A non-numeric first field, or an index outside the palette, throws here, and this method
        // catches nothing. Example: "2|ABC|1,000|25.0" paints the swatch with
        // ChartPalette.colors[2] and shows "25.0%".
        int colorIndex = Integer.parseInt(item[0]);
        viewHolder.colorView.setBackgroundColor(Color.parseColor(ChartPalette.colors[colorIndex]));
        viewHolder.stockCode.setText(item[1]);
        viewHolder.amount.setText(item[2]);
        viewHolder.percentage.setText(item[3] + "%");

        return convertView;
    }

    static class HoldingGraphViewHolder {
        TextView colorView;
        TextView stockCode;
        TextView amount;
        TextView percentage;
    }
}
