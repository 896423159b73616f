/*
 * Lists financial ratios as label and value rows that can't be clicked. A section heading is shown
 * only above rows whose title is non-empty. A null list is treated as empty by both getCount and
 * isEmpty. setItems replaces the list and redraws, and rows reuse their child views through a
 * holder stored in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.sei.R;

import java.util.List;

import model.FinancialRatio;

public class FinStatAdapter extends BaseAdapter {

    Context context;
    List<FinancialRatio> items;

    private LayoutInflater inflater;

    public FinStatAdapter(Context context, List<FinancialRatio> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<FinancialRatio> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so an adapter built before its data arrives shows
        // nothing.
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
        FinStatViewHolder viewHolder;
        FinancialRatio ratio = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fin_stat_item, null);
            viewHolder = new FinStatViewHolder();

            viewHolder.section = convertView.findViewById(R.id.fin_stat_section);
            viewHolder.element = convertView.findViewById(R.id.fin_stat_element);
            viewHolder.value = convertView.findViewById(R.id.fin_stat_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FinStatViewHolder) convertView.getTag();
        }

        // The heading is hidden first and shown again only for a non-empty title, so a recycled
        // row never keeps an earlier heading; e.g. titles "Valuation", null and "" give a heading
        // on the first row only.
        viewHolder.section.setVisibility(View.GONE);
        String section = ratio.title;
        if (section != null && !section.isEmpty()) {
            viewHolder.section.setText(ratio.title);
            viewHolder.section.setVisibility(View.VISIBLE);
        }

        viewHolder.element.setText(ratio.label);
        viewHolder.value.setText(ratio.value);

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Applies the same null rule as getCount, so the list view can switch to its empty view.
        return items == null || items.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable click action on Financial Statement List
        return false;
    }

    static class FinStatViewHolder {
        TextView section;
        TextView element;
        TextView value;
    }
}
