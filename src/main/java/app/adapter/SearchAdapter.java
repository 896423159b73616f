/*
 * Shows search results as search_item rows with a symbol, a company name and an add button that
 * saves the quote into the portfolio store. The button's listener is attached once per inflated
 * row. It learns its row from a position tag that getView rewrites on every bind. After saving, it
 * sets MyApplication.refreshNeeded and shows a toast; setShowAddButton controls whether later
 * binds show the button.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;

import java.util.List;

import db.PortfolioStore;
import model.Quote;

public class SearchAdapter extends BaseAdapter {
    Activity activity;
    private static final String TAG = SearchAdapter.class.getName();
    private List<Quote> stocks;
    private LayoutInflater inflater;
    private boolean showAddButton = true;

    public SearchAdapter(Activity context, List<Quote> stocks) {
        this.activity = context;
        this.stocks = stocks;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Declared with a Quote return type so callers need no cast.
     */
    @Override
    public Quote getItem(int position) {
        return stocks.get(position);
    }

    public void setStocks(List<Quote> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    /**
     * Triggers no refresh; the setting applies as rows are next bound.
     */
    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        Quote stock = stocks.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, null);
            viewHolder = new SearchViewHolder();
            viewHolder.stockCode = (TextView) convertView.findViewById(R.id.search_text_stock_code);
            viewHolder.companyName = (TextView) convertView.findViewById(R.id.search_text_company_name);
            viewHolder.addButton = (ImageButton) convertView.findViewById(R.id.search_btn_add);
            // Created only for a new row; because the row may later show another position, the
            // handler reads the position from the tag at click time instead of capturing it.
            viewHolder.addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's tag holds the list position of its row
                        int position = (int) v.getTag();
                        Quote stock = stocks.get(position);
                        // A store is opened for each click and closed right after the add.
                        PortfolioStore store = new PortfolioStore(MyApplication.getAppContext());
                        store.open();
                        store.addStock(stock.symbol, stock.name);
                        store.close();
                        MyApplication.refreshNeeded = true;
                        Toast.makeText(activity, stock.symbol + " added to portfolio", Toast.LENGTH_SHORT).show();
                    }
                }
            );
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }

        viewHolder.stockCode.setText(stock.symbol);
        viewHolder.companyName.setText(stock.name);
        // Rewritten on every bind so a recycled row's button points at the row's current position.
        viewHolder.addButton.setTag(position);

        // Reset to visible first, because a recycled row may have been hidden under an earlier
        // setting.
        viewHolder.addButton.setVisibility(View.VISIBLE);
        if (!showAddButton)
            viewHolder.addButton.setVisibility(View.GONE);

        return convertView;
    }

    static class SearchViewHolder {
        TextView stockCode;
        TextView companyName;
        ImageButton addButton;
    }

}
