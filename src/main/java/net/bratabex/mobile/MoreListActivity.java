/*
 * Shows a four-row "more" menu and runs an in-app update check. Each row carries an Integer tag,
 * and one click handler dispatches on it: rows 1 and 4 open AboutActivity with extra "cs" set to 2
 * or 3, row 2 opens the feedback screen, and row 3 starts the update check. The check shows a
 * progress dialog and fetches the server version on a worker thread. It then posts a code to a
 * Handler, which shows the result on the UI thread: 0 for a newer version, 1 for up to date, 2 for
 * no network or a failed fetch. Lifecycle methods move a floating view shared through
 * MyApplications according to MainActivity.bzt2, and the shared "finish" receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.fb.FeedbackAgent;
import com.norderex.android.tools.Configs;
import com.norderex.android.tools.DownloadService;
import com.norderex.android.tools.NetworkTool;

import org.json.JSONObject;

public class MoreListActivity extends Activity  implements OnClickListener
{
	/**
	 * Set in onCreate and used when the feedback agent is built.
	 */
	private static Context context;
	private RelativeLayout rl1,rl2,rl3,rl4;
	private MyApplications app;
	private Button backButton;
	private int contentType=0;
    /**
     * Written by the worker thread in getServerVerCode and compared on that same thread before a
     * message is posted.
     */
    private int  newVerCode=0;
    /**
     * Download address read later by the update dialog, so it must be set before message 0 is
     * handled.
     */
    private String updatUrl;
    private String  newVerName="";
    /**
     * Static so the worker thread and the Handler reach the same dialog; getServerVerCode cancels
     * it after a successful parse, and message 2 cancels it otherwise.
     */
    private static ProgressDialog progress;
    public static LinearLayout ll;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);     
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.morelist);
		context=this; 
		app=(MyApplications)getApplication();
		rl1 = (RelativeLayout)findViewById(R.id.rl1);
		rl1.setOnClickListener(this);
		// onClick unboxes getTag() to int, so every row wired to this listener needs an Integer
		// tag or the click throws.
		rl1.setTag(1);
		rl2 = (RelativeLayout)findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		rl2.setTag(2);
		rl3 = (RelativeLayout)findViewById(R.id.rl3);
		rl3.setOnClickListener(this);
		rl3.setTag(3);
		rl4 = (RelativeLayout)findViewById(R.id.rl4);
		rl4.setOnClickListener(this);
		rl4.setTag(4);
		backButton=(Button)findViewById(R.id.fh1);
		backButton.setOnClickListener(new OnClickListener()
        {
	    	    public void onClick(View v)
	    	    { 
	    	    	finish();
	    	    }
	    });
		// MainActivity.mFinishReceiver is shared with other screens, so this registration must
		// stay paired with the unregister in onDestroy.
		IntentFilter filter= new IntentFilter();
		filter.addAction("finish");
		registerReceiver(MainActivity.mFinishReceiver,filter); 
	}
	 public void onClick(View v)
	 {
		 int t =(Integer)v.getTag();
		 switch(t)
		 {
		  case 4:
			  Intent intent=new Intent(this,AboutActivity.class);
			  intent.putExtra("cs", 3);
			  startActivity(intent);
			 break;
		  case 1:
			  Intent intent1=new Intent(this,AboutActivity.class);
			  intent1.putExtra("cs", 2);
			  startActivity(intent1);
			 break;
		  case 3:
			  update();
			 break;	 
		  case 2:
			  FeedbackAgent agent = new FeedbackAgent(context);
			  agent.startFeedbackActivity();
			  // Puts the floating view into the wmParams2 layout, the same one onPause uses when
			  // the app goes to the background.
			  MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
			 break;
		 } 
	 }
	 private void update()
	 {
		final ConnectivityManager cnManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Read once before the thread starts, so the check uses the network state at the moment of
		// the click; it is null when no network is active.
		final NetworkInfo info = cnManager.getActiveNetworkInfo(); 
        progress = new ProgressDialog(MoreListActivity.this);
   		progress.setMessage("正在检测...");
   		progress.show();
        final Handler myhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					doNewVersionUpdate();   
					break;
				case 1:
					notNewVersionShow();
					break;
				case 2:
					Toast.makeText(MoreListActivity.this, "网络不可用~", Toast.LENGTH_SHORT).show();
					progress.cancel();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
		new Thread(){
			public void run() {
				try {
					if (info == null || !info.isAvailable())
					{
						Message msg=new Message();
						msg.what=2;
						myhandler.sendMessage(msg);
					}
					else
					{
				   	// Example: server edition "12" against installed code 11 gives 12 > 11 and
				   	// message 0 (update prompt); with installed 12 it gives message 1.
				   	if(getServerVerCode())
				   	{ 
				 	    int vercode=Configs.getVerCode(MoreListActivity.this);
		                Log.i("vercode", vercode+"---------");	
				      if(newVerCode>vercode)
				      {
				    	  Message msg=new Message();
				    	  msg.what=0;
				    	  myhandler.sendMessage(msg);
				      }
				      else
				      {
				    	  Message msg=new Message();
				    	  msg.what=1;
				    	  myhandler.sendMessage(msg);
				      }
				   	}
				   	else
				   		myhandler.sendEmptyMessage(2);
					}
		   	    }catch (Exception e) {
		   	    	// Only logged; no message is posted on this path.
		   	    	Log.e("Exception",e.toString());
		   	    }
			}}.start();
	 }
		  /**
		   * Returns false if the fetch or JSON parse throws before result is set, leaving progress
		   * open for the caller's message 2 to cancel. A missing or non-numeric "edition" (for
		   * example "abc" throwing NumberFormatException) also returns false, after resetting
		   * newVerCode to -1 and updatUrl to empty.
		   */
		  private boolean getServerVerCode() {
				boolean result=false;
				try {
					String verjson =NetworkTool.getContent1("https://app.update-server.example/heart/api/appbanben/phone.php?do=getAppInfo&appid=7");
	                JSONObject data=new JSONObject(verjson);
	                progress.cancel();
	                if(data.getString("type").endsWith("0"))
	                {
	                	JSONObject obj=data.getJSONObject("data");
	                	try {
		                	newVerCode =Integer.parseInt(obj.getString("edition"));
		                	Log.i("newVercode", newVerCode+"////////"); 
		                	updatUrl=obj.getString("android");
	                	} catch (Exception e) {
	                		newVerCode = -1;
	                		updatUrl="";
	                		return result;
	                	}	
	                }
	                result=true;
				} catch (Exception e) {}
				return result;
			}
		  /**
		   * Shows the installed version name in a dialog whose only button dismisses it.
		   */
		  private void notNewVersionShow()
			{
				String verName = Configs.getVerName(this);
		        StringBuffer sb = new StringBuffer();
		        sb.append("当前版本:");
		        sb.append(verName);
		        sb.append("\n已是最新版,无需更新!");
		        new AlertDialog.Builder(MoreListActivity.this)
						.setTitle("软件更新")
						.setMessage(sb.toString())
						.setNegativeButton("确定", null)
						.create().show();
			}
		  private void doNewVersionUpdate() {
		        Configs.getVerName(this);
		        StringBuffer sb = new StringBuffer();
		        sb.append("发现新版本:");
		        sb.append(newVerName);
		        sb.append("\n是否更新 ?");
		        new AlertDialog.Builder(this)
		        .setTitle("软件更新")
		        .setMessage(sb.toString())
		        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// DownloadService receives the server-supplied address under the
						// "filename" key.
						Intent intent=new Intent(MoreListActivity.this,DownloadService.class);
						intent.putExtra("filename", updatUrl);
						intent.putExtra("appname", "示例诊所");
						startService(intent);
					}
				})
		        .setNegativeButton("暂不更新", null)
		        .create().show();
		   }
	  
	public void onResume()
	{
		super.onResume();
		// While bzt2 is 0, returning to this screen restores the floating view to the wmParams
		// layout.
		if(MainActivity.bzt2==0)
		MyApplications.wm.updateViewLayout(MyApplications.v,MyApplications.wmParams);
		StatService.onResume(this);
    }
	public void onPause()
	{
		Log.i("MainActivity", "onPause");
		super.onPause();
		// bzt2 set to 1 skips one background adjustment; the else branch resets it to 0, so the
		// flag is consumed by a single pause.
		if(MainActivity.bzt2==0&&app.isApplicationBroughtToBackgroundByTask())
		  {
			  MyApplications.wm.updateViewLayout(MyApplications.v,MyApplications.wmParams2);
		  }
		  else
		  {
			  MainActivity.bzt2=0;
		  }
		StatService.onPause(this);
	}
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	// MainActivity.setBtn runs before finishing, which the toolbar back button does
	        	// not do.
	        	MainActivity.setBtn();
	        	finish();
	        }
			return false;
	    } 

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the registerReceiver in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
