/*
 * Lists a quote's officers in officer_item rows, showing each officer's name and position, with no
 * row clickable. The list comes from Quote.officers at construction and again through setStock,
 * which also rebinds the list. Rows are recycled through a view holder kept in the tag.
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

import model.Officer;
import model.Quote;

public class OfficerAdapter extends BaseAdapter {
    Context context;
    List<Officer> officers;
    private LayoutInflater inflater;

    public OfficerAdapter(Context context, Quote stock) {
        this.context = context;
        // Holds the quote's own list, not a copy; stock.officers must be non-null or getCount will
        // throw.
        this.officers = stock.officers;
        this.inflater = LayoutInflater.from(context);
    }

    public void setStock(Quote stock) {
        this.officers = stock.officers;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // Returns the current officer list's size, so the row count follows the most recent quote
        // given to the constructor or setStock.
        return officers.size();
    }

    @Override
    public Object getItem(int position) {
        return officers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfficerViewHolder viewHolder;
        Officer officer = officers.get(position);

        // New rows are inflated and looked up once; recycled rows return their holder from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.officer_item, null);
            viewHolder = new OfficerViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.officer_name);
            viewHolder.age = (TextView) convertView.findViewById(R.id.officer_age);
            viewHolder.position = (TextView) convertView.findViewById(R.id.officer_position);
            viewHolder.biography = (TextView) convertView.findViewById(R.id.officer_biography);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OfficerViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled row still shows the previous officer's name and
        // position.
        viewHolder.name.setText(officer.name);
        viewHolder.position.setText(officer.position);

        return convertView;
    }

    static class OfficerViewHolder {
        TextView name;
        TextView age;
        TextView position;
        TextView biography;
    }

}
