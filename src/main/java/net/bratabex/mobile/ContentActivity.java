/*
 * Article screen. It shows the title from the extras at once, then fetches NORDEREX_SERVER3 plus
 * the id on a worker thread. The worker stores the body in strResult and signals 0, or 1 on
 * failure, to a main-thread Handler. The Handler parses the first JSON object's title and content
 * into the views, or shows a network error toast, dismissing the progress dialog in both cases.
 * Pause and resume show or hide the floating bar kept in MyApplications.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norderex.android.tools.Configs;
import com.norderex.android.tools.NetworkTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情页面
 */
public class ContentActivity extends Activity {
	private TextView ttext, ctext;
	private String id, title, content, strResult;
	private static ProgressDialog progress;
	private MyApplications mj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content);
		mj = (MyApplications) getApplication();
		ttext = (TextView) findViewById(R.id.ttext);
		ctext = (TextView) findViewById(R.id.ctext);
		// Bottom padding equal to the floating bar's height keeps the end of the text from lying
		// under the bar.
		ctext.setPadding(10, 10, 10, MainActivity.bh);
		Bundle b = getIntent().getExtras();
		id = b.getString("id");
		title = b.getString("title");
		ttext.setText(title);
		progress = new ProgressDialog(this);
		progress.setMessage("正在加载...");
		progress.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The worker assigns strResult before sending message 0, so the body is in
					// place when this runs.
					detect2JSON(strResult);
					ttext.setText(title);
					ctext.setText(content);
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					progress.dismiss();
					Toast.makeText(ContentActivity.this, "网络链接有问题, 请稍候再试", Toast.LENGTH_LONG).show();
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
					strResult = NetworkTool.getContent(Configs.NORDEREX_SERVER3 + id);
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
		findViewById(R.id.fh6).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(MainActivity.mFinishReceiver, filter);
	}

	// json解析：[{title, content}]
	public void detect2JSON(String strResult) {
		try {
			// Only the first array element is read. An empty array or a missing key throws
			// JSONException, which is logged and leaves title and content as they were.
			JSONObject jsonObject = new JSONArray(strResult).getJSONObject(0);
			title = jsonObject.getString("title");
			content = jsonObject.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With bzt2 at 0, resuming switches the bar to wmParams, the visible layout.
		if (MainActivity.bzt2 == 0) {
			MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams);
		}
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.i("MainActivity", "onPause");
		super.onPause();
		// The bar is hidden only when another package's activity is on top; moving between this
		// app's screens leaves it to the next screen's onResume. The else branch resets bzt2, so a
		// nonzero value skips a single hide.
		if (MainActivity.bzt2 == 0 && mj.isApplicationBroughtToBackgroundByTask()) {
			MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
		} else {
			MainActivity.bzt2 = 0;
		}
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this screen's registration of the shared receiver made in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
