package net.bratabex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norderex.android.tools.AsyncImageLoader;

import java.lang.ref.SoftReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class OnlineTest extends AppTestBase {

	private static Adapter waitForGrid(View grid) throws InterruptedException {
		waitFor(() -> ((GridView) grid).getAdapter() != null && ((GridView) grid).getAdapter().getCount() > 0);
		return ((GridView) grid).getAdapter();
	}

	private static String text(View cell) {
		return ((TextView) (cell instanceof TextView ? cell : ((LinearLayout) cell).getChildAt(1))).getText().toString();
	}

	@Test
	public void diseaseTypesOfEachAgeGroupLeadToArticlesAndTheirText() throws Exception {
		String[] firstType = { "先天性心脏病", "冠心病", "高血压" };
		int[] doctors = { 3, 4, 4 };
		int[] buttons = { R.id.imgbt1, R.id.imgbt2, R.id.imgbt3 };
		DiseaseListActivity list = null;
		for (int group = 0; group < 3; group++) {
			list = open(main, main.findViewById(buttons[group]), DiseaseListActivity.class);
			Adapter types = waitForGrid(list.findViewById(R.id.gv));
			assertEquals(firstType[group], text(types.getView(0, null, null)));
			assertEquals(doctors[group], ((GridView) list.findViewById(R.id.gv2)).getAdapter().getCount());
		}
		// 高血压: one article, two doctors
		View type = ((GridView) list.findViewById(R.id.gv)).getAdapter().getView(0, null, null);
		ArticleListActivity articles = open(list, type, ArticleListActivity.class);
		assertEquals("高血压", ((TextView) articles.findViewById(R.id.atv)).getText().toString());
		Adapter titles = waitForGrid(articles.findViewById(R.id.agv));
		assertEquals(1, titles.getCount());
		assertEquals(2, ((GridView) articles.findViewById(R.id.agv2)).getAdapter().getCount());
		ContentActivity content = open(articles, titles.getView(0, null, null), ContentActivity.class);
		waitFor(() -> ((TextView) content.findViewById(R.id.ctext)).getText().length() > 0);
		assertEquals("高血压的日常管理", ((TextView) content.findViewById(R.id.ttext)).getText().toString());
		assertTrue(((TextView) content.findViewById(R.id.ctext)).getText().toString().startsWith("低盐饮食"));
		// a list that is left no longer listens for the finish broadcast
		DiseaseListActivity left = Robolectric.buildActivity(DiseaseListActivity.class,
				new Intent(main, DiseaseListActivity.class).putExtra("age_type", 1)).setup().destroy().get();
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertNotSame(left.getBaseContext(), registered.context);
		}
	}

	@Test
	public void doctorDetailShowsTheDoctorAndBooksOrCalls() throws Exception {
		DiseaseListActivity list = open(main, main.findViewById(R.id.imgbt2), DiseaseListActivity.class);
		LinearLayout cell = (LinearLayout) waitForGrid(list.findViewById(R.id.gv2)).getView(1, null, null);
		DoctorDetailActivity doctor = open(list, cell.getChildAt(0), DoctorDetailActivity.class);
		waitFor(() -> ((TextView) doctor.findViewById(R.id.dname)).getText().length() > 0
				&& ((ImageView) doctor.findViewById(R.id.image)).getDrawable() != null);
		assertEquals("陈志刚", ((TextView) doctor.findViewById(R.id.dname)).getText().toString());
		assertEquals("主任医师", ((TextView) doctor.findViewById(R.id.dname2)).getText().toString());
		assertEquals("心内科", ((TextView) doctor.findViewById(R.id.dname3)).getText().toString());
		assertTrue(((TextView) doctor.findViewById(R.id.description)).getText().toString().contains("介入"));
		assertTrue(((TextView) doctor.findViewById(R.id.description2)).getText().toString().contains("射频消融"));
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) doctor.findViewById(R.id.image)).getDrawable();
		assertEquals(0xFFCC6633, picture.getBitmap().getPixel(5, 5));
		doctor.findViewById(R.id.imgbtn1).performClick();
		Intent book = shadowOf(doctor).getNextStartedActivity();
		assertEquals(YuYue1Activity.class.getName(), book.getComponent().getClassName());
		assertEquals(1, book.getIntExtra("cs", 0));
		doctor.findViewById(R.id.imgbtn2).performClick();
		Intent dial = shadowOf(doctor).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getData().toString());
	}

	@Test
	public void techniquesListEachDepartmentAndOpenTheirDoctors() throws Exception {
		TechListActivity techs = open(main, main.findViewById(R.id.imgbt5), TechListActivity.class);
		Adapter surgery = waitForGrid(techs.findViewById(R.id.tgv));
		assertEquals(3, surgery.getCount());
		assertEquals("非体外循环冠脉搭桥", text(surgery.getView(0, null, null)));
		techs.findViewById(R.id.tbt2).performClick();
		Adapter medicine = ((GridView) techs.findViewById(R.id.tgv)).getAdapter();
		assertEquals(3, medicine.getCount());
		assertEquals("冠脉介入治疗", text(medicine.getView(0, null, null)));
		TechDetailActivity detail = open(techs, medicine.getView(1, null, null), TechDetailActivity.class);
		Adapter doctors = waitForGrid(detail.findViewById(R.id.gv2));
		assertEquals("射频消融", ((TextView) detail.findViewById(R.id.ttv)).getText().toString());
		assertEquals(1, doctors.getCount());
		assertEquals("陈志刚", text(doctors.getView(0, null, null)));
	}

	@Test
	public void videosLoadByCategoryAndPlayInTheWebPage() throws Exception {
		// a thumbnail whose earlier decode failed is fetched again
		new AsyncImageLoader();
		AsyncImageLoader.imageCache.put("http://app.api-host.example/norderex/pic.php?c=d04040",
				new SoftReference<Bitmap>(null));
		VideosActivity videos = open(main, main.findViewById(R.id.imgbt6), VideosActivity.class);
		Spinner categories = (Spinner) videos.findViewById(R.id.vspinner);
		assertTrue(categories.getPaddingLeft() + categories.getPaddingRight() < categories.getWidth());
		GridView grid = (GridView) videos.findViewById(R.id.gv);
		Adapter first = waitForGrid(grid);
		assertEquals(2, first.getCount());
		ImageView thumbnail = (ImageView) ((FrameLayout) first.getView(0, null, grid)).getChildAt(0);
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFD04040);
		thumbnail.performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://api.healthapp.example/app/play.php?id=1", play.getStringExtra("url"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, play).setup().get();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(play.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
		((Spinner) videos.findViewById(R.id.vspinner)).setSelection(4);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		((FrameLayout) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
		assertEquals("该视频暂不可播放", ShadowToast.getTextOfLatestToast());
		((Spinner) videos.findViewById(R.id.vspinner)).setSelection(0);
		waitFor(() -> grid.getAdapter().getCount() == 6);
	}

	@Test
	public void onlineConsultLoadsItsPage() {
		YuYue1Activity consult = open(main, main.findViewById(R.id.imgbt9), YuYue1Activity.class);
		assertNotNull(shadowOf((WebView) consult.findViewById(R.id.yweb)).getLastLoadedUrl());
		assertTrue(shadowOf((WebView) consult.findViewById(R.id.yweb)).getLastLoadedUrl()
				.startsWith("http://www.clinic.example/zxzx/zixun.shtml"));
	}
}
