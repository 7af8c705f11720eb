/*
 * Home screen. It stores the screen size and the bar height bh in statics that other screens read,
 * tags ten entry buttons 1 to 10, and routes their clicks by tag. It also toggles a popup menu. On
 * first creation it builds the floating home bar as a system window, kept in MyApplications and
 * started hidden; this screen hides it on resume, while other screens show it. Every screen
 * registers mFinishReceiver for "finish", so one broadcast reaches them all.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.norderex.android.view.MyPopupWindow;

/**
 * 首页：十个入口和环境菜单，并创建各页面共用的悬浮栏
 */
public class MainActivity extends Activity implements View.OnClickListener {
	public static int w, h, bh;// 屏幕宽、高，悬浮栏高度
	public static int bzt, bzt2, bcs;
	// 各页面都为 "finish" 注册它，收到时结束注册它的页面
	public static BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// context 是注册它的页面，或者是那个页面的 base context
			for (Activity activity : MyApplications.activities) {
				if (activity == context || activity.getBaseContext() == context) {
					activity.finish();
				}
			}
		}
	};
	private MyPopupWindow menuWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		MyApplications app = (MyApplications) getApplication();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		w = dm.widthPixels;
		h = dm.heightPixels;
		// Converts 50 density-independent pixels to pixels: at density 2.0 the bar is 100 pixels
		// high.
		bh = (int) (50 * app.getDensity());
		int[] ids = { R.id.imgbt1, R.id.imgbt2, R.id.imgbt3, R.id.imgbt4, R.id.imgbt5,
				R.id.imgbt6, R.id.imgbt7, R.id.imgbt8, R.id.imgbt9, R.id.imgbt10 };
		for (int i = 0; i < ids.length; i++) {
			View bt = findViewById(ids[i]);
			// Tags follow the array order and onClick switches on them, so reordering the ids
			// changes which screen each button opens.
			bt.setTag(i + 1);
			bt.setOnClickListener(this);
		}
		menuWindow = new MyPopupWindow(this);
		findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menuWindow.isShowing()) {
					menuWindow.dismissPop();
				} else {
					menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		// The bar lives in static fields, so it is built once per process and later MainActivity
		// instances reuse it.
		if (MyApplications.v == null) {
			createBar();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(mFinishReceiver, filter);
	}

	// 悬浮栏：wmParams 在底部显示首页按钮，wmParams2 不显示也不接收触摸
	private void createBar() {
		Context appContext = getApplicationContext();
		// Built from the application context, so the bar's window and views do not refer to this
		// activity, which may finish while the bar remains.
		MyApplications.wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		MyApplications.wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, bh,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		MyApplications.wmParams.gravity = Gravity.BOTTOM;
		// A 0-by-0, untouchable layout: the bar is hidden by switching to this, never by removing
		// the view.
		MyApplications.wmParams2 = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		LinearLayout bar = new LinearLayout(appContext);
		bar.setBackgroundColor(getResources().getColor(R.color.hls));
		Button home = new Button(appContext);
		home.setText("首页");
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button's context is the application context, so NEW_TASK is required.
				// CLEAR_TOP with SINGLE_TOP returns to the existing home screen and closes the
				// screens above it, rather than stacking a new one.
				Intent intent = new Intent(v.getContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				v.getContext().startActivity(intent);
			}
		});
		bar.addView(home);
		MyApplications.v = bar;
		// Starts in the hidden layout; screens switch it with updateViewLayout.
		MyApplications.wm.addView(bar, MyApplications.wmParams2);
	}

	// 悬浮栏回到首页的状态
	public static void setBtn() {
		MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
	}

	public void onClick(View v) {
		// Relies on the Integer tags set in onCreate; a view without one would throw on unboxing.
		int tag = (Integer) v.getTag();
		Intent intent;
		switch (tag) {
		case 1:
		case 2:
		case 3:
			intent = new Intent(this, DiseaseListActivity.class);
			// Tags 1 to 3 open the same screen and pass the tag itself as age_type.
			intent.putExtra("age_type", tag);
			break;
		case 4:
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("cs", 1);
			break;
		case 5:
			intent = new Intent(this, TechListActivity.class);
			break;
		case 6:
			intent = new Intent(this, VideosActivity.class);
			break;
		case 7:
			intent = new Intent(this, WelfareListActivity.class);
			break;
		case 8:
			intent = new Intent(this, YuYueActivity.class);
			break;
		case 9:
			intent = new Intent(this, YuYue1Activity.class);
			intent.putExtra("cs", 2);
			break;
		// Tag 10, and any other value, opens MoreListActivity.
		default:
			intent = new Intent(this, MoreListActivity.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the bar whenever the home screen comes to the front.
		setBtn();
		// 环境照片返回后，菜单的每个按钮都可再打开照片
		if (bzt == 1) {
			bzt = 0;
			bcs = 0;
		}
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);
	}
}
