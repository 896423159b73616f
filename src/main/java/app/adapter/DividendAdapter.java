/*
 * Shows a quote's dividend records as rows that can't be clicked, reading the records list
 * directly off the Quote given at construction or through setQuote. Each row fills type, amount,
 * currency, ex-date and pay date. It hides both the annual value and its label when that string is
 * empty. Child views are cached in a holder stored on each recycled row view.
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

import model.DividendRecord;
import model.Quote;

public class DividendAdapter extends BaseAdapter {

    Context context;
    List<DividendRecord> dividends;

    private LayoutInflater inflater;

    public DividendAdapter(Context context, Quote stock) {
        this.context = context;
        // Keeps the quote's own list reference rather than a copy; getCount dereferences it, so
        // the quote's dividends must not be null.
        dividends = stock.dividends;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Points the adapter at another quote's dividends and redraws the visible rows.
     */
    public void setQuote(Quote stock) {
        dividends = stock.dividends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dividends.size();
    }

    @Override
    public Object getItem(int position) {
        return dividends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DividendViewHolder viewHolder;
        DividendRecord item = dividends.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dividend_item, null);
            viewHolder = new DividendViewHolder();

            viewHolder.type = convertView.findViewById(R.id.dividend_text_type);
            viewHolder.amount = convertView.findViewById(R.id.dividend_text_amount);
            viewHolder.currency = convertView.findViewById(R.id.dividend_text_currency);
            viewHolder.exDate = convertView.findViewById(R.id.dividend_text_exdate);
            viewHolder.payDate = convertView.findViewById(R.id.dividend_text_pddate);
            viewHolder.annual = convertView.findViewById(R.id.dividend_text_annual);
            viewHolder.annualLabel = convertView.findViewById(R.id.dividend_text_label2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DividendViewHolder) convertView.getTag();
        }

        // The type is upper-cased for display, e.g. "cash" shows as "CASH".
        viewHolder.type.setText(item.type.toUpperCase());
        viewHolder.amount.setText(item.amount);
        viewHolder.currency.setText(item.currency);
        viewHolder.exDate.setText(item.exDate);
        viewHolder.payDate.setText(item.payDate);

        // Both branches set visibility explicitly because a recycled row may still carry the
        // previous row's state; an empty annual string hides both the value and its label.
        if (item.annual.isEmpty()) {
            viewHolder.annual.setVisibility(View.GONE);
            viewHolder.annualLabel.setVisibility(View.GONE);
        } else {
            viewHolder.annual.setVisibility(View.VISIBLE);
            viewHolder.annualLabel.setVisibility(View.VISIBLE);
            viewHolder.annual.setText(item.annual);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable click action on Dividend List
        return false;
    }

    static class DividendViewHolder {
        TextView type;
        TextView amount;
        TextView currency;
        TextView exDate;
        TextView payDate;
        TextView annual;
        TextView annualLabel;
    }
}
