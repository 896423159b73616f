/*
 * Backs a ListView of watchlist entries, each stored as a string holding an id and a name
 * separated by a pipe. Rows reuse their views through a holder kept in the view's tag, and the
 * delete button finds its row through a position tag refreshed on every getView. A delete removes
 * the entry from WatchlistStore and from the list, then raises app-wide refresh flags. The entry
 * with id 1 has its delete button disabled.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import model.WatchlistStore;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;

import java.util.List;

public class WatchlistAdapter extends BaseAdapter {

    private static final String TAG = WatchlistAdapter.class.getName();

    Activity activity;
    private List<String> items;
    private LayoutInflater inflater;

    public WatchlistAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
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
        // Ids are positions, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WatchlistHolder holder;
        String item = items.get(position);
        // Splits on a literal pipe: "3|Banks" gives id "3" and name "Banks"; the first part must
        // parse as an integer and a second part must exist.
        String[] parts = item.split("\\|", -1);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.watchlist_item, null);
            holder = new WatchlistHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.watchlist_item_name);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.watchlist_item_btn_delete);
            // Attached only when a view is first inflated; it reads the position from the button
            // tag at click time, so it follows whichever row the recycled view now shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int pos = (Integer) v.getTag();
                    String item = items.get(pos);
                    final String[] parts = item.split("\\|", -1);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Remove Record");
                    builder.setMessage("Confirm remove this record?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The store is deleted from by the parsed id, while the list entry is
                            // removed by the position captured at click time.
                            WatchlistStore.delete(Integer.valueOf(parts[0]));
                            items.remove(pos);
                            notifyDataSetChanged();
                            // A chained assignment sets both flags to true.
                            MyApplication.refreshNeeded = MyApplication.portfolioListChanged = true;
                            Toast.makeText(activity, "Record deleted", Toast.LENGTH_LONG).show();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            });
            convertView.setTag(holder);
        }
        else {
            holder = (WatchlistHolder) convertView.getTag();
        }
        // Refreshed on every call, because a recycled view still carries the tag of the row it
        // showed before.
        holder.deleteButton.setTag(position);
        holder.nameView.setText(parts[1]);
        // Enabled state and icon are reset before the id check, because a recycled view may still
        // be disabled from an id-1 row.
        holder.deleteButton.setEnabled(true);
        holder.deleteButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_delete));
        if(Integer.valueOf(parts[0]) == 1) {
            holder.deleteButton.setEnabled(false);
            holder.deleteButton.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_menu_close_clear_cancel));
        }
        return convertView;
    }

    static class WatchlistHolder {
        TextView nameView;
        ImageButton deleteButton;
    }
}
