/*
 * Pages three help layouts and a plain empty View with FirstRunHelpActivity's adapter, and keeps
 * four dot images in step with the selected page. Selecting the last index closes the screen, so
 * swiping onto the empty page exits.
 */
package com.melrevel.posonline.baidu.view.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melrevel.posonline.baidu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Help pages opened from the "help" tile and About (extra showDiffer = true): three pages and a
 * blank fourth one; paging onto the blank page returns to the caller.
 */
public class GuideActivity extends Activity {

	/**
	 * One dot per page; its length, 4, is also the exit test in the listener, so it has to match
	 * the page count.
	 */
	private ImageView[] points = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		List<View> pages = new ArrayList<View>();
		pages.add(View.inflate(this, R.layout.welcomepage1, null));
		pages.add(View.inflate(this, R.layout.welcomepage2, null));
		pages.add(View.inflate(this, R.layout.welcomepage3, null));
		// No content, so swiping onto it shows nothing before the screen closes.
		pages.add(new View(this));

		points[0] = (ImageView) findViewById(R.id.page0);
		points[1] = (ImageView) findViewById(R.id.page1);
		points[2] = (ImageView) findViewById(R.id.page2);
		points[3] = (ImageView) findViewById(R.id.page3);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new FirstRunHelpActivity.GuidePagerAdapter(pages));
		// ViewPager does not call onPageSelected for the first page, so the dots' first look comes
		// from the layout.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the selected dot gets page_now; for position 1, dots 0, 2 and 3 get page.
				for (int i = 0; i < points.length; i++) {
					points[i].setImageResource(i == position ? R.drawable.page_now : R.drawable.page);
				}
				// points.length - 1 is 3, the empty page.
				if (position == points.length - 1) {
					finish();
					overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
				}
			}
		});
	}
}
