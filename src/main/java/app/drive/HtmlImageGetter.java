/*
 * Gives Html.fromHtml an empty placeholder drawable for each image and fills it in after a
 * background download. getDrawable returns a LevelListDrawable at once and starts an AsyncTask on
 * the thread pool that opens the image URL and decodes it. Back on the main thread, the task adds
 * the bitmap as level 1, sizes the drawable to the bitmap and sets the view's text again.
 */
package app.drive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the images of an HTML text in the background; each shows once loaded, then the text
 * view is redrawn.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final TextView view;
    private final Context context;

    public HtmlImageGetter(TextView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... v) {
                try (InputStream in = new URL(source).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a network error, gives null, and the
                    // placeholder then stays empty with zero bounds.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) return;
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.setLevel(1);
                // Setting the same text again makes the TextView lay itself out anew using the
                // placeholder's new bounds.
                view.setText(view.getText());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return drawable;
    }
}
