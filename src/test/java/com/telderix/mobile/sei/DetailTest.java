/*
 * Robolectric tests of the chart and notes screens for one stock. Each test builds its activity
 * from an explicit intent, then idles the main looper so posted work and fragment transactions
 * finish before asserting. The chart test checks the URL loaded into the WebView as the period
 * extra, the settings dialog and the toolbar range spinner change it. It also checks the settings
 * string saved for a range in the "chart" preferences. The notes test adds, refuses, edits and
 * deletes notes through the "note_item" dialog and the RecyclerView, including an edit left open
 * while the activity is recreated.
 */
package com.telderix.mobile.sei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The one-stock screens: technical chart and notes. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Runs every task queued on the main looper. Dialogs shown through the fragment manager, and
     * clicks that post work, only take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Extras come as key, value pairs, so extras[0] is a key and extras[1] its value; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.telderix.mobile.sei", screen.getName());
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /**
     * Idles first so a just-committed dialog fragment is attached; otherwise findFragmentByTag
     * returns null and getView throws NullPointerException.
     */
    private static View dialogView(FragmentActivity activity, String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void chartRangeAndSettingsMakeTheWebViewUrl() {
        // "period" is an int extra, so it is put separately, since the helper only adds String
        // extras.
        Intent intent = intent(ChartActivity.class, "stock", "TCS.NS", "code", "TCS.NS").putExtra("period", 5);
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        idle();
        // The expected URLs are built from entries of this array, so they follow the resource
        // rather than a fixed host; period 5 is expected to pick index 8.
        String[] codes = activity.getResources().getStringArray(R.array.chart_dropdown_code);
        WebView webView = activity.findViewById(R.id.chart_webView);
        // 5Y opens at the 5-year range, with the default settings and no trailing comma in p=
        assertEquals(codes[8] + "TCS.NS&q=l&l=off&p=b&a=m26-12-9,r14,ss", shadowOf(webView).getLastLoadedUrl());
        // Reports the page as fully loaded, after which CompanyTest.noItemShows checks that no
        // toolbar menu item is showing.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        CompanyTest.noItemShows(((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu());

        activity.findViewById(R.id.chart_btn_setting).performClick();
        // dialogView idles, so the "SETTING" fragment shown by the click exists before its view is
        // read.
        View dialog = dialogView(activity, "SETTING");
        ((Spinner) dialog.findViewById(R.id.chart_setting_chart_type)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.chart_setting_chart_ma)).setSelection(2);
        ((ToggleButton) dialog.findViewById(R.id.chart_setting_toggle_bollinger_band)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.chart_setting_check_mfi)).setChecked(true);
        // Per the next assertion, chart type 2 turns q=l into q=c. With moving average 2 and the
        // Bollinger toggle off, p=b becomes p=m10, and checking MFI adds f14 to the a= list.
        dialog.findViewById(R.id.chart_setting_btn_generate).performClick();
        idle();
        assertEquals(codes[8] + "TCS.NS&q=c&l=off&p=m10&a=m26-12-9,f14,r14,ss", shadowOf(webView).getLastLoadedUrl());
        // Generating also dismisses the dialog, so its fragment is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SETTING"));

        // the settings belong to their range: another range keeps the defaults, and back again
        Spinner range = activity.findViewById(R.id.toolbar_spinner);
        // Switching range reloads the chart; index 5 has no saved settings, so the default q=l,
        // p=b and a= values come back.
        range.setSelection(5);
        idle();
        assertEquals(codes[5] + "TCS.NS&q=l&l=off&p=b&a=m26-12-9,r14,ss", shadowOf(webView).getLastLoadedUrl());
        // Returning to index 8 restores the settings generated above, which shows they are kept
        // per range index.
        range.setSelection(8);
        idle();
        assertEquals(codes[8] + "TCS.NS&q=c&l=off&p=m10&a=m26-12-9,f14,r14,ss", shadowOf(webView).getLastLoadedUrl());
        // The settings persist as a pipe-separated string under the key "CHART" plus the range
        // index.
        assertEquals("2|0|2|0|0|0|0|0|1|1|0|0|1|0|1|0|0", activity.getSharedPreferences("chart",
                Context.MODE_PRIVATE).getString("CHART8", null));
    }

    /**
     * Fills the open "note_item" dialog and presses OK; the idle lets the saved note reach the
     * list.
     */
    private static void noteDialog(NoteActivity activity, String text) {
        View dialog = dialogView(activity, "note_item");
        ((EditText) dialog.findViewById(R.id.note_dialog_content)).setText(text);
        dialog.findViewById(R.id.note_dialog_ok).performClick();
        idle();
    }

    /**
     * The list is measured and laid out at 1080x1920 before asking for a view holder, because
     * findViewHolderForAdapterPosition finds nothing until rows have been laid out.
     */
    private static RecyclerView.ViewHolder firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void notesAreAddedEditedAndDeletedAndAnEmptyNoteIsNotAdded() {
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class,
                intent(NoteActivity.class, "stock", "TCS.NS", "name", "Tata Consultancy")).setup();
        NoteActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.note_list);
        // no notes yet: the add dialog opens by itself; an empty note is refused
        noteDialog(activity, "");
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.note_list_fab_add).performClick();
        noteDialog(activity, "Results on Friday");
        assertEquals(1, list.getAdapter().getItemCount());
        TextView content = firstRow(list).itemView.findViewById(R.id.note_item_content);
        assertEquals("Results on Friday", content.getText().toString());

        // Tapping the note text opens the same dialog prefilled. Saving replaces that note instead
        // of adding one, so the count stays 1.
        content.performClick();
        View dialog = dialogView(activity, "note_item");
        assertEquals("Results on Friday", ((EditText) dialog.findViewById(R.id.note_dialog_content)).getText().toString());
        noteDialog(activity, "Results moved to Monday");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Results moved to Monday", ((TextView) firstRow(list).itemView.findViewById(R.id.note_item_content)).getText().toString());

        // an edit dialog left open while the screen is recreated (a rotation) still edits that note
        firstRow(list).itemView.findViewById(R.id.note_item_content).performClick();
        idle();
        activity = controller.recreate().get();
        list = activity.findViewById(R.id.note_list);
        noteDialog(activity, "Results on Tuesday");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Results on Tuesday", ((TextView) firstRow(list).itemView.findViewById(R.id.note_item_content)).getText().toString());

        firstRow(list).itemView.findViewById(R.id.note_item_btn_delete).performClick();
        // Deleting asks for confirmation, and the row is only removed once the positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
