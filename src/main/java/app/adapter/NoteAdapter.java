/*
 * Feeds notes into a RecyclerView as note_item cards showing a formatted date and the note text.
 * Each view holder remembers the Note it last bound. Both its text and its delete button forward
 * clicks, together with the clicked view, to a single NoteClickListener, which tells the two apart
 * by that view. setNotes replaces the whole list and redraws every card.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telderix.mobile.sei.NoteActivity;
import com.telderix.mobile.sei.R;

import java.util.ArrayList;
import java.util.List;

import app.drive.StockUtils;
import model.Note;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    NoteActivity activity;
    /**
     * The empty list is replaced by the constructor argument, so getItemCount uses whatever list
     * the caller passed.
     */
    List<Note> notes = new ArrayList<>();
    private NoteClickListener clickListener;

    /**
     * Receives the clicked view, either the content text or the delete button, and the note bound
     * to that holder.
     */
    public interface NoteClickListener {
        void onNoteClick(View view, Note note);
    }

    public NoteAdapter(List<Note> notes, NoteActivity activity) {
        this.activity = activity;
        this.notes = notes;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_item, viewGroup, false);
        return new NoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder viewHolder, int position) {
        viewHolder.date.setText(StockUtils.dateFormat.format(notes.get(position).date));
        viewHolder.content.setText(notes.get(position).content);
        // Storing the bound note lets the click handlers, created once per holder, report the note
        // shown now even after the holder is recycled for another position.
        viewHolder.note = notes.get(position);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public void setNotes(List<Note> noteList) {
        this.notes = noteList;
        // notifyDataSetChanged rebinds every item with no per-item change animations.
        notifyDataSetChanged();
    }

    public void setClickListener(NoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        protected TextView date;
        protected TextView content;
        protected CardView card;
        protected Note note;
        protected ImageButton deleteButton;

        NoteViewHolder(View v) {
            super(v);
            card = (CardView)  v.findViewById(R.id.note_item);
            date = (TextView) v.findViewById(R.id.note_item_date);
            content = (TextView) v.findViewById(R.id.note_item_content);
            deleteButton = (ImageButton) v.findViewById(R.id.note_item_btn_delete);

            // The listener is checked at click time, so one set after holders exist still gets
            // clicks; while none is set, clicks are ignored.
            content.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != clickListener) clickListener.onNoteClick(view, note);
                    }
                }
            );

            // Same callback as the content click; the listener sees the button as the view
            // argument.
            deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != clickListener) clickListener.onNoteClick(view, note);
                    }
                }
            );
        }
    }
}
