/*
 * Shows one detail page chosen by the "did" extra. It has a grid of article titles and a
 * three-column grid of doctor photos with names, both inside a scroll view. onCreate shows a
 * progress dialog and fetches a JSON body on a worker thread. The main-thread handler then parses
 * that body into list and list2 with detect2JSON, sizes both grids and attaches the two adapters
 * that read those lists by position. Tapping a title opens ContentActivity, and tapping a photo
 * opens DoctorDetailActivity. The lifecycle callbacks move a shared overlay window kept in
 * MyApplications, depending on the MainActivity.bzt2 flag.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class ArticleListActivity extends Activity {
	/**
	 * mwidth is MainActivity.w, and mwidth2 is that width less three spacing units, split into the
	 * three doctor columns. gvh and gvh2 are the row heights used to size the two grids.
	 */
	private int cs = 0,did,gvh,gvh2,mwidth,mwidth2,spacing;
	private String strResult,title;
	/**
	 * list holds article maps with "id" and "title". list2 holds doctor maps with "doc_id",
	 * "doc_name" and "doc_litpic". Only detect2JSON fills them, and the adapters index them by
	 * grid position.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
	private Button bt;
	private GridView gv,gv2;
	private ScrollView sll;
	public static LinearLayout mll;
	/**
	 * These are static, so each new instance's onCreate overwrites the dialog and context that
	 * earlier instances and the handler see.
	 */
	private static ProgressDialog progress;
	private static Context context;
	private AsyncImageLoader asyncImageLoader;
	private MyApplications mj;
	private TextView atv;
	private WindowManager wm;
    private WindowManager.LayoutParams wmlp;
    
	/** Activity对其初次创建时调用 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.articlelist);
        context = this;
        mll = (LinearLayout) findViewById(R.id.mll);
        gv = (GridView) findViewById(R.id.agv);
        gv2 = (GridView) findViewById(R.id.agv2);
        atv = (TextView) findViewById(R.id.atv);
        sll = (ScrollView) findViewById(R.id.sll);
        Intent intent = this.getIntent();
    	Bundle b = intent.getExtras();
    	// The extras bundle must hold "did" as a decimal string. A missing bundle or a non-numeric
    	// value throws here and stops onCreate.
    	did = Integer.parseInt(b.getString("did"));
    	title = b.getString("title");
    	atv.setText(title);
        mj = (MyApplications)this.getApplication(); 
        mwidth = MainActivity.w;
        // The density is truncated, so a density of 1.5 gives 1 pixel and 3.0 gives 3.
        spacing = (int)(1*mj.getDensity());
        // For example, mwidth 720 and spacing 2 give 714, the width the doctor cell sizes are
        // derived from.
        mwidth2 = mwidth-spacing*3;
        
    	progress= new ProgressDialog(this);  
        progress.setMessage("正在加载...");  
        progress.show();  
        // The handler is created on the main thread, so the adapters are built there. Message 0 is
        // sent only after a successful fetch. On failure message 1 closes the progress dialog and
        // says so.
        final Handler handler = new Handler() {
               public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 0:
                    	// The worker thread stores strResult before sending this message. Parsing
                    	// must come before the adapters are created because getCount reads the
                    	// list sizes.
                    	detect2JSON(strResult);
	                    ImagesAdapter adapte2 = new ImagesAdapter(context);
	                    gv2.setHorizontalSpacing(spacing*15);
		            	gv2.setAdapter(adapte2);
		            	baseAdapter adapte = new baseAdapter(context);
	                    gv.setVerticalSpacing(spacing);
		            	gv.setAdapter(adapte);
		      	    	// A failed dismissal is only printed, so smooth scrolling below is still
		      	    	// enabled.
		      	    	try{
		      	    	    progress.dismiss();
		      	    	}catch(Exception ex){
		      	    	   ex.printStackTrace();
		      	    	}
		      	    	sll.setSmoothScrollingEnabled(true);
		      	    	break;
	                   case 1:
	                        progress.dismiss();
	                        Toast.makeText(context, "网络链接有问题, 请稍候再试", Toast.LENGTH_LONG).show();
	                        break;
	                   default:
	                        super.handleMessage(msg);
	                   }
	               }
	         };
	         // The network request runs off the main thread. An exception posts message 1.
	         new Thread(){
	        	public void run() {
					try {
						// The did value goes in as a query parameter. The body must be the
						// two-element JSON array that detect2JSON reads.
						strResult = NetworkTool.getContent1("http://app.service.example/clinic/diseaseDetail.php?did="+did);
				        Message msg = new Message();
		                msg.what = 0;
		                handler.sendMessage(msg);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}
	         }.start();
    	bt = (Button)findViewById(R.id.fh5);
    	bt.setOnClickListener(new Button.OnClickListener(){
   			public void onClick(View v) {
   				ArticleListActivity.this.finish();
   			}});
    	// Registers MainActivity's shared receiver for "finish" broadcasts while this activity
    	// lives. onDestroy unregisters it.
    	IntentFilter filter = new IntentFilter();   
        filter.addAction("finish");   
        registerReceiver(MainActivity.mFinishReceiver, filter);
    }
    /**
     * Element 0 of the outer array must hold article objects and element 1 doctor objects, each
     * with every key read below as a string. Any JSONException is only printed, leaving the lists
     * partly filled and the grid heights unset. Entries are appended, so a second call duplicates
     * them.
     */
    public void detect2JSON(String strResult) {        
		try {        	
		    JSONArray jsonArray = new JSONArray(strResult);
		    JSONArray jsonArray_c = jsonArray.getJSONArray(0);
		    JSONArray jsonArray_c2 = jsonArray.getJSONArray(1);
		    int arrayLeng = jsonArray_c.length();
	        for(int i=0;i<arrayLeng;i++) {
	           	JSONObject jsonObject_c=(JSONObject)jsonArray_c.get(i);
		    	Map<String, Object> map = new HashMap<String, Object>();
		    	map.put("id", jsonObject_c.getString("id"));
		        map.put("title", jsonObject_c.getString("title"));
	        	list.add(map);
		    } 
	        int arrayLeng2 = jsonArray_c2.length();
	        for(int i=0;i<arrayLeng2;i++) {
	           	JSONObject jsonObject_c=(JSONObject)jsonArray_c2.get(i);
		    	Map<String, Object> map = new HashMap<String, Object>();
		    	map.put("doc_id", jsonObject_c.getString("doc_id"));
		        map.put("doc_name", jsonObject_c.getString("doc_name"));
		        map.put("doc_litpic", jsonObject_c.getString("doc_litpic"));
	        	list2.add(map);
		    }	        	        
	        // For example, 720 / 8 = 90, the same height baseAdapter gives each title row.
	        gvh = mwidth/8;
	        // Each doctor cell is the image height (1.2 times the column width), plus the text
	        // size in pixels, plus 12-spacing padding above and below. With mwidth2 = 714
	        // and spacing = 2, the image is 238 × 285 and the padding adds 48.
	        gvh2 = (int)((mwidth2/3)*1.2+(this.getResources().getDimensionPixelSize(R.dimen.text_size))+(spacing*12*2));
	        // The grid is given its full height so the outer ScrollView, not the grid, scrolls.
	        // For example, 5 titles with gvh 90 and bh 100 give 450 + 100 + 10 = 560.
	        gv.getLayoutParams().height = list.size()*gvh+MainActivity.bh+MainActivity.bh/10;
	        // The doctor count is rounded up to whole rows of three, so 7 doctors give ceil(7 /
	        // 3.0) = 3 rows of gvh2.
	        gv2.getLayoutParams().height = (int) Math.ceil(list2.size()/3.0)*gvh2;
	    }catch(JSONException e)	{ 
		    e.printStackTrace(); 
		}  
	}
    /**
     * Builds a new TextView for every row and ignores convertView. The position is stored under
     * tag_id so that the click handler can find the item.
     */
    public class baseAdapter extends BaseAdapter {
		private Context mContext;		 
        public baseAdapter(Context c) {
            mContext = c;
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

        public View getView(int position, View convertView, ViewGroup parent) {
        	// The row spans the full width and is mwidth/8 tall, matching the gvh that detect2JSON
        	// used for the grid height.
        	AbsListView.LayoutParams ps = new AbsListView.LayoutParams(mwidth,mwidth/8);
    	  	TextView tv = new TextView(mContext);
    	  	tv.setLayoutParams(ps);
    	  	tv.setBackgroundColor(ArticleListActivity.this.getResources().getColor(R.color.white));
	  		tv.setTextColor(ArticleListActivity.this.getResources().getColor(R.color.black));
	  		tv.setGravity(Gravity.FILL_VERTICAL);
	  		tv.setTextSize(18);
	  		tv.setPadding(spacing*10, 0, spacing*10, 0);
    	  	tv.setSingleLine(true); 
    	  	tv.setTag(R.id.tag_id, position);  
            tv.setText(list.get(position).get("title").toString());
        	// This runs after the grid height is set, so it does not resize the article grid. With
        	// spacing 2 and density 2 it gives 60 + 24 + 2 = 86.
        	gvh = (int) ((spacing*15*2)+(12*mj.getDensity())+spacing);
	        tv.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(context,ContentActivity.class);
					// The position is read back from the view's tag and passed as the "id" extra
					// string of that article.
					intent.putExtra("id", list.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("id").toString());
			        startActivity(intent);
				}        
	        });
	        return tv;
        }     
    }
    
    /**
     * Each cell is a vertical LinearLayout with the doctor's photo at index 0 and the name below
     * it.
     */
    public class ImagesAdapter extends BaseAdapter {
		private Context mContext;		 
        public ImagesAdapter(Context c) {
            mContext = c;
        }
        public int getCount() {
            return list2.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {     	
        	LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(mwidth2/3, LinearLayout.LayoutParams.MATCH_PARENT);
        	ps.gravity = Gravity.CENTER;
        	LinearLayout llt = new LinearLayout(mContext);
	    	ImageView imageView = new ImageView(mContext);  
	    	imageView.setTag(R.id.tag_id, position);  
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
	        // The image is 1.2 times the column width tall, so a 238-pixel column gives 285,
	        // matching the image part of gvh2.
	        imageView.setLayoutParams(new FrameLayout.LayoutParams(mwidth2/3, (int) (mwidth2/3*1.2)));
	        TextView tv = new TextView(mContext);
	        tv.setLayoutParams(ps);
	        tv.setTextColor(ArticleListActivity.this.getResources().getColor(R.color.black));
	        tv.setGravity(Gravity.CENTER_HORIZONTAL); 
	        tv.setTextSize(18);
	  		tv.setPadding(spacing*12, spacing*12, spacing*12, spacing*12);
        	tv.setSingleLine(true);
	        tv.setText(list2.get(position).get("doc_name").toString());  
	    	String pathToOurFile = list2.get(position).get("doc_litpic").toString();  
	    	Log.i("pathToOurFile",pathToOurFile+"/"+pathToOurFile);
	    	imageView.setDrawingCacheEnabled(true);  
			// A new loader is made for each cell. If loadDrawable returns null, the placeholder
			// stays until the callback sets the bitmap on the view passed back to it.
			asyncImageLoader = new AsyncImageLoader();  
            Bitmap cachedImage = asyncImageLoader.loadDrawable(pathToOurFile, imageView, new AsyncImageLoader.ImageCallback() {  
                public void imageLoaded(Bitmap imageDrawable, ImageView imageView,  
                        String imageUrl) {  
                    imageView.setImageBitmap(imageDrawable);  
                }  
            });  
            if (cachedImage == null) {  
                imageView.setImageResource(R.drawable.pic_bg);  
            } else {  
                imageView.setImageBitmap(cachedImage);  
            } 
	        imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,DoctorDetailActivity.class);
					// Both extras come from the same list2 entry, found through the position
					// stored in the tag.
					intent.putExtra("did", list2.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("doc_id").toString());
					intent.putExtra("picture", list2.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("doc_litpic").toString());
			        startActivity(intent);
				}        
			});
	        llt.setOrientation(LinearLayout.VERTICAL);
	        llt.addView(imageView,0);
	        llt.addView(tv,1);
            return llt;  
        }        
    }
    @Override
	public void onResume(){
		super.onResume();
		// When bzt2 is 0, the shared overlay view is restored with wmParams.
		if(MainActivity.bzt2==0){
			MyApplications.wm.updateViewLayout(MyApplications.v,MyApplications.wmParams);
		}
		StatService.onResume(this);
	}
	@Override
	public void onPause(){
		Log.i("MainActivity","onPause");
		super.onPause();
		// The overlay switches to wmParams2 only when bzt2 is 0 and the application is going to
		// the background. On every path bzt2 is 0 when this method ends.
		if(MainActivity.bzt2==0){ 
			if(mj.isApplicationBroughtToBackgroundByTask()){ 
				MyApplications.wm.updateViewLayout(MyApplications.v,MyApplications.wmParams2);
			}
			else
				MainActivity.bzt2=0;
		}
		else
			MainActivity.bzt2 = 0;
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
