/*
 * Keeps per-stock text notes in one SQLite table. open must be called before any other method,
 * because db stays null until then. getNotes reads one stock's rows newest first, addNote stamps
 * each note with the current time, and updateNote and deleteNote find rows by id.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Note;

/**
 * The notes kept on each stock, in SQLite; newest first.
 */
public class NoteStore extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public NoteStore(Context context) {
        // Schema version 1. onUpgrade does nothing, so a version bump would leave the table
        // unchanged.
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, stock TEXT, content TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public List<Note> getNotes(String stockCode) {
        List<Note> notes = new ArrayList<>();
        // A null column list returns every column in CREATE order (id, stock, content, date),
        // which the index reads below depend on. Notes with the same date are ordered by id,
        // newest first.
        Cursor c = db.query("notes", null, "stock = ?", new String[]{stockCode}, null, null, "date DESC, id DESC");
        while (c.moveToNext()) {
            Note note = new Note();
            note.id = c.getLong(0);
            note.stock = c.getString(1);
            note.content = c.getString(2);
            note.date = new Date(c.getLong(3));
            notes.add(note);
        }
        c.close();
        return notes;
    }

    public void addNote(String stockCode, String content) {
        ContentValues v = new ContentValues();
        v.put("stock", stockCode);
        v.put("content", content);
        v.put("date", System.currentTimeMillis());
        db.insert("notes", null, v);
    }

    public void updateNote(long id, String content) {
        ContentValues v = new ContentValues();
        v.put("content", content);
        // Only the content changes; the note keeps its original date.
        db.update("notes", v, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteNote(long id) {
        db.delete("notes", "id = ?", new String[]{String.valueOf(id)});
    }
}
