/*
 * Inflates the four help layouts once and pages through those same view instances with
 * GuidePagerAdapter, which only attaches and detaches them. The adapter is package-visible and
 * static, so other screens can page over their own lists of views. Only the last page gets a click
 * handler, on its start button.
 */
package com.melrevel.posonline.baidu.view.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run help: four pages; the start button of the last one clears IS_RUN_YIN_DAO_PAGE, so
 * MainActivity does not open these pages again, and returns.
 */
public class FirstRunHelpActivity extends Activity {

	/**
	 * Filled once in onCreate and handed to the adapter, which keeps the same list object.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_first_help);

		int[] layouts = { R.layout.first_run_help_page1, R.layout.first_run_help_page2,
				R.layout.first_run_help_page3, R.layout.first_run_help_page4 };
		for (int i = 0; i < layouts.length; i++) {
			// Inflated with a null parent, because the pager attaches each page itself in
			// instantiateItem.
			pages.add(View.inflate(this, layouts[i], null));
		}
		// The button is looked up inside the last page's own view tree, since the pages are not
		// attached to the activity yet.
		pages.get(layouts.length - 1).findViewById(R.id.btn_start)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is written before finish, so it is stored even though the
						// screen closes right after.
						SPUtils.putBoolean(FirstRunHelpActivity.this, "IS_RUN_YIN_DAO_PAGE", false);
						finish();
						overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
					}
				});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuidePagerAdapter(pages));
	}

	/** Shows a fixed list of page views. */
	static class GuidePagerAdapter extends PagerAdapter {

		/**
		 * The same list object the caller passed; the adapter makes no copy of it.
		 */
		private List<View> pages;

		GuidePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a view matches its key
			// only by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is its own key; destroyItem removes it again, so the same instance can be
			// added back when its page returns into range.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Because the key is the view, it is removed directly.
			container.removeView((View) object);
		}
	}
}
