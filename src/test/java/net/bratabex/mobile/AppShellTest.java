/*
 * Screen tests run from the home screen that AppTestBase launches. They check where each home
 * entry leads and with which extras, the text and image on the hospital pages, and the photo
 * gallery opened from the popup menu. They also check the floating bar's show, hide and home
 * button, and that a back press in YuYueActivity closes every open screen through the finish
 * broadcast.
 */
package net.bratabex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norderex.android.view.MyViewGroup1;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppShellTest extends AppTestBase {

	@Test
	public void homeEntriesOpenTheirScreens() {
		int[] ids = { R.id.imgbt1, R.id.imgbt2, R.id.imgbt3, R.id.imgbt4, R.id.imgbt5, R.id.imgbt6, R.id.imgbt7,
				R.id.imgbt8, R.id.imgbt9, R.id.imgbt10 };
		Class<?>[] screens = { DiseaseListActivity.class, DiseaseListActivity.class, DiseaseListActivity.class,
				AboutActivity.class, TechListActivity.class, VideosActivity.class, WelfareListActivity.class,
				YuYueActivity.class, YuYue1Activity.class, MoreListActivity.class };
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own start only.
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (i < 3) {
				// Only the first three entries carry age_type, equal to their 1-based position.
				assertEquals(i + 1, intent.getIntExtra("age_type", 0));
			}
		}
		// Clicked again because the loop does not check the cs extras.
		main.findViewById(R.id.imgbt4).performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("cs", 0));
		main.findViewById(R.id.imgbt9).performClick();
		assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("cs", 0));
	}

	@Test
	public void hospitalPagesShowTheirTextAndTheMapNeedsGoogleMaps() {
		String[] titles = { "本院", "关于我们", "交通" };
		for (int cs = 1; cs <= 3; cs++) {
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
					new Intent(main, AboutActivity.class).putExtra("cs", cs)).setup().get();
			assertEquals(titles[cs - 1], ((TextView) about.findViewById(R.id.atv)).getText().toString());
			assertTrue(((TextView) about.findViewById(R.id.atext2)).getText().length() > 100);
			// Page 2 hides the image; pages 1 and 3 show it.
			assertEquals(cs == 2 ? View.GONE : View.VISIBLE,
					about.findViewById(R.id.aimag).getVisibility());
			if (cs == 3) {
				// Makes starting an unresolvable activity fail, so the map button ends in its
				// toast.
				shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
				about.findViewById(R.id.dh).performClick();
				assertEquals("还没安装Google地图,不可使用!", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void environmentPhotosOpenFromTheMenuAndFollowTheSwipe() {
		main.findViewById(R.id.menu1).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		PhotosActivity photos = open(main, menu.findViewById(R.id.btn2), PhotosActivity.class);
		MyViewGroup1 grid = (MyViewGroup1) ((LinearLayout) photos.findViewById(R.id.mll)).getChildAt(0);
		// The grid holds 13 tiles; the second one opens a page whose pager and dots each hold 12
		// items.
		assertEquals(13, grid.getChildCount());
		PhotosPageActivity page = open(photos, grid.getChildAt(1), PhotosPageActivity.class);
		assertEquals("小儿心脏中心", ((TextView) page.findViewById(R.id.ptv)).getText().toString());
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp);
		ViewGroup dots = (ViewGroup) page.findViewById(R.id.viewGroup);
		assertEquals(12, pager.getAdapter().getCount());
		assertEquals(12, dots.getChildCount());
		// Moving to item 3 must mark dot 3 selected and return dot 0 to the plain image.
		pager.setCurrentItem(3);
		assertEquals(R.drawable.radio_sel, shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.radio, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		page.findViewById(R.id.pfh).performClick();
		assertTrue(page.isFinishing());
		photos.findViewById(R.id.abtn1).performClick();
		assertTrue(photos.isFinishing());
		// back on the home screen, the same menu button opens the photos again
		home.pause().resume();
		open(main, menu.findViewById(R.id.btn2), PhotosActivity.class);
		// the third button shows the other two as not chosen
		open(main, menu.findViewById(R.id.btn3), PhotosActivity.class);
		// After btn3 is used, btn1 and btn2 show their h images.
		assertEquals(R.drawable.tool1h, shadowOf(((ImageView) menu.findViewById(R.id.btn1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tool2h, shadowOf(((ImageView) menu.findViewById(R.id.btn2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void floatingBarShowsOnSubScreensAndItsHomeButtonReturns() {
		// While home is in front the bar uses the hidden layout.
		assertSame(MyApplications.wmParams2, MyApplications.v.getLayoutParams());
		AboutActivity about = open(main, main.findViewById(R.id.imgbt4), AboutActivity.class);
		// Opening a sub-screen switches the bar to wmParams, which is bh pixels high.
		assertSame(MyApplications.wmParams, MyApplications.v.getLayoutParams());
		assertEquals(MainActivity.bh, MyApplications.wmParams.height);
		Button home = (Button) ((ViewGroup) MyApplications.v).getChildAt(0);
		assertEquals("首页", home.getText().toString());
		home.performClick();
		// Read from the application because the bar's button starts the activity from the
		// application context.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the app goes to the background: the bar hides
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A top task from another package makes isApplicationBroughtToBackgroundByTask return
		// true.
		task.topActivity = new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Calling onPause directly runs the screen's hide branch without driving the whole
		// lifecycle.
		about.onPause();
		assertSame(MyApplications.wmParams2, MyApplications.v.getLayoutParams());
	}

	@Test
	public void finishBroadcastClosesEveryScreen() throws Exception {
		AboutActivity about = open(main, main.findViewById(R.id.imgbt4), AboutActivity.class);
		YuYueActivity yuyue = open(main, main.findViewById(R.id.imgbt8), YuYueActivity.class);
		assertFalse(about.isFinishing());
		yuyue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// waitFor pumps the main looper until all three screens are finishing, since the broadcast
		// is delivered through it.
		waitFor(() -> main.isFinishing() && about.isFinishing() && yuyue.isFinishing());
	}
}
