/*
 * Lists items of one department as single-line text rows in a grid. The full JSON reply is fetched
 * once on a background thread and kept in strResult. init re-filters that cached reply into list
 * by the department in mtech and rebinds the grid. The two segment buttons change mtech and call
 * init without fetching again. Tapping a row opens TechDetailActivity and passes the row's tid,
 * title and comment as extras, which are the keys that activity reads.
 */
package net.bratabex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norderex.android.tools.NetworkTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechListActivity extends Activity {
    private MyApplications mj;
    private Context context;
    private String strResult;
    private ProgressDialog progress;
    /**
     * Department filter compared for exact string equality with each object's departments value;
     * it starts as the first button's value.
     */
    private String mtech;
    private int gvh,mwidth,mwidth2,spacing;
    private Button bt1,bt2;
    private GridView gv;
    public static LinearLayout mll;
    /**
     * Rebuilt by detect2JSON on every init call and read by position in baseAdapter.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    @Override
    @SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.techlist);
        context=this;
        mll=(LinearLayout)findViewById(R.id.mll);
        gv=(GridView)findViewById(R.id.tgv);
        mj=(MyApplications)getApplication();
        mwidth=MainActivity.w;
        spacing=(int)(1*mj.getDensity());
        mwidth2=mwidth-spacing*3;
        mtech="外科";
		// Started before the buttons are wired; a button pressed before the reply arrives calls
		// init with strResult still null, so the grid is bound to an empty list.
		getnetwork();
		        bt1=(Button)findViewById(R.id.tbt1);
        bt1.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				mtech="外科";
				// Re-filters the cached reply; no network request is made.
				init();
				bt1.setBackgroundResource(R.drawable.techseg0_1);
		        bt2.setBackgroundResource(R.drawable.techseg1_0);
				
			}
	    	
	    });
        bt2=(Button)findViewById(R.id.tbt2);
        bt2.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				mtech="内科";
				init();
				bt1.setBackgroundResource(R.drawable.techseg0_0);
		        bt2.setBackgroundResource(R.drawable.techseg1_1);
				
			}
	    	
	    });
        
        IntentFilter intentToReceive = new IntentFilter();
	 	intentToReceive.addAction("finish");
	 	this.registerReceiver(MainActivity.mFinishReceiver, intentToReceive);
	 	findViewById(R.id.fh8).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
	    	
	    });
    }
    /**
     * Shows a progress dialog and fetches the whole list once; the handler is created here on the
     * main thread, so init runs on the main thread after the dialog is dismissed.
     */
    void getnetwork()
    {
    	progress = new ProgressDialog(this);
		progress.setMessage("正在加载...");
		progress.show();
		 final Handler handler = new Handler() {
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		            case 0:
		            	try {
							progress.dismiss();
							// Any exception from dismissing or from init is printed and kept
							// inside the handler.
							init();
						} catch (Exception e) {
							e.printStackTrace();
						}
		            break;
		            case 1:
		            	progress.dismiss();
		            	Toast.makeText(context, "网络链接有问题, 请稍候再试", Toast.LENGTH_LONG).show();
		            break;
		            default:
		            	super.handleMessage(msg);
		            break;
					}
					};
				};
    	new Thread() {
	       public void run() {
	    	   try {
	   			strResult = NetworkTool.getContent1("http://app.clinic-api.example/app/techList.php?ks=");
	               Message msg = new Message();
	               msg.what = 0;
	               handler.sendMessage(msg);
	               } catch (Exception e) {
	               handler.sendEmptyMessage(1);
	   		} 
	   }

	}.start();
    	
    }
    /**
     * Must run on the main thread, since it replaces the grid's adapter; the bottom padding is 70
     * percent of MainActivity.bh, so the last rows can scroll above that area.
     */
    void init()
    {
    	detect2JSON(strResult);
		 baseAdapter ad=new baseAdapter(context);
		 gv.setVerticalSpacing(spacing);
		 gv.setPadding(0, 0, 0, (int)(MainActivity.bh*0.7));
	     gv.setAdapter(ad);
    }
    public void detect2JSON(String strResult)
	   {
		// Replies that are null or 10 characters or shorter leave list as it was, so the previous
		// filter result stays on screen.
		if (strResult!=null&&strResult.length()>10)
		{
			// Clearing first keeps repeated init calls from adding the same rows again.
			if(!list.isEmpty())
				list.clear();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(strResult);//第一级别的转换
			
			int count=jsonArray.length();
			for(int i=0;i<count;i++)
			{
				JSONObject jsonObject = (JSONObject)jsonArray.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// The server's id is stored under the key tid, which is the key the row click
				// reads.
				map.put("tid",jsonObject.getString("id"));
				map.put("title", jsonObject.getString("title"));
				map.put("departments", jsonObject.getString("departments"));
				map.put("comment1", jsonObject.getString("comment1"));
				// Every object is parsed and checked for all four keys, but only those whose
				// department equals mtech are kept.
				if (jsonObject.getString("departments").equals(mtech)) 
					list.add(map);
				
			}
			gvh=mwidth/8;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		
		
	}
    @Override
	public void onResume() {
	super.onResume();
	if(MainActivity.bzt2==0)
	MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams);
	StatService.onResume(this);
	}
	@Override
	public void onPause() {
		Log.i("MainActivity", "onPause");
	super.onPause();
	if(MainActivity.bzt2==0&&mj.isApplicationBroughtToBackgroundByTask())
	MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
	else
	MainActivity.bzt2=0;
	StatService.onPause(this);
	}
    /**
     * Makes a new TextView for each position without reusing convertView; getItem returns the
     * position itself, not the map.
     */
    public class baseAdapter extends BaseAdapter {
		
		private Context mContext;
		
		
		  public baseAdapter(Context context) {
		    mContext = context;
		  }

		  public int getCount() {
		    return list.size();
		  }

		  public Object getItem(int position) {
		    return position;
		  }

		  public long getItemId(int position) {
		    return position;
		  }

		  public View getView(final int position, View convertView, ViewGroup parent) {
			
	
			// Each row spans the full width and is one eighth as tall, for example 1080 wide gives
			// 135 pixels.
			AbsListView.LayoutParams mpara=new AbsListView.LayoutParams(mwidth,mwidth/8);
			
			TextView tex=new TextView(mContext);
			 tex.setLayoutParams(mpara);
			 
			 tex.setBackgroundColor(getResources().getColor(R.color.white));
			 tex.setTextColor(getResources().getColor(R.color.black));
			 tex.setGravity(Gravity.FILL_VERTICAL);
			 tex.setTextSize(18);
			 tex.setPadding(spacing*10, 0, spacing*10, 0);
			 tex.setSingleLine(true);
			 // Holds the position so the listener can find the row's map again from the clicked
			 // view.
			 tex.setTag(R.id.tag_id, position);
			 tex.setText(list.get(position).get("title").toString());
			 
			 gvh=(int)(spacing*15*2+mj.getDensity()*12+spacing);
			 tex.setOnClickListener(new Button.OnClickListener(){
		         
		         @Override
		         public void onClick(View v) {
		             Intent intent = new Intent(context, TechDetailActivity.class); 
					// The tid, title and comment extras are the keys TechDetailActivity reads in
					// its onCreate.
					intent.putExtra("tid",list.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("tid").toString());
					intent.putExtra("title",list.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("title").toString());
					intent.putExtra("comment",list.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("comment1").toString());
					TechListActivity.this.startActivity(intent);  
     
		         }
		});
			
			   
		    return tex;
		  }
		  
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
