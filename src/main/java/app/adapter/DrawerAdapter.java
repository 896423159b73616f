/*
 * Supplies plain string titles to a drawer list, one row per string, reusing rows through a holder
 * kept in the view's tag. Unlike the other list adapters shown here, it leaves isEnabled at the
 * BaseAdapter default, so its rows can be clicked.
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

public class DrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> items;

    public DrawerAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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
        DrawerViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new DrawerViewHolder();
            // Inflates against the parent without attaching, so the item layout's parameters are
            // resolved for the list it will sit in.
            convertView = inflater.inflate(R.layout.item_drawer, parent, false);
            viewHolder.title = convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DrawerViewHolder) convertView.getTag();
        }

        // The title is set on every bind, so a recycled row always shows the string for its
        // current position.
        viewHolder.title.setText(items.get(position));

        return convertView;
    }

    private static class DrawerViewHolder {
        TextView title;
    }
}
