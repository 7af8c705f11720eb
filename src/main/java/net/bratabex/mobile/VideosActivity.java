/*
 * Shows a two-column grid of videos for the category picked in a spinner and opens a tapped video
 * in WebViewActivity. Picking a category shows the progress dialog and calls getvideos. getvideos
 * fetches and parses the list on a worker thread with detect2JSON, then passes the new list
 * through a Handler. On the UI thread that Handler swaps the list field and installs a fresh
 * ImagesAdapter. ImagesAdapter reads the field for every count and cell, so the grid always shows
 * the last completed load. The lifecycle methods keep the MyApplications.v overlay layout and the
 * shared finish receiver in step with this screen.
 */
package net.bratabex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norderex.android.tools.AsyncImageLoader;
import com.norderex.android.tools.NetworkTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表界面，按下拉框选择的分类加载视频
 */
@SuppressLint("SetJavaScriptEnabled")
public class VideosActivity extends Activity {
	private Button backButton;
	private GridView gridView;
	private Spinner spinner;
	private int spacing;
	public static LinearLayout mainLayout;
	private ArrayAdapter<String> adapter;
	private int screenWidth;
	private int itemAreaWidth;
	/**
	 * Spinner labels, where a label's position is sent as the video type and position 0 means no
	 * type filter.
	 */
	private static final String[] categories={"全部视频", "健康风向标","公益活动","疾病探究","疑难案例","医院风采"};  
	private int categoryIndex=0;
	private int videoType = 1;
	/**
	 * Static, so it holds the dialog of the most recently created instance; both the UI thread and
	 * the worker thread dismiss it.
	 */
	private static ProgressDialog progress; 
	/**
	 * Items currently shown in the grid; only the handler in getvideos assigns it, always as a
	 * whole new list.
	 */
	List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	private static Context context;
	private MyApplications app;
	private WindowManager.LayoutParams windowLayoutParams;
	private String videourl = "";
	private AsyncImageLoader asyncImageLoader;
	private int state=0;
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videos);
		context = this;
        mainLayout = (LinearLayout)findViewById(R.id.mll);
		gridView = (GridView)findViewById(R.id.gv);
        backButton = (Button)findViewById(R.id.vbtn2);
        app=(MyApplications) getApplication();
        // The width comes from MainActivity.w, so MainActivity must have stored it first; at 0,
        // every size derived below is 0.
        screenWidth = MainActivity.w;
        // With screenWidth 1080, spacing is 21 (0.02 × 1080 = 21.6, truncated) and itemAreaWidth
        // is 1080 − 63 = 1017. That is three gaps around two columns, leaving 508 px per cell.
        spacing = (int) (0.02 * screenWidth);
        itemAreaWidth = screenWidth - (spacing * 3);
        progress=new ProgressDialog(this);
        backButton.setOnClickListener(new Button.OnClickListener(){                      
            @Override  
            public void onClick(View v) {
            	finish();
            }           
        });
        spinner = (Spinner) findViewById(R.id.vspinner);
        adapter=new ArrayAdapter<String>(VideosActivity.this, android.R.layout.simple_spinner_item, categories);  
  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  

        spinner.setPadding(spacing, spacing, spacing, spacing);
        spinner.setAdapter(adapter);  
        // Selecting position 1 makes the listener fire once the spinner is laid out, so the first
        // load is category 1 rather than all videos.
        spinner.setSelection(1);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        
        IntentFilter filter = new IntentFilter();  
        filter.addAction("finish");  
        // Uses MainActivity's shared receiver for the "finish" action; onDestroy unregisters the
        // same object, so the two calls must stay paired.
        registerReceiver(MainActivity.mFinishReceiver, filter);  

    }
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		  
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {  
            progress.setMessage("正在加载...");
            progress.show();
            view.setVisibility(View.GONE);
            getvideos(position);
        }
  
        public void onNothingSelected(AdapterView<?> parent) {  
        	
        }  
    }

    /**
     * Called on the UI thread, so the Handler built here is bound to the main looper and may touch
     * the grid. Only message 0 carries a result; on any exception in the worker no message is sent
     * and the grid keeps its old list.
     */
    void getvideos(int index) {
    	videoType = index;
        final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
		        	// Swapping the field before building the adapter makes getCount and getView
		        	// see the new items; an empty parsed list gives an empty grid.
		        	list = (List<Map<String, Object>>) msg.obj;
		        	ImagesAdapter adapte=new ImagesAdapter(context);
		        	gridView.setHorizontalSpacing(spacing);
		        	gridView.setVerticalSpacing(spacing);
		        	gridView.setPadding(spacing, spacing, spacing, (int)(0.8 * MainActivity.bh));
		        	gridView.setAdapter(adapte);
		        	try{
		        		progress.dismiss();
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
		        	break;
				default:
					super.handleMessage(msg);
				}
			}
        	
        };
        new Thread(){
        	public void run(){
            	try {
            		List<Map<String,Object>> loaded;
            		// Type 0 omits the v_type parameter; any other position is sent as v_type, so
            		// picking position 3 requests v_type=3.
            		if(videoType==0){
            			loaded = detect2JSON(NetworkTool.getContent("http://api.healthapp.example/app/videoList.php"));
            		}
            		else{
            			loaded = detect2JSON(NetworkTool.getContent("http://api.healthapp.example/app/videoList.php?v_type="+videoType));
            		}
                    Message msg = new Message();  
                    msg.what = 0;  
                    msg.obj = loaded;
                    handler.sendMessage(msg);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    if(progress.isShowing() ){
		        		progress.dismiss();
		        	}
                }
        	}
        }.start();
    }
    
    /** 
     * 解析JSON数组字符串，把每一项放入一个新的list，由主线程换上，显示着的list不变. 
     * @param str 
     * @return list
     */  
    public List<Map<String,Object>> detect2JSON(String str){  
    	Log.i("vjson", str);
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        try{  
            
            // Input that is not a JSON array throws here, and the method returns an empty list.
            JSONArray jsonArray=new JSONArray(str);
            int count = jsonArray.length();
            String[] title = {"id", "title", "litpic", "sid"};
    	    for(int i=0;i<count;i++){
    	    	JSONObject jsonObject = (JSONObject)jsonArray.get(i);
    	    	Map<String,Object> map = new HashMap<String, Object>(); 
    	    	for(String ts: title) {
    	    		// getString throws when a key is missing, which ends the loop with earlier
    	    		// items kept. An array whose third object lacks "sid" therefore yields two
    	    		// items.
    	    		map.put(ts, jsonObject.getString(ts)); 
    	    	}
    	    	list.add(map);     
    	    }
        }catch(JSONException e){
            e.printStackTrace();
            
        	if(progress.isShowing()){
        		progress.dismiss();
        	}
        } 
        return list;  
    }  
    
    /**
     * Builds grid cells from the outer list field; getItem and getItemId both just return the
     * position.
     */
    public class ImagesAdapter extends BaseAdapter {  
          
        public ImagesAdapter(Context c){  
            mContext=c;  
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
          
        /**
         * A new cell is built on every call and convertView is never reused. Each cell stacks the
         * thumbnail at index 0 and a two-line white title bar on top of it at index 1, aligned to
         * the bottom.
         */
        public View getView(int position, View convertView, ViewGroup parent) {  
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(itemAreaWidth / 2, FrameLayout.LayoutParams.MATCH_PARENT);  
            params.gravity=Gravity.BOTTOM;  
            // 层布局  
            FrameLayout flt=new FrameLayout(mContext);  
            // 图片    
            ImageView imageView= new ImageView(mContext);
	        // The position is stored as a tag so the shared click handler can find the row of the
	        // tapped view.
	        imageView.setTag(R.id.tag_id, position);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
            // Integer division comes first: with itemAreaWidth 1017 the image is 508 wide and 508
            // × 0.82 = 416 tall.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(itemAreaWidth / 2, (int)(itemAreaWidth / 2 * 0.82)));  
            // 文字背景    
            ImageView imageView2=new ImageView(mContext);
            imageView2.setScaleType(ImageView.ScaleType.FIT_XY);  
            imageView2.setLayoutParams(new FrameLayout.LayoutParams(itemAreaWidth / 2, (int)(itemAreaWidth / 2 * 0.68)));  
            // 文字    
            TextView tv=new TextView(mContext);  
            tv.setLayoutParams(params);  
            tv.setPadding(2, 2, 2,2);  
            tv.setBackgroundColor(getResources().getColor(R.color.white));  
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);  
            tv.setTextSize(15);
            tv.setLines(2);
            // 添加到层布局中    
            flt.addView(imageView, 0);
            flt.addView(tv,1);
            
            // 加载数据    
            // 显示文字    
            tv.setText(list.get(position).get("title").toString());
            // 显示图片并设置事件
            String pathToOurFile = list.get(position).get("litpic").toString();
            Log.i("pathToOurFile", pathToOurFile+"/"+pathToOurFile);
            // 启用绘图缓存 
            imageView.setDrawingCacheEnabled(true); 
            //  异步加载图片
            asyncImageLoader=new AsyncImageLoader();
            // A bitmap returned at once is shown directly. On a null return the pic_bg placeholder
            // is shown, and the callback replaces it with the image it receives.
            Bitmap bitmap = asyncImageLoader.loadDrawable(pathToOurFile ,imageView,new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Bitmap imageDrawable,ImageView imageView, String imageUrl) {
					imageView.setImageBitmap(imageDrawable);
				}
            });
            if (bitmap == null) {   
            	imageView.setImageResource(R.drawable.pic_bg);   
            } else {
                imageView.setImageBitmap(bitmap); 
            } 
            // ImageView事件
            imageView.setOnClickListener(
        			new View.OnClickListener(){
	        			@Override
	        			public void onClick(View v) {
	        	        	videourl = list.get(Integer.parseInt((v.getTag(R.id.tag_id).toString()))).get("sid").toString();
	        	        	// An empty sid, or one of three characters or fewer, only shows a
	        	        	// toast. Any other sid is opened as the URL in WebViewActivity and
	        	        	// switches the overlay to wmParams2.
	        	        	if(
		        	        	   videourl.equals("")
		        	        	   || videourl.length()<=3
		        	           ){
		        	        	Toast.makeText(context, "该视频暂不可播放", Toast.LENGTH_SHORT).show();
		        	           }
		        	           else
		        	           {
		        	        	   	loadFlash(videourl);
		        	        	   	MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
		        	           }
	        	        	Log.i("Url", videourl);
	        			}
        			}
            		);
            return flt;  
        }  
        private Context mContext;  
    }  
    
    /**
     * Passes the string as the "url" extra, which WebViewActivity reads without a null check in
     * onCreate.
     */
    public void loadFlash(String u){  
        Intent intent = new Intent(this, WebViewActivity.class); 
        intent.putExtra("url", u); 
        startActivity(intent);
    }
    
    @Override
	public void onResume() {
		super.onResume();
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
		// With bzt2 at 0, the overlay switches to wmParams2 only when the whole app goes to the
		// background. A non-zero bzt2 skips the switch once and is reset, so the next pause
		// behaves normally.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
