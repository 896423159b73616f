/*
 * Shows a technical chart for one stock in a WebView and lets the user edit per-chart display
 * settings in a dialog. onCreate reads the market code and period from the launching intent and
 * fills the toolbar spinner. Picking a spinner entry stores its position in the static chartIndex
 * and calls reloadChart, which builds the URL from the dropdown code, the market code and query
 * parameters derived from the "|"-separated settings string saved under "CHART"+chartIndex. The
 * nested ChartSettingFragment reads and writes that same preference key and calls reloadChart
 * after saving. The loading flag and the refresh menu item show a progress view until the WebView
 * reports 100.
 */
package com.telderix.mobile.sei;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.listener.DataCallback;

import model.ApiResult;

public class ChartActivity extends AppCompatActivity
        implements DataCallback {


    /**
     * Stays null until onCreateOptionsMenu runs, so setLoadingState does nothing before the menu
     * exists.
     */
    private Menu menu;
    /**
     * Refreshed on every setLoadingState call that has a menu. onProgressChanged hides whatever
     * item was last cached here, so it does nothing while this is still null.
     */
    private MenuItem refreshMenuItem = null;
    private Spinner dropdownSpinner = null;
    private WebView webView;
    private FirebaseAnalytics analytics;
    /**
     * URL prefixes from a resource array parallel to dropdownOptions. Both are indexed by spinner
     * position, and chartIndex selects the prefix.
     */
    private String[]    dropdownCodes;
    private String[]    dropdownOptions;
    private String      stockSymbol;
    private String      marketCode;
    /**
     * Holds the spinner position produced by periodToIndex, not the raw period from the intent.
     * onCreate overwrites the default of 3.
     */
    private Integer     period  = 3;
    private ImageView   chartImage;
    /**
     * True from reloadChart until progress reaches 100 or a bitmap arrives. onCreateOptionsMenu
     * checks it so a menu created mid-load still shows progress.
     */
    private boolean     loading = false;
    /**
     * Filled from resources in onCreate. buildQueryParams indexes these with settings fields 0 and
     * 1, so stored spinner positions must stay inside these arrays.
     */
    static String[]         typeCodes;
    static String[]         scaleCodes;
    /**
     * Shared by the MA and EMA spinners: position 0 means off, because buildQueryParams only
     * writes a period when the position is above 0. For example, position 3 gives "m20".
     */
    static String[]         maPeriods = { "0", "5", "10", "20", "50", "100", "200" };
    /**
     * Static, so the static nested ChartSettingFragment reads the same value and edits the
     * settings of the chart currently shown.
     */
    static int              chartIndex = 3;

    /**
     * Maps the period passed by the caller to a dropdown position.
     */
    private int periodToIndex(Integer apiPeriod) {
        // Periods 0 to 3 all select position 4, period 4 selects 5, period 5 selects 8, and null
        // or any other value selects 3. For example, period 2 opens the spinner at position 4.
        if (apiPeriod == null) return 3;
        switch (apiPeriod) {
            case 0: case 1: case 2: case 3: return 4;
            case 4: return 5;
            case 5: return 8;
            default: return 3;
        }
    }

    /**
     * Ignores position: reloadChart reads chartIndex instead, which the spinner listener sets
     * before calling this.
     */
    private void onChartSelected(int position) {

        this.reloadChart();
    }

    /**
     * Splitting with limit -1 keeps trailing empty fields, so the array has one entry per
     * separator plus one. A string with fewer than 17 fields throws when a missing index is read,
     * and non-numeric values in fields 0 to 3 throw a NumberFormatException. Flags count as on
     * only when they equal "1".
     */
    private String buildQueryParams(String settings) {
		/*
		 * There are 17 parameters that are separated by "|".
		 * [0] Chart Type
		 * [1] Chart Scale
		 * [2] MA 				- period
		 * [3] EMA				- period
		 * [4] Bollinger
		 * [5] Parabolic SAR
		 * [6] Splits
		 * [7] Volume 			- on/off
		 * [8] MACD
		 * [9] MFI
		 * [10] WR
		 * [11] ROC
		 * [12] RSI
		 * [13] Volume
		 * [14] Slow Stoch
		 * [15] Fast Stoch
		 * [16] Volume MA
		 */
        String[] chartSettings = settings.split("\\|", -1);

        // With the default string "0|0|0|0|1|0|0|0|1|0|0|0|1|0|1|0|0", MA and EMA are skipped.
        // Field 4 gives "&p=b", and fields 8, 12 and 14 give "&a=m26-12-9,r14,ss". The result is
        // "&q=" + typeCodes[0] + "&l=" + scaleCodes[0] + "&p=b&a=m26-12-9,r14,ss".
        StringBuilder sb = new StringBuilder();
        // TYPE
        sb.append("&q="+ typeCodes[Integer.valueOf(chartSettings[0])]);
        // SCALE
        sb.append("&l="+ scaleCodes[Integer.valueOf(chartSettings[1])]);
        // MA and EMA periods
        int pointer = 0;
        // The pointer records whether "&p=" has been written yet, so MA, EMA and the overlays
        // share one "&p=" list. For example, MA position 2 with EMA position 4 gives
        // "&p=m10,e50," before its last comma is trimmed.
        if ( Integer.valueOf(chartSettings[2]) > 0) { // MA values
            sb.append("&p=");
            sb.append("m"+ maPeriods[Integer.valueOf(chartSettings[2])] +",");
            pointer++;
        }
        // Writes "&p=" only when MA did not already open the list, so both periods land in one
        // comma-separated value.
        if ( Integer.valueOf(chartSettings[3]) > 0) { // EMA values
            if(pointer == 0) {
                sb.append("&p=");
            }
            sb.append("e"+ maPeriods[Integer.valueOf(chartSettings[3])] +",");
            pointer++;
        }
        // CHART OVERLAYS
        if( (chartSettings[4] + chartSettings[5] + chartSettings[6] + chartSettings[7]).indexOf("1") > -1 ){
            // Opens "&p=" here only if neither MA nor EMA has already written it.
            if(pointer==0){
                sb.append("&p=");
            }
            if("1".equals(chartSettings[4])) {
                sb.append("b,"); // bollinger
            }
            if("1".equals(chartSettings[5])) {
                sb.append("p,"); // parabolic
            }
            if("1".equals(chartSettings[6])) {
                sb.append("s,"); // splits
            }
            if("1".equals(chartSettings[7])) {
                sb.append("v,"); // volume
            }
        }
        String param = sb.toString();
        // Removes only the single trailing comma left by the last MA, EMA or overlay entry. This
        // runs before the attribute part is appended, because that part trims its own comma.
        if (param.endsWith(",")) param = param.substring(0,param.length()-1);


        // CHART ATTRIBUTE
        StringBuilder attributes = new StringBuilder();
        // Fields 8 to 16 form the "&a=" list in a fixed order, which is independent of the order
        // of the overlay list above.
        if( (chartSettings[8] + chartSettings[9] + chartSettings[10] + chartSettings[11] + chartSettings[12] + chartSettings[13] + chartSettings[14] + chartSettings[15] + chartSettings[16]).indexOf("1") > -1 ){
            attributes.append("&a=");
            if("1".equals(chartSettings[8])) {
                attributes.append("m26-12-9,"); // MACD
            }
            if("1".equals(chartSettings[9])) {
                attributes.append("f14,"); // MFI
            }
            if("1".equals(chartSettings[10])) {
                attributes.append("w14,"); // WR
            }
            if("1".equals(chartSettings[11])) {
                attributes.append("p12,"); // ROC
            }
            if("1".equals(chartSettings[12])) {
                attributes.append("r14,"); // RSI
            }
            if("1".equals(chartSettings[13])) {
                attributes.append("v,"); // Volume
            }
            if("1".equals(chartSettings[14])) {
                attributes.append("ss,"); // Slow Stoch
            }
            if("1".equals(chartSettings[15])) {
                attributes.append("fs,"); // Fast Stoch
            }
            if("1".equals(chartSettings[16])) {
                attributes.append("vm,"); // Volume MA
            }
        }
        String attribute = attributes.toString();
        // Removes the comma left by the last attribute appended. An empty builder means no
        // attribute flag was on, and nothing is added.
        if(!attribute.isEmpty())
            attribute = attribute.substring(0,attribute.length()-1);

        param += attribute;
        return param;
    }

    @Override
    public void onDataLoaded(ApiResult result) {
        // Not used for chart — chart loads via WebView URL
    }

    /**
     * Called from the spinner listener and from ChartSettingFragment after it saves. reloadChart
     * depends on chartIndex already pointing at the chart to show.
     */
    public void reloadChart(){
        SharedPreferences settings = getSharedPreferences("chart", Context.MODE_PRIVATE);
        // The default applies only when no settings have been saved yet for this chart index. It
        // is the same string the settings dialog falls back to, so both start from identical
        // values.
        String chartSettings = settings.getString("CHART"+chartIndex, "0|0|0|0|1|0|0|0|1|0|0|0|1|0|1|0|0") ;
        StringBuffer url = new StringBuffer()
                .append(dropdownCodes[chartIndex])
                .append(marketCode)
                .append(buildQueryParams(chartSettings));
        // The flag is set before setLoadingState so that a menu created later by
        // onCreateOptionsMenu can repeat the progress display.
        loading = true;
        setLoadingState(true);
        webView.loadUrl(url.toString());
    }

    /**
     * Looks the refresh item up again on each call and caches it for onProgressChanged. While
     * loading, the item is shown with an indeterminate progress view in place of its icon;
     * otherwise the view is removed and the item hidden.
     */
    public void setLoadingState(boolean loading) {
        if (menu != null) {
            refreshMenuItem = menu.findItem(R.id.action_refresh);
            if (refreshMenuItem != null) {
                if (loading) {
                    refreshMenuItem.setVisible(true);
                    refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshMenuItem.setActionView(null);
                    refreshMenuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chart);

        //============= Banner ===============
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // ============= Banner ends ===========

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // get Data passed from previous screen
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras; the stock, code, period and name keys are read without a
        // fallback.
        stockSymbol = bundle.getString("stock");
        marketCode = bundle.getString("code");
        // Bundle.getInt returns 0 when "period" is absent, which periodToIndex maps to position 4.
        period = periodToIndex(bundle.getInt("period"));
        String stockName = bundle.getString("name");
        // charts
        dropdownCodes = getResources().getStringArray(R.array.chart_dropdown_code);
        dropdownOptions = getResources().getStringArray(R.array.chart_dropdown_options);

        // Reassigned on every onCreate, before the spinner selection can trigger reloadChart.
        typeCodes = getResources().getStringArray(R.array.chart_setting_type_code);
        scaleCodes = getResources().getStringArray(R.array.chart_setting_scale_code);

        // ToolBar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        this.setSupportActionBar(myToolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // dropdown list of chart options.
        ArrayAdapter<CharSequence> spinnerAdapter  = ArrayAdapter.createFromResource(this.getSupportActionBar().getThemedContext(),
                R.array.chart_dropdown_options, android.R.layout.simple_spinner_dropdown_item);
        // Dropdown rows use a custom layout, while the closed spinner uses the platform item
        // layout.
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);


        dropdownSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        dropdownSpinner.setAdapter(spinnerAdapter);

        // Logs the selection, then stores the position in chartIndex before onChartSelected,
        // because reloadChart reads the static field rather than the argument.
        dropdownSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selected, int position, long id) {

                // send Google Analytics data.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "technical_chart");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, dropdownOptions[position]);
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                chartIndex = position;
                onChartSelected(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        webView = (WebView) findViewById(R.id.chart_webView);
        // Enables pinch zoom without on-screen zoom buttons. The wide viewport and overview mode
        // make the chart page fit the screen width at first.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Returning false keeps every navigation inside this WebView instead of handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports 0 to 100, while Activity.setProgress expects 0 to 10000, hence
                // the factor of 100.
                setProgress(progress*100);
                // At 100 the refresh item is cleared directly rather than through setLoadingState,
                // using the item that call last cached.
                if(progress == 100){
                    loading = false;
                    if (refreshMenuItem != null) {
                        refreshMenuItem.setActionView(null);
                        refreshMenuItem.setVisible(false);
                    }
                }
            }
        });

        // There is no direct reloadChart call in onCreate. The first chart load comes from this
        // selection reaching onItemSelected, so it comes after the WebView is set up.
        dropdownSpinner.setSelection(this.period);

        // SETTINGS
        FloatingActionButton fabSetting = (FloatingActionButton) findViewById(R.id.chart_btn_setting);
        fabSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the dialog for the chart at the current chartIndex; the dialog saves and
                // reloads on its own.
                analytics.logEvent("chart_setting", null);

                DialogFragment dialog = new ChartSettingFragment();
                dialog.show(getSupportFragmentManager(), "SETTING");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setLoadingState can find the refresh item.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.company_info, menu);

        // show progress if loading is still processing
        if (loading) {
            setLoadingState(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button closes this activity rather than navigating to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore previously saved state of navigation selection.
        if (savedInstanceState.containsKey("selected_navigation_item")) {
            if (this.dropdownSpinner != null) {
                this.dropdownSpinner.setSelection(savedInstanceState.getInt("selected_navigation_item"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the currently selected item
        if (dropdownSpinner != null) {
            // Stored under the same key that onRestoreInstanceState reads back to reselect the
            // chart.
            outState.putInt("selected_navigation_item", dropdownSpinner.getSelectedItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    // Implementation of DataCallback
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        loading = false;
        chartImage.setImageBitmap(bitmap);
        setLoadingState(false);
    }

    /**
     * Holds one control per field of the 17-field settings string. onAttach keeps the host
     * activity, and onCreateView binds the views and then fills them from preferences. The
     * Generate button serialises the controls, saves them under the current chartIndex, reloads
     * the chart and dismisses.
     */
    public static class ChartSettingFragment extends DialogFragment implements View.OnClickListener {
        public final String TAG = ChartSettingFragment.class.getName();

        private final int settingsRequestCode = 6;
        ChartActivity chartActivity;
        Spinner chartTypeSpinner, chartScaleSpinner, maSpinner, emaSpinner;
        ToggleButton bollingerToggle, parabolicSarToggle, splitsToggle, volumeToggle;
        CheckBox macdCheck, mfiCheck, rocCheck, rsiCheck, slowStochCheck, fastStochCheck, wrCheck, volumeCheck, volumeMaCheck;
        Button generateButton;

        /**
         * The nine indicator checkboxes collected in bindViews.
         */
        List<CheckBox> checkBoxes;

        /**
         * Uses the same preference file, key and default as reloadChart, so the dialog opens with
         * exactly the values the chart was built from. Fields 0 to 3 become spinner positions, and
         * the remaining fields turn a control on only when they equal "1".
         */
        private void applySavedSettings() {
            SharedPreferences settings = chartActivity.getSharedPreferences("chart", Context.MODE_PRIVATE);
            String chartSettings = settings.getString("CHART"+chartIndex, "0|0|0|0|1|0|0|0|1|0|0|0|1|0|1|0|0") ;
            String[] chartSettingsArr = chartSettings.split("\\|", -1);
			/*
			 * There are 17 parameters that are separated by "|".
			 *[0] Chart Type
			 *[1] Chart Scale
			 *[2] MA
			 *[3] EMA
			 *[4] Bollinger - on/off
			 *[5] Parabolic - on/off
			 *[6] Splits - on/off
			 *[7] Volume - on/off
			 *[8] MACD
			 *[9] MFI
			 *[10] WR
			 *[11] ROC
			 *[12] RSI
			 *[13] Volume
			 *[14] Slow Stoch
			 *[15] Fast Stoch
			 *[16] Volume MA
			 */
            chartTypeSpinner.setSelection(Integer.valueOf(chartSettingsArr[0]));
            chartScaleSpinner.setSelection(Integer.valueOf(chartSettingsArr[1]));
            maSpinner.setSelection(Integer.valueOf(chartSettingsArr[2]));
            emaSpinner.setSelection(Integer.valueOf(chartSettingsArr[3]));

            bollingerToggle.setChecked(chartSettingsArr[4].equals("1") ? true : false);
            parabolicSarToggle.setChecked(chartSettingsArr[5].equals("1") ? true : false);
            splitsToggle.setChecked(chartSettingsArr[6].equals("1") ? true : false);
            volumeToggle.setChecked(chartSettingsArr[7].equals("1") ? true : false);

            macdCheck.setChecked(chartSettingsArr[8].equals("1") ? true : false);
            mfiCheck.setChecked(chartSettingsArr[9].equals("1") ? true : false);
            wrCheck.setChecked(chartSettingsArr[10].equals("1") ? true : false);
            rocCheck.setChecked(chartSettingsArr[11].equals("1") ? true : false);
            rsiCheck.setChecked(chartSettingsArr[12].equals("1") ? true : false);
            volumeCheck.setChecked(chartSettingsArr[13].equals("1") ? true : false);
            slowStochCheck.setChecked(chartSettingsArr[14].equals("1") ? true : false);
            fastStochCheck.setChecked(chartSettingsArr[15].equals("1") ? true : false);
            volumeMaCheck.setChecked(chartSettingsArr[16].equals("1") ? true : false);
        }

        private void refreshChart(){
            chartActivity.reloadChart();

        }

        /**
         * commit writes synchronously, so the string is stored before refreshChart makes
         * reloadChart read it back.
         */
        private void saveSettings(String settings) {
            SharedPreferences chart = chartActivity.getSharedPreferences("chart", Context.MODE_PRIVATE);
            chart.edit().putString("CHART"+chartIndex, settings).commit();
        }

        /**
         * Must run before applySavedSettings and buildSettingsString, which use these fields. The
         * checkbox listeners go to this fragment's empty onClick, so checkbox states are read only
         * when Generate is pressed.
         */
        private void bindViews(View view) {
            // Spinners
            chartTypeSpinner = (Spinner) view.findViewById(R.id.chart_setting_chart_type);
            chartScaleSpinner = (Spinner) view.findViewById(R.id.chart_setting_chart_scale);
            maSpinner =  (Spinner) view.findViewById(R.id.chart_setting_chart_ma);
            emaSpinner =  (Spinner) view.findViewById(R.id.chart_setting_chart_ema);
            // Toggle buttons
            bollingerToggle =  (ToggleButton) view.findViewById(R.id.chart_setting_toggle_bollinger_band);
            parabolicSarToggle =  (ToggleButton) view.findViewById(R.id.chart_setting_toggle_parabolic_sar);
            splitsToggle =  (ToggleButton) view.findViewById(R.id.chart_setting_toggle_splits);
            volumeToggle =  (ToggleButton) view.findViewById(R.id.chart_setting_toggle_vol);
            // CheckBoxes
            macdCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_macd);
            mfiCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_mfi);
            rocCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_roc);
            rsiCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_rsi);
            slowStochCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_slow_stoch);
            fastStochCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_fast_stoch);
            wrCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_wr);
            volumeCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_vol);
            volumeMaCheck =  (CheckBox) view.findViewById(R.id.chart_setting_check_vol_ma);

            // Refresh button
            generateButton =  (Button) view.findViewById(R.id.chart_setting_btn_generate);

            // adds event listener
            macdCheck.setOnClickListener(this);
            mfiCheck.setOnClickListener(this);
            rocCheck.setOnClickListener(this);
            rsiCheck.setOnClickListener(this);
            slowStochCheck.setOnClickListener(this);
            fastStochCheck.setOnClickListener(this);
            wrCheck.setOnClickListener(this);
            volumeCheck.setOnClickListener(this);
            volumeMaCheck.setOnClickListener(this);

            // Saving comes before refreshing because reloadChart reads the settings from
            // preferences, not from the dialog.
            generateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get all values by CHART for settings
                    String settings = buildSettingsString();
                    saveSettings(settings);
                    refreshChart();
                    // dismiss dialog
                    dismiss();
                }

            });

            checkBoxes = new ArrayList<CheckBox>();
            checkBoxes.add(macdCheck);
            checkBoxes.add(mfiCheck);
            checkBoxes.add(rocCheck);
            checkBoxes.add(rsiCheck);
            checkBoxes.add(slowStochCheck);
            checkBoxes.add(fastStochCheck);
            checkBoxes.add(wrCheck);
            checkBoxes.add(volumeCheck);
            checkBoxes.add(volumeMaCheck);
        }

        /**
         * The field order here, with WR before ROC, must match the index lists in buildQueryParams
         * and applySavedSettings, not the order of bindViews. For example, type 1, scale 0, MA
         * position 2 and everything else off gives "1|0|2|0|0|0|0|0|0|0|0|0|0|0|0|0|0", which
         * buildQueryParams turns into "&p=m10".
         */
        private String buildSettingsString() {
            StringBuffer sb = new StringBuffer()
                    .append(chartTypeSpinner.getSelectedItemPosition() + "|")
                    .append(chartScaleSpinner.getSelectedItemPosition() + "|")
                    .append(maSpinner.getSelectedItemPosition() + "|")
                    .append(emaSpinner.getSelectedItemPosition() + "|")
                    .append((bollingerToggle.isChecked() ? 1 : 0) + "|")
                    .append((parabolicSarToggle.isChecked() ? 1 : 0)+ "|")
                    .append((splitsToggle.isChecked() ? 1 : 0) + "|")
                    .append((volumeToggle.isChecked() ? 1 : 0) + "|")
                    .append((macdCheck.isChecked() ? 1 : 0) + "|")
                    .append((mfiCheck.isChecked() ? 1 : 0) + "|")
                    .append((wrCheck.isChecked() ? 1 : 0) + "|")
                    .append((rocCheck.isChecked() ? 1 : 0) + "|")
                    .append((rsiCheck.isChecked() ? 1 : 0) + "|")
                    .append((volumeCheck.isChecked() ? 1 : 0) + "|")
                    .append((slowStochCheck.isChecked() ? 1 : 0) + "|")
                    .append((fastStochCheck.isChecked() ? 1 : 0) + "|")
                    .append((volumeMaCheck.isChecked() ? 1 : 0));

            return sb.toString();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            try {
                // If the host is not a ChartActivity, the cast fails, the exception is logged, and
                // chartActivity stays null.
                this.chartActivity = (ChartActivity) context;
            }
            catch (ClassCastException e) {
                Log.e(TAG, "ChartSettingFragment must be attached to a ChartActivity");
                e.printStackTrace();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_chart_setting, container, false);

            // Views are bound before applySavedSettings so that it has controls to set.
            bindViews(view);

            applySavedSettings();

            getDialog().setTitle("Chart Setting");

            return view;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
