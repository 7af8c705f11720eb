/*
 * Lists welfare items page by page in an XListView and opens a tapped item in ContentActivity.
 * onCreate shows the progress dialog and requests page 1. getListData sends each page request
 * through one Volley queue, and its response listener appends the parsed items to the list field
 * and rebuilds the adapter. Pulling up waits two seconds, requests the next page and stops the
 * list's indicators. The list field only grows, so the adapter shows every page loaded so far, in
 * arrival order.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.norderex.android.tools.MySimpleAdapter;
import com.norderex.android.tools.StrRequest;
import com.norderex.android.tools.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareListActivity extends Activity implements XListView.IXListViewListener {
	private XListView clist;
	private SimpleAdapter adapter;
	private String verjson;
	private String TAG = "CinemaActivity message";
	private int loadWidth = 0;
	/**
	 * Holds every item loaded so far; each response appends to it and the adapter reads it
	 * directly.
	 */
	List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Number of the last page requested; it starts at 1 and is raised before each load-more
	 * request.
	 */
	int page = 1;
	
	public ProgressDialog pBar;
	/**
	 * Static, so it refers to the dialog of the most recently created instance.
	 */
	private static ProgressDialog progress;
	private MyApplications app;
	private RequestQueue queue;
	
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welfare);
		// requestWindowFeature()必须在setContentView()之前

		app = (MyApplications) getApplication();
        clist = (XListView)findViewById(R.id.clist);
		clist.setPullLoadEnable(true);
		clist.setXListViewListener(this);
		progress = new ProgressDialog(this);
		progress.setMessage("正在加载...");
		progress.show();
		// mHandler is assigned only after this call, but only onLoadMore needs it, and that is
		// triggered by user input after onCreate returns.
		getListData(page);
		mHandler = new Handler(); 
		clist.setPadding(0, 0, 0, (int) (MainActivity.bh * 0.7));
        clist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			private Map statuse;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				// The position indexes list directly; the item's id and title go to
				// ContentActivity as extras.
				String wid = list.get(position).get("id").toString();
				String title = list.get(position).get("title").toString();
				Intent itWel = new Intent(WelfareListActivity.this, ContentActivity.class);
				itWel.putExtra("id", wid);
				itWel.putExtra("title", title);
				startActivity(itWel);
			}
        });
        IntentFilter filter = new IntentFilter();  
        filter.addAction("finish");  
        registerReceiver(MainActivity.mFinishReceiver, filter); 
        findViewById(R.id.fh9).setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    Handler mHandler;
    
    /**
     * Sends the page number as the "page" parameter. It returns the list field at once, before the
     * response arrives, so the returned list does not yet hold this page.
     */
    public List<Map<String,Object>> getListData(final int page){
    	HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page+"");
        Log.i("page1", page+"");
        StrRequest strRequest = new StrRequest("http://api.healthapp.example/app/welfareList.php", new Response.Listener<String>() {
                                            
                                            @Override
                                            public void onResponse(String response) {
                                                // response就代表获得的String字符串
                                                //解析json 
                                                if (null != response) {
                                                    Log.i("response", response);
                                                    try {
                                                    	// Every item needs id, title, litpic and date. A
                                                    	// missing key throws, which keeps the items already
                                                    	// appended and closes the dialog.
                                                    	String[] title = {"id", "title", "litpic", "date"};
                                                        // 解析json
                                                    	JSONArray jsonArray=new JSONArray(response);
                            		            		int count=jsonArray.length();
                            		        		    for(int i=0;i<count;i++){
                            		        		    	JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                            		        		    	Map<String,Object> map=new HashMap<String, Object>(); 
                            		        		    	for(String s:title){
                            		        		    		map.put(s, jsonObject.getString(s)); 
                            		        		    	}
                            		        		    	list.add(map);
                            		        		    	// One Runnable is posted per item, each building a
                            		        		    	// new MySimpleAdapter over the whole list, so a page
                            		        		    	// of 10 items sets the adapter 10 times. An empty
                            		        		    	// array posts nothing, and the adapter and dialog
                            		        		    	// stay as they were.
                            		        		    	clist.post(new Runnable(){
            		                                            @Override  
            		                                            public void run() {
            		                                            	adapter = new MySimpleAdapter(
            		                             		        			   getBaseContext(),//返回调用Activity的Context对象
            		                             		        			   list,//listview的数据
            		                             		        			   R.layout.welfarelist,
            		                             		        			   new String[]{"date", "title", "litpic"},
            		                             		        			   new int[]{R.id.wtv,R.id.wtv2,R.id.wimg},//target在layout里面的控件的id
            		                             		        			   clist,
            		                             		        			   "litpic"
            		                             		        			 );
            		                             		        		clist.setAdapter(adapter);	
            		                             		        	    adapter.notifyDataSetChanged();  
            		                             		        	    progress.dismiss();
            		                                            } 
            		                                        }); 
                            		        		    }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        progress.dismiss();
                                                    }
                                                }
                                            }
                                        }, // new Listener<String>() {}
                                        new Response.ErrorListener() { // new ErrorListener() {}
                                            @Override
                                            public void onErrorResponse(
                                                    VolleyError error) {
                                                // On a network error the dialog closes and a toast
                                                // is shown; page keeps its raised value, so the next
                                                // load-more asks for the following page.
                                                progress.dismiss();
                                                Toast.makeText(
                                                		WelfareListActivity.this,
                                                        "网络链接有问题, 请稍候再试",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }, // onErrorResponse(VolleyError error) {}
                                        map); // new StrRequest(url, new Listener<String>(){}, new ErrorListener(){});

        // Get a RequestQueue, one for the screen
        if (queue == null)
        	queue = Volley.newRequestQueue(this);
        // The queue is created on first use and reused for every page; onDestroy stops it.
        queue.add(strRequest);
        
        return list;
    }
    
    private void initView() {
		adapter = new MySimpleAdapter(getBaseContext(),//返回调用Activity的Context对象
			   detect2JSON(verjson),//listview的数据
			   R.layout.welfarelist,
			   new String[]{"date", "title", "litpic"},
			   new int[]{R.id.wtv,R.id.wtv2,R.id.wimg},//target在layout里面的控件的id
			   clist,
			   "litpic"
			 );
		clist.setAdapter(adapter);
	}
    
    /** 
     * 解析JSON数组字符串，把每一项加入list 
     * @param str 
     * @return list
     */  
    public List<Map<String,Object>> detect2JSON(String str){  
        try{  
            
            JSONArray jsonArray=new JSONArray(str);
    		int count=jsonArray.length();
    		String[] title = {"id", "title", "litpic", "date"};
    	    for(int i=0;i<count;i++){
    	    	JSONObject jsonObject=(JSONObject)jsonArray.get(i);
    	    	Map<String,Object> map=new HashMap<String, Object>(); 
    	    	for(String s:title){
    	    		// Appends to the shared list field rather than a new list and closes the
    	    		// dialog after each item. Malformed input or a missing key stops parsing, and
    	    		// what was already appended is kept.
    	    		map.put(s, jsonObject.getString(s)); 
    	    	}
    	    	list.add(map);
    	    	progress.dismiss();
    	    }
        }catch(JSONException e){
            e.printStackTrace();
        } 
        return list;  
    }  
    
    @Override
	public void onResume() {
		super.onResume();
		// As in VideosActivity, the overlay returns to wmParams on resume while bzt2 is 0.
		if(MainActivity.bzt2 == 0){
            MyApplications.wm.updateViewLayout(
            		MyApplications.v,
            		MyApplications.wmParams
            );
		}
		StatService.onResume(this);
	}
    
    // 记录页面切换
	@Override
	public void onPause() {
		Log.i("MainActivity", "onPause");
		super.onPause();
		// The overlay switches to wmParams2 only when the app itself goes to the background; a
		// non-zero bzt2 skips this once and is reset.
		if(MainActivity.bzt2 == 0){
        	if(app.isApplicationBroughtToBackgroundByTask()){
        		MyApplications.wm.updateViewLayout(
        				MyApplications.v,
        				MyApplications.wmParams2
        		);
        	}
		}
		else{
			MainActivity.bzt2 = 0;
		}
		StatService.onPause(this);
	}	
	
	// 停止刷新和加载更多
	private void onLoad() {
		// Ends both the pull-to-refresh and the load-more indicators and sets the refresh time
		// label.
		clist.stopRefresh();
		clist.stopLoadMore();
		clist.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Refresh only closes the indicator; no data is reloaded.
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// Runs on the UI thread after 2000 ms. onLoad follows right after the request is queued,
		// so the indicator stops before the new page arrives, and notifyDataSetChanged sees only
		// pages already appended.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getListData(++page);
                Log.i("haha", "哈哈啊哈哈哈");
                if (adapter != null)
                	adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MainActivity.mFinishReceiver);
		// Stops the queue's dispatchers, so no further queued page requests are processed for this
		// screen.
		queue.stop();
	}
}
