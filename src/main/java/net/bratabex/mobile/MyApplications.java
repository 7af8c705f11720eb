/*
 * Application holding state shared by every screen: the floating bar's window, view and two
 * layouts, plus a list of live activities kept current by lifecycle callbacks.
 * MainActivity.mFinishReceiver walks that list, and screens' onPause methods call
 * isApplicationBroughtToBackgroundByTask to decide whether to hide the bar.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class MyApplications extends Application {
	// 悬浮栏：MainActivity 创建，各页面在 wmParams（显示）和 wmParams2（隐藏）之间切换
	public static WindowManager wm;
	public static View v;
	public static WindowManager.LayoutParams wmParams, wmParams2;
	// 打开着的页面，MainActivity.mFinishReceiver 从中找到注册它的页面
	public static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Added at creation and removed only at destruction, so a finishing activity stays
				// listed until it is destroyed.
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	// 栈顶的 Activity 已不是本应用的，说明应用被切到了后台
	public boolean isApplicationBroughtToBackgroundByTask() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Requests only the top task. getRunningTasks is deprecated, and on newer platforms it may
		// report only the caller's own tasks, so this can return false even when the app is in the
		// background. An empty result also returns false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
