package net.bratabex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norderex.android.tools.DownloadService;
import com.norderex.android.tools.XListView;
import com.norderex.android.view.MyLinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ClinicServer;

public class FormsTest extends AppTestBase {

	private static int rows(XListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String dialogSays() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void welfareNewsLoadsPagesRefreshesAndOpensAPost() throws Exception {
		WelfareListActivity welfare = open(main, main.findViewById(R.id.imgbt7), WelfareListActivity.class);
		XListView list = (XListView) welfare.findViewById(R.id.clist);
		waitFor(() -> list.getAdapter() != null && rows(list) == 10 && list.getChildCount() > 2);
		View first = list.getChildAt(1);
		assertEquals("2014-06-01", ((TextView) first.findViewById(R.id.wtv)).getText().toString());
		assertEquals("先心病患儿救助基金启动", ((TextView) first.findViewById(R.id.wtv2)).getText().toString());
		waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.wimg)).getDrawable() instanceof BitmapDrawable);
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.wimg)).getDrawable();
		int pixel = picture.getBitmap().getPixel(1, 1);// e06030, in RGB 565
		assertTrue(Color.red(pixel) > 0xD0 && Color.green(pixel) < 0x70 && Color.blue(pixel) < 0x40);
		// the footer asks for the next page
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(list) == 13);
		// pulling down at the top refreshes and shows the time
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 210, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 210, 0));
		assertEquals("刚刚", ((TextView) list.findViewById(R.id.xlistview_header_time)).getText().toString());
		// a row's position is that of the data list, past the header
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent post = shadowOf(welfare).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("102", post.getStringExtra("id"));
		assertEquals("社区义诊走进示例区", post.getStringExtra("title"));
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, post).setup().get();
		waitFor(() -> ((TextView) content.findViewById(R.id.ctext)).getText().toString().startsWith("专家团队"));
	}

	/** Takes the step, then waits until the loading dialog it showed has closed and a new toast says the text. */
	private static void saysSo(String text, Runnable step) throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		step.run();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing() && ShadowToast.shownToastCount() > toasts);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheServerDownEachScreenSaysSo() throws Exception {
		String fails = "网络链接有问题, 请稍候再试";
		ClinicServer.stop();
		try {
			WelfareListActivity[] welfare = new WelfareListActivity[1];
			saysSo(fails, () -> welfare[0] = open(main, main.findViewById(R.id.imgbt7), WelfareListActivity.class));
			// asking for more with no list loaded
			welfare[0].onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			saysSo(fails, () -> open(main, main.findViewById(R.id.imgbt1), DiseaseListActivity.class));
			saysSo(fails, () -> open(main, main.findViewById(R.id.imgbt5), TechListActivity.class));
			saysSo(fails, () -> Robolectric.buildActivity(TechDetailActivity.class,
					new Intent(main, TechDetailActivity.class).putExtra("tid", "5")).setup());
			saysSo(fails, () -> Robolectric.buildActivity(DoctorDetailActivity.class,
					new Intent(main, DoctorDetailActivity.class).putExtra("did", "2")).setup());
			MoreListActivity more = open(main, main.findViewById(R.id.imgbt10), MoreListActivity.class);
			saysSo("网络不可用~", () -> more.findViewById(R.id.rl3).performClick());
		} finally {
			ClinicServer.start(80);
		}
	}

	@Test
	public void appointmentChecksTheFormPicksADiseaseAndIsStored() throws Exception {
		YuYueActivity form = open(main, main.findViewById(R.id.imgbt8), YuYueActivity.class);
		MyLinearLayout root = (MyLinearLayout) form.findViewById(R.id.mylinearlayout);
		root.layout(0, 0, root.getWidth(), root.getHeight() / 2);
		assertSame(MyApplications.wmParams2, MyApplications.v.getLayoutParams());
		root.layout(0, 0, root.getWidth(), root.getHeight() * 2);
		assertSame(MyApplications.wmParams, MyApplications.v.getLayoutParams());
		((EditText) form.findViewById(R.id.yet1)).setText("张三");
		((EditText) form.findViewById(R.id.yet2)).setText("56");
		((EditText) form.findViewById(R.id.yet3)).setText("12345");
		((EditText) form.findViewById(R.id.yet5)).setText("活动后胸闷");
		MySelectionActivity pick = open(form, form.findViewById(R.id.yet6), MySelectionActivity.class);
		ListView groups = (ListView) pick.findViewById(R.id.list);
		groups.performItemClick(null, 1, 1);
		ImageView mark = (ImageView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.imageview);
		assertEquals(R.drawable.radio_sel, shadowOf(mark.getDrawable()).getCreatedFromResId());
		ListView diseases = (ListView) pick.findViewById(R.id.list1);
		assertEquals(10, diseases.getAdapter().getCount());
		diseases.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		assertEquals("冠心病", ((EditText) form.findViewById(R.id.yet6)).getText().toString());
		int stored = ClinicServer.appointments.size();
		form.findViewById(R.id.ybt2).performClick();
		assertEquals("资料不正确！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.yet3)).setText("13812345678");
		form.findViewById(R.id.ybt2).performClick();
		waitFor(() -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		assertEquals(stored + 1, ClinicServer.appointments.size());
		Map<String, String> appointment = ClinicServer.appointments.get(stored);
		assertEquals("张三", appointment.get("yyname"));
		assertEquals("13812345678", appointment.get("yytel"));
		assertEquals("冠心病", appointment.get("disease"));
	}

	@Test
	public void moreMenuOpensItsPagesAndDownloadsANewVersion() throws Exception {
		MoreListActivity more = open(main, main.findViewById(R.id.imgbt10), MoreListActivity.class);
		more.findViewById(R.id.rl1).performClick();
		assertEquals(2, shadowOf(more).getNextStartedActivity().getIntExtra("cs", 0));
		more.findViewById(R.id.rl4).performClick();
		assertEquals(3, shadowOf(more).getNextStartedActivity().getIntExtra("cs", 0));
		more.findViewById(R.id.rl2).performClick();
		assertSame(MyApplications.wmParams2, MyApplications.v.getLayoutParams());
		ClinicServer.edition = "2";
		more.findViewById(R.id.rl3).performClick();
		waitFor(() -> dialogSays().startsWith("发现新版本"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(more).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		File apk = new File(Environment.getExternalStorageDirectory(), "示例诊所.apk");
		assertEquals("apk of version 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateCheckWithoutANewerVersionOrANetwork() throws Exception {
		MoreListActivity more = open(main, main.findViewById(R.id.imgbt10), MoreListActivity.class);
		ClinicServer.edition = "1";
		more.findViewById(R.id.rl3).performClick();
		waitFor(() -> dialogSays().endsWith("已是最新版,无需更新!"));
		shadowOf((ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		more.findViewById(R.id.rl3).performClick();
		waitFor(() -> "网络不可用~".equals(ShadowToast.getTextOfLatestToast()));
	}
}
