/*
 * Collects a booking form of name, age, phone, doctor, a free-text field and a chosen project,
 * checks it locally, and posts it as a URL-encoded form to a fixed HTTPS endpoint on a background
 * thread. The outcome travels through the field cs: postData sets it from the JSON "is_success"
 * value, then the worker thread sends message 0 to a Handler that dismisses the progress dialog
 * and reports on the UI thread. The activity registers MainActivity's shared "finish" receiver in
 * onCreate and unregisters it in onDestroy. It also moves the app's floating view between two
 * layout params as the soft keyboard shows and hides.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norderex.android.view.MyLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YuYueActivity extends Activity implements View.OnClickListener {

	private EditText et1, et2, et3, et4, et5;
	/**
	 * Public and static, so code outside this class can write the chosen project into it; it is
	 * not focusable, so a tap opens the selection screen instead of the keyboard.
	 */
	public static EditText et6;
	private Button bt1;
	private Button bt2;
	private static ProgressDialog progress;

	private int cs1 = 0;
	private Context context;

	private String username;
	private String age;
	private String mobil;
	private String project = "";
	private String ly;
	private String doctorname = "";
	private static InputMethodManager imm;
	private static MyApplications mj;
	/**
	 * Holds the result of the last post: 1 after a 200 response whose is_success is "1", 0 after
	 * any other parsed value. It keeps its old value when the request fails, the status is not 200
	 * or the JSON lacks the key.
	 */
	private int cs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.yuyue);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mj = (MyApplications) getApplication();

		et1 = (EditText) findViewById(R.id.yet1);
		et2 = (EditText) findViewById(R.id.yet2);
		et3 = (EditText) findViewById(R.id.yet3);
		et4 = (EditText) findViewById(R.id.yet4);
		et5 = (EditText) findViewById(R.id.yet5);
		et6 = (EditText) findViewById(R.id.yet6);

		bt1 = (Button) findViewById(R.id.fh4);
		bt2 = (Button) findViewById(R.id.ybt2);
		bt1.setOnClickListener(this);
		// Tags 0, 1 and 2 are the cases in onClick; a clicked view without an Integer tag would
		// throw on the cast there.
		bt1.setTag(0);
		bt2.setOnClickListener(this);
		bt2.setTag(1);
		et6.setFocusable(false);// 可以点击
		et6.setOnClickListener(this);
		et6.setTag(2);

		MyLinearLayout mylinearlayout = (MyLinearLayout) findViewById(R.id.mylinearlayout);

		mylinearlayout.setOnkbdStateListener(new MyLinearLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {

				// A hidden keyboard uses wmParams and a shown keyboard uses wmParams2, so the
				// floating view follows the keyboard.
				switch (state) {
				case MyLinearLayout.KEYBOARD_STATE_HIDE:
					MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams);
					break;
				case MyLinearLayout.KEYBOARD_STATE_SHOW:
					MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
					break;
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(MainActivity.mFinishReceiver, filter);
	}

	/**
	 * Copies the current field text into the fields that postData later reads on the worker
	 * thread, so it must run before Reservation.
	 */
	private void GetText() {

		username = et1.getText().toString();
		age = et2.getText().toString();
		mobil = et3.getText().toString();

		doctorname = et4.getText().toString();

		ly = et5.getText().toString();
		project = et6.getText().toString();

	}

	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:// 标题栏点击事件：返回
			finish();
			break;
		case 1:// 点击事件：预约
			GetText();
			// Every field except the doctor name (et4) must be non-empty, and the phone must pass
			// isMobileNO; for example, a 10-digit number such as "1380000000" is rejected here.
			if (!(!username.equals("") && !mobil.equals("") && !age.equals("") && !project.equals("") && !ly.equals("") && isMobileNO(mobil)))
				Toast.makeText(context, "资料不正确！", Toast.LENGTH_SHORT).show();
			else
				Reservation();
			break;
		case 2:// 点击事件：选择项目
			Intent intent = new Intent(this, MySelectionActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 预约功能
	public void Reservation() {
		progress = new ProgressDialog(this);
		progress.setMessage("正在提交...");
		progress.show();
		// Created on the UI thread, so handleMessage runs there and can touch views; cs is written
		// by the worker before it sends the message.
		final Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					try {
						progress.dismiss();
						if (cs == 1) {
							Toast.makeText(context, "预约成功！", Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(context, "网络忙或资料不正确！", Toast.LENGTH_LONG).show();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};

		// postData catches its own exceptions, so message 0 is normally sent even after a network
		// failure, and the handler then reports according to whatever cs already holds.
		new Thread() {
			@Override
			public void run() {
				try {
					postData();
					// 向消息对列发消息
					Message msg = new Message();
					msg.what = 0;
					handler1.sendMessage(msg);
				} catch (Exception e) {

				}
			}

		}.start();

	}

	private void postData() {
		String destUrl = "https://app.vendor.example/clinic/yuyue.php";// 一个post地址
		HttpPost httpRequest = new HttpPost(destUrl);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("yyname", username));
		params.add(new BasicNameValuePair("yytel", mobil));
		params.add(new BasicNameValuePair("yyly", ly));
		params.add(new BasicNameValuePair("disease", project));
		params.add(new BasicNameValuePair("yyage", age));
		params.add(new BasicNameValuePair("doctorname", doctorname));
		Log.i("post", username + mobil);
		try {
			// UTF-8 encoding keeps non-ASCII names and notes intact in the form body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				try {
					JSONObject dataJson = new JSONObject(strResult);
					if (dataJson != null) {
						// getString throws JSONException when the key is missing, which is caught
						// below and leaves cs unchanged.
						String type = dataJson.getString("is_success");
						Log.i("type", dataJson.getString("is_success"));

						if (type.equals("1")) {
							cs = 1;
						} else {
							cs = 0;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("error occurs");
		}
	}

	// 验证手机号码是否合法
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 1 followed by a digit from 3 to 8:
		// "13900000000" matches, while "12900000000" and "1390000000" do not.
		Pattern p = Pattern.compile("^[1][3-8]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 更新全局视图布局
	@Override
	public void onResume() {
		super.onResume();
		// The floating view returns to wmParams only while MainActivity.bzt2 is 0.
		if (MainActivity.bzt2 == 0)
			MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams);

		// 页面统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.i("MainActivity", "onPause");
		super.onPause();
		// When bzt2 is 0 and the whole app is going to the background, the view switches to
		// wmParams2; in every other case bzt2 is reset to 0.
		if (MainActivity.bzt2 == 0 && mj.isApplicationBroughtToBackgroundByTask())
			MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
		else
			MainActivity.bzt2 = 0;
		// 页面统计
		StatService.onPause(this);
	}

	/**
	 * Back here always broadcasts "finish", whatever cs holds, closing every activity registered
	 * with the shared receiver, including this one. Returning false leaves the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getApplicationContext().sendBroadcast(new Intent("finish"));
			finish();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
