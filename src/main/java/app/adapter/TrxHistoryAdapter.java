/*
 * Lists stored holding records in a RecyclerView and lets the user edit or delete them. The
 * adapter keeps the record list and a Context taken from the parent each time a holder is created,
 * and the inner holder reads both to bind rows and to run deletions. Binding switches between a
 * trade panel and a dividend panel by record type, and shows gain or loss only for sells. Tapping
 * a row opens the edit screen with the record id. The delete button asks for confirmation, removes
 * the record from the database and the list, then makes the owning TrxHistoryActivity reload.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import db.TrxDatabase;
import app.drive.StockUtils;
import model.HoldingRecord;

import com.telderix.mobile.sei.AddTrxActivity;
import com.telderix.mobile.sei.MyApplication;
import com.telderix.mobile.sei.R;
import com.telderix.mobile.sei.TrxHistoryActivity;

import java.util.List;
import java.util.Locale;

public class TrxHistoryAdapter extends RecyclerView.Adapter<TrxHistoryAdapter.TrxViewHolder> {

    /**
     * Held by reference, so addRecord and deletions change the caller's list too.
     */
    private List<HoldingRecord> records;
    /**
     * Set in onCreateViewHolder, so it is null until the first holder is created. Binding and the
     * delete dialog use it, and deletion casts it to TrxHistoryActivity, so this list must be
     * shown inside that activity.
     */
    private Context context;

    public TrxHistoryAdapter(List<HoldingRecord> records) {
        this.records = records;
    }

    /**
     * Index must lie between 0 and the list size; only the inserted row is notified.
     */
    public void addRecord(HoldingRecord record, int index) {
        records.add(index, record);
        notifyItemInserted(index);
    }

    public HoldingRecord getRecord(int index) {
        return records.get(index);
    }

    @Override
    public TrxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.trx_item, parent, false);
        return new TrxViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TrxViewHolder holder, int index) {
        final HoldingRecord r = records.get(index);
        holder.bindRecord(r, context);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setRecords(List<HoldingRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Non-static so it can reach the adapter's records list and context when a row is deleted.
     */
    public class TrxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView dateView;
        private TextView codeView;
        private TextView quantityView;
        private TextView priceView;
        private TextView amountView;
        private TextView noteView;
        private TextView gainLossView;
        private TextView gainLossAmountView;
        private TextView dividendCodeView;
        private TextView dividendAmountView;
        private TextView dividendNoteView;

        private RelativeLayout tradePanel;
        private RelativeLayout dividendPanel;
        private ImageButton deleteButton;
        /**
         * Saved at bind time so that a row tap opens the record this holder currently shows.
         */
        private long recordId;

        public TrxViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            tradePanel = (RelativeLayout) itemView.findViewById(R.id.trx_hist_trx_panel);
            dividendPanel = (RelativeLayout) itemView.findViewById(R.id.trx_hist_dividend_panel);

            dateView = (TextView) itemView.findViewById(R.id.trx_hist_trx_date);
            codeView = (TextView) itemView.findViewById(R.id.trx_hist_trx_code);
            quantityView = (TextView) itemView.findViewById(R.id.trx_hist_trx_quantity);
            priceView = (TextView) itemView.findViewById(R.id.trx_hist_trx_price);
            amountView = (TextView) itemView.findViewById(R.id.trx_hist_trx_amount);
            noteView = (TextView) itemView.findViewById(R.id.trx_hist_trx_note);
            gainLossView = (TextView) itemView.findViewById(R.id.trx_hist_text_gainloss);
            gainLossAmountView = (TextView) itemView.findViewById(R.id.trx_hist_gainloss_amount);
            dividendCodeView = (TextView) itemView.findViewById(R.id.trx_hist_dividend_code);
            dividendAmountView = (TextView) itemView.findViewById(R.id.trx_hist_dividend_amount);
            dividendNoteView = (TextView) itemView.findViewById(R.id.trx_hist_dividend_note);

            deleteButton = (ImageButton) itemView.findViewById(R.id.trx_hist_btn_delete);
            // The same listener serves both the row and the delete button; onClick tells them
            // apart by view id.
            deleteButton.setOnClickListener(this);
        }

        /**
         * Opens a new database connection for each delete and closes it right after, so the holder
         * keeps no connection open.
         */
        private void deleteRecord(Long id) {
            TrxDatabase trxDb = new TrxDatabase(MyApplication.getAppContext());
            trxDb.open();
            trxDb.delete(id);
            trxDb.close();
        }

        public void bindRecord(HoldingRecord record, Context ctx) {
            recordId = record.id;
            // The code colour is reset to DarkGreen on every bind because holders are reused; only
            // sells switch it to DarkRed below.
            int codeColorResource = R.color.DarkGreen;
            codeView.setTextColor(ContextCompat.getColor(ctx, codeColorResource));
            // The type is matched ignoring case: "dividend" shows only the dividend panel, and any
            // other type shows the trade panel.
            if("dividend".equalsIgnoreCase(record.type)) {
                tradePanel.setVisibility(View.GONE);
                dividendPanel.setVisibility(View.VISIBLE);
                dividendCodeView.setText(record.type.toUpperCase(Locale.getDefault()));
                dividendAmountView.setText(StockUtils.amountFormat.format(record.amount));
                dividendNoteView.setText(record.note);
            } else {
                tradePanel.setVisibility(View.VISIBLE);
                dividendPanel.setVisibility(View.GONE);
                if("sell".equalsIgnoreCase(record.type)) {
                    gainLossView.setVisibility(View.VISIBLE);
                    gainLossAmountView.setVisibility(View.VISIBLE);

                    codeColorResource = R.color.DarkRed;
                    codeView.setTextColor(ContextCompat.getColor(ctx, codeColorResource));
                    // A gain of exactly zero is labelled "Gained".
                    gainLossView.setText(record.gainLoss >= 0 ? "Gained" : "Loss");
                    gainLossAmountView.setText(StockUtils.gainLossFormat.format(record.gainLoss));
                    // DarkGreen is set first and then overridden for a negative value, so a reused
                    // holder never keeps red from an earlier loss.
                    gainLossAmountView.setTextColor(ContextCompat.getColor(ctx, R.color.DarkGreen));
                    if(record.gainLoss < 0) {
                        gainLossAmountView.setTextColor(ContextCompat.getColor(ctx, R.color.DarkRed));
                    }
                } else {
                    // Non-sell trades hide both gain/loss views, so a holder reused from a sell
                    // row does not show its figures.
                    gainLossView.setVisibility(View.GONE);
                    gainLossAmountView.setVisibility(View.GONE);
                }
                codeView.setText(record.type.toUpperCase(Locale.getDefault()));
                quantityView.setText(StockUtils.quantityFormat.format(record.quantity));
                priceView.setText(StockUtils.priceFormat.format(record.price));
                amountView.setText(StockUtils.amountFormat.format(record.amount));
                noteView.setText(record.note);
            }
            // The same date goes through both the date and the time format, giving "<date> -
            // <time>".
            dateView.setText(StockUtils.dateFormat.format(record.date) + " - " + StockUtils.timeFormat.format(record.date));
        }

        @Override
        public void onClick(View v) {
            // Read at click time, not bind time, and captured for the dialog callback, where it
            // picks the in-memory entry to remove.
            final int pos = getAdapterPosition();
            if(v.getId() == R.id.trx_hist_btn_delete) {
                // Fetched before the dialog opens; its id is used for the database delete, while
                // pos removes the list entry.
                final HoldingRecord record = records.get(pos);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Remove Record");
                builder.setMessage("Confirm remove this transaction?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The database row is deleted first, then the in-memory entry. The
                                // activity then reloads its history, and holdingsChanged flags the
                                // change app-wide.
                                deleteRecord(record.id);
                                records.remove(pos);
                                notifyDataSetChanged();
                                ((TrxHistoryActivity) context).loadTrxHistory();
                                MyApplication.holdingsChanged = true;
                                Toast.makeText(v.getContext(), "Record deleted", Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } else {
                // Any click that is not on the delete button counts as a row click and opens the
                // edit screen for recordId.
                Intent intent = new Intent(v.getContext(), AddTrxActivity.class);
                intent.putExtra("id", recordId);
                v.getContext().startActivity(intent);
            }
        }
    }
}
