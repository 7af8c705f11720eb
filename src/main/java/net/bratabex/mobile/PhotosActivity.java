/*
 * Hosts a MyViewGroup1 inside the mll container and exposes that container through the static
 * field ll. The close button sets MainActivity.bzt and bzt2 to 1 before finishing. bzt2 then
 * steers onPause, and the same floating-view handling and shared finish receiver as the other
 * screens apply.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.norderex.android.view.MyViewGroup1;

public class PhotosActivity extends Activity
{
	private Button bt;
    MyApplications app;
    private static Context context;
    private MyViewGroup1 vg; 
	public static LinearLayout ll; 
	public void onCreate(Bundle savedInstanceState)
	{
	       super.onCreate(savedInstanceState);  
	       requestWindowFeature(Window.FEATURE_NO_TITLE); 
	       context = this;
	       setContentView(R.layout.photos);
	       ll = (LinearLayout) findViewById(R.id.mll); 
	       vg = new MyViewGroup1(context);
		   ll.addView(vg);
	       app=(MyApplications)getApplication();
	       bt=(Button)findViewById(R.id.abtn1);
	       bt.setOnClickListener(new OnClickListener()
	       {
	    	    @Override
	    	    public void onClick(View v)
	    	    {
	    	    	MainActivity.bzt=1;
	    	    	// With bzt2 at 1, the onPause that follows takes the else branch and resets it
	    	    	// to 0 instead of moving the floating view.
	    	    	MainActivity.bzt2=1;
	    	    	finish();
	    	    } 
	       }); 
	       IntentFilter filter= new IntentFilter();
	       filter.addAction("finish");
	       registerReceiver(MainActivity.mFinishReceiver,filter); 
	}
	public void onResume()
	{
		super.onResume();
		// The floating view is restored only while bzt2 is 0.
		if(MainActivity.bzt2==0)
		MyApplications.wm.updateViewLayout(MyApplications.v,MyApplications.wmParams);
		StatService.onResume(this);
    }
	public void onPause()
	{
		Log.i("MainActivity", "onPause");
		super.onPause();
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the registerReceiver in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
