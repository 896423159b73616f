package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telderix.mobile.sei.view.SlidingTabLayout;

import app.adapter.FinStatAdapter;
import app.listener.DataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.ApiResult;
import model.FinancialRatio;

import task.AsyncFetchTask;

/**
 * Display Financial Ratios
 * 
 * @see DataCallback
 *
 */
public class FinStatisticActivity extends AppCompatActivity implements DataCallback {

	/**
	 * Package-private; refreshCurrentFragment reads its current page.
	 */
	ViewPager viewPager;

	private MenuItem refreshItem;

	/**
	 * The fragment that is used to display the statistical data for each
	 * section of ratios.
	 */
	public static class SectionFragment extends Fragment {
		private static final String TAG = SectionFragment.class.getName();

		private String section;
		private FinStatAdapter adapter;
		private TextView emptyText;

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static SectionFragment newInstance(String section) {
			SectionFragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putString("section_number", section);
			// The bundle carries the section code under "section_number", the key onCreateView
			// reads back.
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_fin_statistic,
					container, false);

			this.section = getArguments().getString("section_number");

			// sectionData is static and shared by all pages. Before the fetch it may hold no entry
			// for this section, so an empty list keeps the adapter non-null.
			List<FinancialRatio> data = sectionData.get(this.section);
			if(data==null) {
				data = new ArrayList<>();
			}
			adapter = new FinStatAdapter(getActivity(), data);

			emptyText = (TextView) rootView.findViewById(R.id.fin_stat_text_empty);

			ListView listView = (ListView) rootView.findViewById(R.id.fin_stat_list_view);
			listView.setAdapter(adapter);
			listView.setEmptyView(emptyText);
			// A page created after the fetch has returned shows its result, or the empty text.
			if (((FinStatisticActivity) getActivity()).loaded) refreshContent();

			return rootView;
		}

		/**
		 * Fills only an empty adapter, so rows already shown are never replaced. The "not
		 * available" text is set here, so it appears only once the fetch has returned.
		 */
		public void refreshContent() {
			emptyText.setText("Information not available.");
			if(adapter != null && adapter.getCount()==0) {
				adapter.setItems(sectionData.get(section));
			}
		}
	}

	/**
	 * A pager adapter that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Codes are indexed by page position. They must stay in step with the page count of 3 and
		 * the three titles.
		 */
		private String[] sectionCodes = new String[] { "V",
				"F", "T"};

		public SectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a SectionFragment (defined as a static inner class above).
			return SectionFragment.newInstance(sectionCodes[position]);
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale locale = Locale.getDefault();
			switch (position) {
				case 0:
					// Titles are upper-cased using the device's default locale.
					return getString(R.string.title_fin_section1).toUpperCase(locale);
				case 1:
					return getString(R.string.title_fin_section2).toUpperCase(locale);
				case 2:
					return getString(R.string.title_fin_section3).toUpperCase(locale);
			}
			// Any position outside 0 to 2 has no title.
			return null;
		}
	}

	// To keep track of the financial ratio data while refreshing screen
	static Map<String, List<FinancialRatio>> sectionData = new HashMap<String, List<FinancialRatio>>();

	// Whether the financial ratio data has been loaded
	private boolean loaded = false;

	// Receive notification from Asynchronous task and retrieve output
	@Override
	public void onDataLoaded(ApiResult apiResult) {
		// Only a non-null map replaces sectionData and refreshes the visible page; other pages
		// read sectionData when created or when switched to.
		loaded = true;
		Map<String, List<FinancialRatio>> results = apiResult.quote.financialRatios;
		if(results != null) {
			sectionData = results;
			refreshCurrentFragment();
		}
		// Remove the refresh icon
		if (this.refreshItem != null) {
			// Loading is done, so the progress view is removed and the item hidden.
			this.refreshItem.setActionView(null);
			this.refreshItem.setVisible(false);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap iconBmp) {
	}

	private FirebaseAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fin_statistic);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String stock = extras.getString("stock");
		String name = extras.getString("name");

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setTitle(name);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(this);

		viewPager = (ViewPager) findViewById(R.id.fin_stat_viewpager);
		viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));

		// Give the SlidingTabLayout the ViewPager
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.fin_stat_sliding_tabs);
		// Make sure all three tabs fill the screen width
		slidingTabLayout.setDistributeEvenly(true);

		slidingTabLayout.setViewPager(viewPager);

		slidingTabLayout
				.setSelectedIndicatorColors(ContextCompat.getColor(
						this, R.color.accentColor));
		slidingTabLayout
				.setBackgroundColor(ContextCompat.getColor(
						this, R.color.primaryColor_500));

		// Pages created before the data arrived hold an empty list. Switching to a page fills it.
		slidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// refresh content when page change based on position
				refreshCurrentFragment();
			}
		});

		// Reuses the ratios held by MyApplication. An empty map triggers a fetch with request "14"
		// and the stock code.
		sectionData = MyApplication.getDataStore().quote.financialRatios;
		if(sectionData.size()==0) {
			loaded = false;

			// Need to load data
			AsyncFetchTask fetchTask = new AsyncFetchTask(FinStatisticActivity.this);
			fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "14", stock);
		} else {
			loaded = true;
			// The pager may not have added any fragment yet, in which case nothing is found. New
			// fragments then read sectionData in onCreateView.
			refreshCurrentFragment();
		}

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "financial_ratio");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	/**
	 * To invoke fragment
	 */
	private void refreshCurrentFragment() {

		// Looks up the tag "android:switcher:<pager id>:<page>", e.g. "...:2" for the third page.
		// The result is null when that page's fragment has not been added yet.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:"
				+ R.id.fin_stat_viewpager + ":" + viewPager.getCurrentItem());
		if(currentFragment != null) {
			// The cast holds because the pager only ever creates SectionFragment instances.
			SectionFragment frag = (SectionFragment) currentFragment;
			frag.refreshContent();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fin_statistic, menu);

		refreshItem = menu.findItem(R.id.action_refresh);
		// While loading, a progress view replaces the refresh icon. Once loaded, the item is
		// cleared and hidden.
		if(!loaded) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		} else if(refreshItem != null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
