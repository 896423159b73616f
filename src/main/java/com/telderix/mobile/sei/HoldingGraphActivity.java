/*
 * Draws a pie chart and a legend for the holdings that HoldingActivity put in MyApplication's data
 * store. The toolbar spinner picks a measure. Each pick saves the position in the static
 * selectedChart and puts a new ChartFragment in the container, and that fragment builds its rows
 * from selectedChart. Each row is a string "colour key|name|value|percent" that both the legend
 * adapter and the pie slices read, so slice i and row i describe the same holding. The spinner
 * position is saved and restored across recreation under "selected_navigation_item".
 */
package com.telderix.mobile.sei;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telderix.mobile.sei.graph.PieGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import app.adapter.HoldingGraphAdapter;
import app.drive.ChartPalette;
import app.drive.StockUtils;
import chart.PieSlice;
import helper.DrawerHelper;
import model.Holding;

public class HoldingGraphActivity extends AppCompatActivity {

  private Spinner           spinner;
  private static String[]   chartOptions;
  /**
   * Twelve colour keys, each an index into ChartPalette.colors. Arrays.asList wraps this array, so
   * the shuffle in buildChartRows reorders the static array itself, and slice colours change each
   * time a chart is built.
   */
  private static String[]   sliceKeys = new String[] {"0", "1", "2", "3",
          "4", "5", "6", "7", "8", "9", "10", "11"};
  /**
   * The spinner position, kept static so the static nested fragment can read it when it builds its
   * view.
   */
  static  int               selectedChart;
  private static Random     random = new Random();

  DrawerHelper drawerHelper = null;

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_holding_graph);

    chartOptions = getResources().getStringArray(R.array.holding_chart_options);
    random.nextInt(3);

    Toolbar toolbar = findViewById(R.id.my_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
            R.array.holding_chart_options, android.R.layout.simple_spinner_dropdown_item);
    spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
    spinner = (Spinner) findViewById(R.id.toolbar_spinner);
    spinner.setAdapter(spinnerAdapter);

    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedChart = position;
        // A new fragment for each pick makes onCreateView build rows again for the newly chosen
        // measure.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, ChartFragment.newInstance(position + 1)).commit();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.holding_graph, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home :
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // The position is reapplied only when one was saved and the spinner exists.
    if (savedInstanceState.containsKey("selected_navigation_item")) {
      if (spinner != null) {
        spinner.setSelection(savedInstanceState.getInt("selected_navigation_item"));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Serialize the current dropdown position.
    if (spinner != null) {
      outState.putInt("selected_navigation_item",
              spinner.getSelectedItemPosition());
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * One holding's value under the chosen measure, and its share of the total as a percent.
   */
  static class ChartEntry {
    String name;
    double percent;
    double value;
  }

  public static class ChartFragment extends Fragment {
    private HoldingGraphAdapter legendAdapter;
    private static final String TAG = ChartFragment.class.getName();

    /**
     * Measures 0 to 2 return the field as it is. Measures 3 and 5 keep only gains and 4 and 6 keep
     * only losses, turning the other sign into 0: an unrealizedGainLoss of -50 gives 0 under 3 and
     * -50 under 4. Any other measure gives 0.
     */
    private double valueFor(Holding holding, int measure) {
      switch (measure) {
        case 0 :
          return holding.marketValue;
        case 1 :
          return holding.quantity;
        case 2 :
          return holding.cost;
        case 3 :
          return holding.unrealizedGainLoss > 0 ? holding.unrealizedGainLoss : 0;
        case 4 :
          return holding.unrealizedGainLoss < 0 ? holding.unrealizedGainLoss : 0;
        case 5 :
          return holding.realizedGainLoss > 0 ? holding.realizedGainLoss : 0;
        case 6 :
          return holding.realizedGainLoss < 0 ? holding.realizedGainLoss : 0;
        default :
          return 0;
      }
    }

    private List<String> buildChartRows(int measure) {
      List<Holding> holdings = MyApplication.getDataStore().holdings;
      // Count the totalValue of the portfolio
      double totalValue  = 0.0d;

      // The total sums the same measure, so for the loss measures it is negative and each share
      // comes out positive: -50 out of -200 is 25 percent. When every value is 0 the total is 0
      // and each share is NaN, but entries with value 0 are skipped below.
      for (Holding holding : holdings) {
        double value = valueFor(holding ,measure);
        totalValue += value;
      }

      List<ChartEntry> entries = new ArrayList<ChartEntry>();

      for (Holding holding : holdings) {
        ChartEntry entry = new ChartEntry();
        entry.name = holding.symbol;
        entry.value = valueFor(holding, measure);
        entry.percent = entry.value / totalValue * 100;
        entries.add(entry);
      }

      // Largest share first, so the named slices are the biggest holdings.
      Collections.sort(entries, new Comparator<ChartEntry>() {
        @Override
        public int compare(ChartEntry entry1, ChartEntry entry2) {
          return Double.compare(entry2.percent, entry1.percent);
        }
      });

      List<String> chartData = new ArrayList<String>();
      Collections.shuffle(Arrays.asList(sliceKeys));

      // With more than 10 holdings, at most 9 get their own slice. With 10 or fewer, the size <=
      // 10 test lists every non-zero holding. For 14 non-zero holdings, ranks 0 to 8 take keys 1
      // to 9 and the other 5 are merged into "Others" with key 10.
      int noOfItems = 9;
      int rank      = 0;
      if (holdings.size() < noOfItems + 1) {
        noOfItems = holdings.size();
      }
      double accumPercent = 0.0d;
      double accumValue   = 0.0d;

      for (ChartEntry entry : entries) {
        // Zero values are dropped and do not advance rank, so keys run without gaps from index 1.
        // Index 0 of the shuffled array is never used.
        if (entry.value != 0.0D) {
          if (rank < noOfItems || holdings.size() <= 10) {
            chartData.add(sliceKeys[rank + 1] + "|" + entry.name + "|"
                    + StockUtils.amountFormat.format(entry.value) + "|"
                    + StockUtils.amountFormat.format(entry.percent));
          } else {
            accumPercent += entry.percent;
            accumValue   += entry.value;
          }
          rank++;
        }
      }
      // The "Others" row appears only when something was merged into it.
      if (accumPercent != 0.0d) {
        chartData.add(sliceKeys[noOfItems + 1] + "|Others|"
                + StockUtils.amountFormat.format(accumValue) + "|"
                + StockUtils.amountFormat.format(accumPercent));
      }
      return chartData;
    }

    /**
     * Stores the number it is given, the spinner position plus 1, as the section_number argument.
     */
    public static ChartFragment newInstance(int sectionNumber) {
      ChartFragment fragment = new ChartFragment();
      Bundle args = new Bundle();
      args.putInt("section_number", sectionNumber);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_holding_graph, container, false);
      TextView noRecord = (TextView) rootView.findViewById(R.id.holding_graph_empty);

      final TextView titleText  = (TextView) rootView.findViewById(R.id.holding_graph_title);
      final TextView txtPercent = (TextView) rootView.findViewById(R.id.holding_graph_value);

      // An empty list, as when no holding has a non-zero value for the measure, shows the empty
      // message and skips the legend and the pie.
      final List<String> rows = buildChartRows(selectedChart);
      if (rows.size() == 0) {
        noRecord.setText("Sorry, no record found.");
        return rootView;
      }
      legendAdapter = new HoldingGraphAdapter(getActivity(), rows);
      ListView listView = (ListView) rootView.findViewById(R.id.holding_graph_listview);
      listView.setAdapter(legendAdapter);
      listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      // Create the Pie Graph
      PieGraph pg = (PieGraph) rootView.findViewById(R.id.holding_graph_pie);
      pg.setInnerCircleRatio(160);
      pg.setSliceGap(1);
      pg.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
        @Override
        public void onSliceClicked(int index, int state) {
          // Slices are added in row order, so a slice index is also a row index, and -1 means no
          // slice. State 1 shows the row's name and percent, and state 0 clears both.
          if (index > -1) {
            String chartRow = rows.get(index);
            String[] part   = chartRow.split("\\|", -1);
            if (state == 1) {
              titleText.setText(part[1]);
              txtPercent.setText(part[3] + "%");
            } else if (state == 0) {
              titleText.setText("");
              txtPercent.setText("");
            }
          }
        }
      });
      for (String line : rows) {
        // colour key|name|value|percent
        String[] part = line.split("\\|", -1);
        // The slice size is the formatted percent string parsed back into a number, and the slice
        // colour comes from the row's key.
        float value = Float.parseFloat(part[3]);
        int colorIndex = Integer.parseInt(part[0]);
        PieSlice slice = new PieSlice();
        slice.setColor(Color.parseColor(ChartPalette.colors[colorIndex]));
        slice.setValue(value);
        pg.addSlice(slice);
      }
      // When there is only one row, a tiny white slice of 0.001 is added so the graph never holds
      // a single slice.
      if (pg.getSlices().size() == 1) {
        PieSlice slice = new PieSlice();
        slice.setColor(Color.parseColor("#ffffff"));
        slice.setValue(0.001f);
        pg.addSlice(slice);
      }
      return rootView;
    }
  }
}
