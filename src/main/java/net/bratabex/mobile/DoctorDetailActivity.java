/*
 * Shows one doctor's details, namely name, title, department, introduction and specialty, with a
 * picture and buttons to go back, book an appointment and dial a fixed number. onCreate reads did
 * and picture from the intent, shows a progress dialog and starts two worker threads: one fetches
 * the detail JSON and posts message 0, or 2 on failure; the other takes the picture from
 * AsyncImageLoader's shared cache or downloads and caches it, then posts message 1. The UI-thread
 * Handler parses the JSON into fields and fills the views, or sets the bitmap held in bitmap1. The
 * finish receiver, the overlay layout switching and the StatService calls follow the same pattern
 * as the disease list screen.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norderex.android.tools.AsyncImageLoader;
import com.norderex.android.tools.NetworkTool;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 专家详情页面
public class DoctorDetailActivity extends Activity {
	String TAG = "Detail message";
	private static Context context;
	private String did;// 专家id
	private TextView nameView, titleView, departmentView, introductionView, specialtyView;
	private LinearLayout ll;
	private List<Map<String, Object>> statuse;
	/**
	 * Written by the detail thread before it posts message 0, then parsed on the UI thread.
	 */
	private String verjson;
	private Button debt1;
	/**
	 * Filled by detect2JSON; if parsing fails they stay null and setText shows nothing.
	 */
	private String description, description2;
	private ProgressDialog progress;
	private ImageView imageview, imgbt1, imgbt2;
	private String dname1, dname2, dname3, picture;
	private MyApplications mj;
	/**
	 * Set by the picture thread before it posts message 1; the Handler reads it through get().
	 */
	private SoftReference<Bitmap> bitmap1 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消掉窗口标题，其实就是应用程序的名字
		setContentView(R.layout.doctor);
		context = this;
		mj = (MyApplications) getApplication();
		nameView = (TextView) findViewById(R.id.dname);
		titleView = (TextView) findViewById(R.id.dname2);
		departmentView = (TextView) findViewById(R.id.dname3);
		introductionView = (TextView) findViewById(R.id.description);
		specialtyView = (TextView) findViewById(R.id.description2);
		imageview = (ImageView) findViewById(R.id.image);
		imgbt1 = (ImageView) findViewById(R.id.imgbtn1);
		imgbt2 = (ImageView) findViewById(R.id.imgbtn2);
		// The picture is 40% of the screen width with the same 1.2 height ratio as the list cells,
		// e.g. 720 gives 288 by 345 px.
		int width = (int) (MainActivity.w * 0.4);
		int high = (int) (width * 1.2);
		imageview.setLayoutParams(new LinearLayout.LayoutParams(width, high));
		specialtyView.setPadding(10, 10, 10, MainActivity.bh); // 设置边距
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// did and picture come from the doctor grid; picture may be null, and then the picture
		// thread posts nothing.
		did = b.getString("did");
		picture = b.getString("picture");
		// 返回按钮
		debt1 = (Button) findViewById(R.id.detbtn1);
		debt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();// 结束当前Activity
			}
		});
		// 预约按钮
		imgbt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, YuYue1Activity.class);
				intent.putExtra("cs", 1);
				startActivity(intent);
				// Each tap logs two events, one with each label; the phone button does the same.
				StatService.onEvent(DoctorDetailActivity.this, "yuyue", "pass", 1);
                StatService.onEvent(context, "yuyue", "eventLabel", 1);
			}
		});
		// 电话按钮
		imgbt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:400-000-0000"));
				startActivity(intent);
				StatService.onEvent(DoctorDetailActivity.this, "tel", "pass", 1);
                StatService.onEvent(context, "tel", "eventLabel", 1);
			}
		});
		this.progress = new ProgressDialog(this); // 建立一个进度框
		this.progress.setMessage("正在加载..."); // 进度框显示的内容
		this.progress.show(); // 显示进度框
		// Built on the UI thread. Message 0 fills the text views and message 1 sets the picture;
		// they touch different views, so either may arrive first. Message 2 says the detail failed.
		final Handler handler = new Handler() {// 主线程定义执行什么
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					detect2JSON(verjson); // json解析
					nameView.setText(dname1);
					titleView.setText(dname2);
					departmentView.setText(dname3);
					introductionView.setText(description);
					specialtyView.setText(description2);
					try {
						progress.dismiss(); // 关闭进度框
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					imageview.setImageBitmap(bitmap1.get());
					break;
				case 2:
					progress.dismiss();
					Toast.makeText(context, "网络链接有问题, 请稍候再试", Toast.LENGTH_LONG).show();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					// If the request throws, message 2 closes the dialog and says so.
					verjson = NetworkTool
							.getContent("http://api.example/app/doctorDetail.php?did="
									+ did);
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
		// 图片处理
		new Thread() {
			public void run() {
				try {
					if (picture != null) {
						// The cache is keyed by picture URL and shared with AsyncImageLoader, so a
						// picture already shown in the doctor grid is reused without a download.
						if (AsyncImageLoader.imageCache.containsKey(picture)) {
							bitmap1 = AsyncImageLoader.imageCache
									.get(picture);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							Log.i("map", "11111");
						} else {
							// On a cache miss the picture is downloaded and decoded, stored in the
							// shared cache under its URL, and then posted. Any download or decode
							// error is swallowed, so the image view stays unchanged and no message
							// is sent.
							URL aryURI = new URL(picture);
							URLConnection conn = aryURI.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							Bitmap map = BitmapFactory.decodeStream(is);
							is.close();
							AsyncImageLoader.imageCache.put(picture,
									new SoftReference<Bitmap>(map));
							bitmap1 = new SoftReference<Bitmap>(map);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							Log.i("map", "22222");
						}
					}
				} catch (Exception e) {
				}

			}
		}.start();

		// mFinishReceiver定义在MainActivity中，finish();退出应用
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		// Registered here and unregistered in onDestroy with the same receiver object; the two
		// calls must stay paired.
		registerReceiver(MainActivity.mFinishReceiver, filter);
	}

	// json解析
	public void detect2JSON(String strResult) {
		try {
			// The reply must be a JSON array whose first element holds the keys read below; they
			// are read in order, so on a missing key the later fields keep their previous values,
			// null on the first load.
			JSONArray jsonArray = new JSONArray(strResult);
			JSONObject jsonObject = (JSONObject) jsonArray.get(0);
			dname1 = jsonObject.getString("title");
			dname2 = jsonObject.getString("doctortitles");
			dname3 = jsonObject.getString("docotrkeshi");
			description = jsonObject.getString("introduction");
			description2 = jsonObject.getString("good");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Same overlay handling as the disease list: the wmParams layout when MainActivity.bzt2 is
		// 0.
		if(MainActivity.bzt2==0){
		MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams);// 两个返回按钮显示
		}
		 StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		Log.i("MainActivity", "onPause");
		super.onPause();
		// wmParams2 only when bzt2 is 0 and mj.isApplicationBroughtToBackgroundByTask() is true;
		// otherwise bzt2 is reset to 0.
		if(MainActivity.bzt2==0&&mj.isApplicationBroughtToBackgroundByTask()){
		MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);// 首页隐藏返回按钮
		}else{
		    MainActivity.bzt2=0;
		}
		 StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
