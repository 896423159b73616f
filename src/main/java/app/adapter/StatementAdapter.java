/*
 * Binds FinancialRatio rows to statement_item views, reusing recycled views through a holder
 * stored as the view's tag. getView splits each item's value on '|' into four cells, fills any
 * missing cell with empty text, and decides from those cells whether the row is a heading.
 * setItems swaps the list and tells the list view to redraw, while getCount reports zero as long
 * as the list is null.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.sei.R;

import java.util.List;

import model.FinancialRatio;

/**
 * Rows of a financial statement: a line item (title) with its values for four periods, held in
 * value as "v1|v2|v3|v4|". A row without any value is a heading. Rows are not clickable.
 */
public class StatementAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes made to it elsewhere show only after setItems or
     * notifyDataSetChanged.
     */
    List<FinancialRatio> items;

    private LayoutInflater inflater;

    public StatementAdapter(Context context, List<FinancialRatio> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<FinancialRatio> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for one; getItem and getView
        // themselves assume the list is not null.
        return items != null ? items.size() : 0;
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
        StatementViewHolder viewHolder;
        FinancialRatio item = items.get(position);

        if (convertView == null) {
            // Inflated without a parent, so the layout params of the XML root are not applied.
            convertView = inflater.inflate(R.layout.statement_item, null);
            viewHolder = new StatementViewHolder();
            viewHolder.title = convertView.findViewById(R.id.statement_text_title);
            viewHolder.valueRow = convertView.findViewById(R.id.statement_values);
            viewHolder.values = new TextView[] {
                    convertView.findViewById(R.id.statement_text_value1),
                    convertView.findViewById(R.id.statement_text_value2),
                    convertView.findViewById(R.id.statement_text_value3),
                    convertView.findViewById(R.id.statement_text_value4) };
            // Keeping the holder as the tag lets a recycled view skip the six findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StatementViewHolder) convertView.getTag();
        }

        // split drops trailing empty strings, so "a|b|c|d|" gives four parts and "||||" gives
        // none. Missing cells become "", and a null value would throw here.
        String[] parts = item.value.split("\\|");
        boolean heading = true;
        for (int i = 0; i < viewHolder.values.length; i++) {
            String value = i < parts.length ? parts[i] : "";
            viewHolder.values[i].setText(value);
            // heading stays true only when all four cells are empty; "|5|" splits to ["", "5"],
            // and the second cell makes it false.
            heading &= value.isEmpty();
        }
        // Headings and the first row (the period end dates) are bold; a heading has no values row.
        viewHolder.title.setText(item.title);
        viewHolder.title.setTypeface(null, heading || position == 0 ? Typeface.BOLD : Typeface.NORMAL);
        // Text, typeface and visibility are all set on every bind, so a recycled view never keeps
        // another row's state.
        viewHolder.valueRow.setVisibility(heading ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes no row selectable or clickable.
        return false;
    }

    static class StatementViewHolder {
        TextView title;
        View valueRow;
        TextView[] values;
    }
}
