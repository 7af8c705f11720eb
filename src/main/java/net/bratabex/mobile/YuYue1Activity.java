/*
 * Shows a full-screen WebView that loads a fixed consultation page with JavaScript and DOM storage
 * on, and keeps every link it follows inside that same WebView. It joins the app-wide "finish"
 * broadcast through MainActivity's shared receiver, which is registered in onCreate and
 * unregistered in onDestroy, so the two calls must stay paired. The int extra "cs" decides whether
 * Back also broadcasts "finish" to close the other registered activities.
 */
package net.bratabex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

@SuppressLint("SetJavaScriptEnabled")
public class YuYue1Activity extends Activity {

	private WebView web;

	private Context context;

	/**
	 * Taken from the "cs" extra; only the value 2 makes Back close the other activities as well.
	 */
	private int cs;
	private static MyApplications mj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.yuyue1);

		mj = (MyApplications) getApplication();
		Intent intent = getIntent();
		// getExtras() returns null when the starting intent carries no extras, which would throw
		// here, so the intent that starts this screen must always include "cs".
		cs = intent.getExtras().getInt("cs");

		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(MainActivity.mFinishReceiver, filter);

		web = (WebView) findViewById(R.id.yweb);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.loadUrl("http://www.clinic.example/zxzx/zixun.shtml?utm_source=xinmeiti-app&utm_medium=cpa&utm_term=android&utm_content=yiyuan-clinic&utm_campaign=yiyuanpinpai-yiyuanpinpai");
		// Returning true after loadUrl keeps each clicked link in this WebView instead of handing
		// the URL to another app.
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				view.loadUrl(url);
				return true;

			}

		});

		Toast.makeText(context, "正在连接，请稍候...",
                Toast.LENGTH_SHORT).show();

		// 标题栏点击事件：返回
		findViewById(R.id.abtn1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
			}
		});

	}

	// 更新全局视图布局
	@Override
	public void onResume() {
		super.onResume();
		// The floating view moves to wmParams2 only while MainActivity.bzt2 is 0.
		if (MainActivity.bzt2 == 0)
			MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
		
		// 页面统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// 页面统计
		StatService.onPause(this);
	}

	/**
	 * Back always finishes this screen; with cs 2 it first tells every activity registered for
	 * "finish" to close too. Returning false leaves the key event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cs == 2)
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
