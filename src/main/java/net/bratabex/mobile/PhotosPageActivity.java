/*
 * Shows a swipeable gallery of bundled drawables, taking one row of a fixed table picked by the
 * "cs" extra, with a row of dot indicators that follow the selected page. onCreate builds one
 * ImageView and one dot View per image, and the shared count mlength also serves as the adapter's
 * page count. The page listener recolors the dots when a page is selected. The lifecycle methods
 * update MyApplications.v with one of two layout parameter sets depending on MainActivity.bzt2,
 * report to StatService, and register and unregister MainActivity's finish receiver as a pair.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class PhotosPageActivity extends Activity {
	private Context context;
	private List<ImageView> imageViews;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPager viewPager;
	private Button fh, bt;
	private TextView tv;
	private LinearLayout llt, llt3;
	private View view;
	private MyApplications mj;
	private int cs, tempX, tempX2;
	private String title, cs1;
	private int currentItem = 0, width;
	private int mposition = 0;
	private float x = 0;
	private int bz = 1;
	private String str = "";
	int mlength = 0;
	private ViewGroup group;
	private View[] views;
	static String response;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.photospage); // 加载布局
		mj = (MyApplications) getApplication();
		fh = (Button) findViewById(R.id.pfh);
		tv = (TextView) findViewById(R.id.ptv);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// cs picks a row of mImage1, so it must be between 0 and 12; any other value makes the row
		// lookup below throw. The extras bundle must be present.
		cs = b.getInt("cs");
		tv.setText(b.getString("title"));
		// Each row lists one gallery's images, and the rows differ in length: row 1 has 12 images
		// and row 8 has one.
		int[][] mImage1 = {
				{ R.drawable.environment1_1, R.drawable.environment1_2,
						R.drawable.environment1_3, R.drawable.environment1_4,
						R.drawable.environment1_5, R.drawable.environment1_6 },
				{ R.drawable.environment2_1, R.drawable.environment2_2,
						R.drawable.environment2_3, R.drawable.environment2_4,
						R.drawable.environment2_5, R.drawable.environment2_6,
						R.drawable.environment2_7, R.drawable.environment2_8,
						R.drawable.environment2_9, R.drawable.environment2_10,
						R.drawable.environment2_11, R.drawable.environment2_12 },
				{ R.drawable.environment3_1, R.drawable.environment3_2,
						R.drawable.environment3_3, R.drawable.environment3_4,
						R.drawable.environment3_5, R.drawable.environment3_6,
						R.drawable.environment3_7, R.drawable.environment3_8,
						R.drawable.environment3_9, R.drawable.environment3_10 },
				{ R.drawable.environment4_1, R.drawable.environment4_2,
						R.drawable.environment4_3, R.drawable.environment4_4,
						R.drawable.environment4_5, R.drawable.environment4_6,
						R.drawable.environment4_7, R.drawable.environment4_8,
						R.drawable.environment4_9, R.drawable.environment4_10 },
				{ R.drawable.environment5_1, R.drawable.environment5_2,
						R.drawable.environment5_3, R.drawable.environment5_4,
						R.drawable.environment5_5, R.drawable.environment5_6,
						R.drawable.environment5_7, R.drawable.environment5_8,
						R.drawable.environment5_9 },
				{ R.drawable.environment6_1, R.drawable.environment6_2,
						R.drawable.environment6_3, R.drawable.environment6_4,
						R.drawable.environment6_5, R.drawable.environment6_6,
						R.drawable.environment6_7, R.drawable.environment6_8,
						R.drawable.environment6_9, R.drawable.environment6_10,
						R.drawable.environment6_11, R.drawable.environment6_12 },
				{ R.drawable.environment7_1, R.drawable.environment7_2,
						R.drawable.environment7_3, R.drawable.environment7_4,
						R.drawable.environment7_5, R.drawable.environment7_6 },
				{ R.drawable.environment8_1, R.drawable.environment8_2,
						R.drawable.environment8_3, R.drawable.environment8_4,
						R.drawable.environment8_5, R.drawable.environment8_6 },
				{ R.drawable.environment9_1 },
				{ R.drawable.environment10_1, R.drawable.environment10_2,
						R.drawable.environment10_3 },
				{ R.drawable.environment11_1 }, { R.drawable.environment12_1 },
				{ R.drawable.environment13_1, R.drawable.environment13_2 } };
		// mlength sets the number of pages, image views and dots; for example, cs = 9 gives 3
		// pages.
		mlength = mImage1[cs].length;
		imageViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < mlength; i++) {
			imageView = new ImageView(this);
			imageView.setImageResource(mImage1[cs][i]);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageViews.add(imageView);
		}
		// The dot indicators built below are added to this container.
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		fh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Releases the image views before the screen closes.
				imageViews.clear();
				imageViews = null;
				finish();
			}
		});

		// views is parallel to imageViews, with one dot per page at the same index.
		views = new View[mlength];
		for (int i = 0; i < mlength; i++) {
			view = new View(this);
			// Each dot is 13 by 10 units scaled by getDensity(); a factor of 2.0 gives 26 by 20
			// pixels.
			view.setLayoutParams(new LayoutParams((int) (13 * mj.getDensity()),
					(int) (10 * mj.getDensity())));
			views[i] = view;
			// The first dot starts selected, matching setCurrentItem(0).
			if (i == 0) {
				views[i].setBackgroundResource(R.drawable.radio_sel);
			} else {
				views[i].setBackgroundResource(R.drawable.radio);
			}
			group.addView(views[i]);
		}
		IntentFilter inFil = new IntentFilter();
		inFil.addAction("finish");
		// Listens for the "finish" broadcast; this registration is undone in onDestroy.
		registerReceiver(MainActivity.mFinishReceiver, inFil);
	}

	/**
	 * Serves the prebuilt ImageViews as pages, and each page's key object is the view itself.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			System.out.println("getItemPosition");
			// The default result reports that positions never change, so the pager keeps its pages
			// after notifyDataSetChanged.
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return mlength;
		}

		/**
		 * Adds the prebuilt view rather than a new one, which relies on destroyItem having removed
		 * it from the pager first, because a view can have only one parent.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		/**
		 * Removing the view here lets instantiateItem add the same ImageView again when the page
		 * comes back into range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.i("removeView", position + object.toString());
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Identity comparison works because instantiateItem returns the page view itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class MyPageChangeListener implements OnPageChangeListener {
		private int oldPosition = 0;

		/**
		 * Also stores the selected index in the activity's fields and sets bz to 0.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;
			mposition = position;
			bz = 0;
			// The selected dot is set on every pass and all others are cleared, so only the dot at
			// position ends up selected; for position 2 of 5, dots 0, 1, 3 and 4 get radio.
			for (int i = 0; i < views.length; i++) {
				views[position].setBackgroundResource(R.drawable.radio_sel);
				if (position != i) {
					views[i].setBackgroundResource(R.drawable.radio);
				}
			}
			Log.i("width", mposition * width + "/" + mposition);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.i("onPageScrollStateChanged", arg0 + "" + mposition);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.i("onPageScrolled", arg0 + "/arg1:" + arg1 + "/arg2:" + arg2
					+ "/" + mposition);
		}
	}

	public void onResume() {
		super.onResume();
		// When bzt2 is 0, coming back to the front applies wmParams to MyApplications.v.
		if (MainActivity.bzt2 == 0) {
			MyApplications.wm.updateViewLayout(MyApplications.v,
					MyApplications.wmParams);// 激活
		}
		// Paired with StatService.onPause below so the library sees each visit to this screen.
		StatService.onResume(this);
	}

	public void onPause() {
		Log.i("MainActivity", "onPause");
		super.onPause();
		// wmParams2 is applied only when bzt2 is 0 and the app is going to the background;
		// otherwise bzt2 is reset to 0, so the next onResume applies wmParams again.
		if ((MainActivity.bzt2 == 0) && mj.isApplicationBroughtToBackgroundByTask()) {
			MyApplications.wm.updateViewLayout(MyApplications.v,
					MyApplications.wmParams2);
		} else {
			MainActivity.bzt2 = 0;
		}
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver is not left registered
		// after this activity is gone.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
