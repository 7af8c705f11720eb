/*
 * Shows the URL passed in the "url" extra full-screen in a WebView with JavaScript, plugins and
 * DOM storage on, and keeps every followed link inside that view. The lifecycle methods pause and
 * resume the WebView through callHiddenWebViewMethod, alongside the shared overlay layout and
 * statistics calls.
 */
package net.bratabex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
	
    private Context context;
    private WebView web;
	private static MyApplications app;
    
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
        context = this;
		
		app = (MyApplications) getApplication(); 

		IntentFilter filter = new IntentFilter();  
        filter.addAction("finish");  
        registerReceiver(MainActivity.mFinishReceiver, filter); 
        
    	Intent it = getIntent(); 
    	// An intent started without extras throws here, so callers must always supply "url".
    	String url = it.getExtras().getString("url");


		web = new WebView(this);  //通过新建对象获得WebView  
        //Wake the web up or enable it.  
        web.requestFocus();// 请求焦点  
        web.getSettings().setJavaScriptEnabled(true);  
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setAllowFileAccess(false);
        web.loadUrl(url);
        
        // Returning true after loadUrl keeps navigation in this WebView instead of handing links
        // to another app.
        web.setWebViewClient(new WebViewClient() {
		//  在当前WebView中加载点击的链接  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);//启用JS脚本  
				view.loadUrl(url); 				  				
				return true;   
			}});
		setContentView(web);
        Toast.makeText(context, "正在打开视频，请稍候...", Toast.LENGTH_LONG).show();
    }
    
    //通过反射调用WebView的同名方法，用于暂停和继续
    private void callHiddenWebViewMethod(String name){ 
     if(web != null){
      try {  
          Method method = WebView.class.getMethod(name);  
          method.invoke(web);
      } catch (NoSuchMethodException e) {  
          e.printStackTrace();  
      } catch (IllegalAccessException e) {  
          e.printStackTrace();  
      } catch (InvocationTargetException e) {  
          e.printStackTrace();  
      }  
     }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back steps through the page history first and closes the activity only when no history
		// remains; every key returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {		
			if(web.canGoBack()){
				web.goBack();
			}else{
				finish();
			}
		}		
		return false;  
	}
    
    @Override
	public void onResume() {
		super.onResume();
		if(MainActivity.bzt2 == 0){
            MyApplications.wm.updateViewLayout(
            		MyApplications.v,
            		MyApplications.wmParams2
            );
		}
		StatService.onResume(this);
		web.resumeTimers();
		callHiddenWebViewMethod("onResume");
	}
    
    // 记录页面切换
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// pauseTimers affects every WebView in the process, and onResume undoes it with
		// resumeTimers.
		web.pauseTimers();
		// When finishing, the page is replaced with a blank one and the WebView is swapped out of
		// the content view, so the video page stops running as the activity ends.
		if(isFinishing()){
			web.loadUrl("about:blank"); 
			setContentView(R.layout.webview);
		}
		callHiddenWebViewMethod("onPause");
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
