/*
 * Shows the detail of one item chosen elsewhere: the title, comment and id arrive as intent
 * extras, and a grid of doctor cells is built from a JSON reply fetched with that id. onCreate
 * shows a progress dialog and starts a background request. A main-thread Handler then either
 * parses the reply into list and binds ImagesAdapter, or shows an error toast. Each cell pairs an
 * image with a name, and tapping the image opens DoctorDetailActivity for that doctor. While the
 * activity is alive it registers the shared finish receiver, and its resume and pause hooks
 * reposition a floating view held in MyApplications statics.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TechDetailActivity extends Activity {
    /**
     * Filled only from the launching intent's extras in onCreate; tid goes into the request query,
     * title and comment only into the two text views.
     */
    private String tid,title,comment;
    private int cs=0;
    private int gvh,mwidth,gvh2,mwidth2,spacing;
    private GridView gv,gv2;
    private MyApplications mj;
    /**
     * Static, so every instance shares it and it holds whichever instance ran onCreate last; the
     * handler and the adapter's click listener build toasts and intents from it.
     */
    private static Context context;
    private TextView ttv1,ttv2;
    private String strResult;
    private static ProgressDialog progress;
    private Button bt;
 	public static LinearLayout mll;
 	private WindowManager wm;
 	private WindowManager.LayoutParams wmlp;
 	private AsyncImageLoader asyncImageLoader;
 	/**
 	 * Written only by detect2JSON and read by position in ImagesAdapter; it is never cleared here,
 	 * so it must be parsed once per instance.
 	 */
 	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.techdetail);
         context=this;
         mll=(LinearLayout)findViewById(R.id.mll);
         gv=(GridView)findViewById(R.id.gv);
         gv2=(GridView)findViewById(R.id.gv2);
         ttv1=(TextView)findViewById(R.id.ttv);
         ttv2=(TextView)findViewById(R.id.ttv2);
         Intent intent=getIntent();
		 Bundle b=intent.getExtras();
		 tid= b.getString("tid");
		 title= b.getString("title");
		 comment= b.getString("comment");
		 mj=(MyApplications)getApplication();
		 mwidth=MainActivity.w;
		 ttv1.setMaxWidth((int)(mwidth*0.8));
		 // One density-scaled pixel; for example, density 3 gives spacing 3, so a screen width of
		 // 1080 gives mwidth2 = 1080 - 9 = 1071.
		 spacing=(int)(1*mj.getDensity());
		 mwidth2=mwidth-spacing*3;
		 progress = new ProgressDialog(this);
			progress.setMessage("正在加载...");
			progress.show();
		 // Created on the main thread, so handleMessage runs there and may touch views; the
		 // background thread below only hands results over through it.
		 final Handler handler = new Handler() {
			    public void handleMessage(Message msg) {
			        switch (msg.what) {
			        case 0:
			        	// Parsing must come before the adapter is made, because the adapter's
			        	// count is read straight from list.
			        	detect2JSON(strResult);
			        	ImagesAdapter t = new ImagesAdapter(context);
			        	gv2.setHorizontalSpacing(15*spacing);
				    	gv2.setAdapter(t);
				    	 ttv1.setText(title);
					     ttv2.setText(comment);
					     try {
									progress.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
			        break;
			        case 1:
			        	// Sent when the request threw; the grid gets no adapter and the title and
			        	// comment views stay unset.
			        	progress.dismiss();
			        	Toast.makeText(context, "网络链接有问题, 请稍候再试", Toast.LENGTH_LONG).show();
			        break;
			        default:
			        	super.handleMessage(msg);
			        break;
				}
				};
			};
			
			// The request runs off the main thread. It posts message 0 only after getContent1
			// returns without throwing, and message 1 when it throws.
			new Thread() {
				public void run() {
					try {
						strResult = NetworkTool.getContent1("http://app.clinic-api.example/app/techDetail.php?tid="+tid);
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}

			}.start();
			bt=(Button)findViewById(R.id.fh7);
			  bt.setOnClickListener(new View.OnClickListener(){
				
					@Override
					public void onClick(View v) {
						finish();
						
					}
			    	
			    });
			  // Registers MainActivity's shared receiver for the "finish" action; it must be
			  // paired with the unregisterReceiver call in onDestroy.
			  IntentFilter intentToReceive = new IntentFilter();
		 	  intentToReceive.addAction("finish");
		 	  this.registerReceiver(MainActivity.mFinishReceiver, intentToReceive);
		 	
    }
    
    
    /**
     * Expects a top-level array of at least two arrays and reads doctor objects from the second;
     * each object becomes a map with the keys doc_id, doc_name and doc_litpic appended to list.
     */
    public void detect2JSON(String strResult)
	   {
		Log.i("strResult",strResult);
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(strResult);//第一级别的转换
			// the first element must be an array; only the second one is used
			jsonArray.getJSONArray(0);
			
			JSONArray jsonArray3=jsonArray.getJSONArray(1);
			int count=jsonArray3.length();
			for(int i=0;i<count;i++)
			{
				JSONObject jsonObject = (JSONObject)jsonArray3.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				
				// getString throws when a key is missing; the catch below then ends the loop,
				// keeps the entries already added, and skips the grid-height step.
				map.put("doc_id",jsonObject.getString("doc_id"));
				map.put("doc_name", jsonObject.getString("doc_name"));
				map.put("doc_litpic", jsonObject.getString("doc_litpic"));
				
				list.add(map);
				
			}
			// Height of one grid row: image height plus text height plus 24 spacings of padding.
			// With mwidth2 = 1071 and spacing 3, the image part is (int)(357 * 1.2) = 428.
			gvh2=(int)(mwidth2/3*1.2+getResources().getDimensionPixelSize(R.dimen.text_size)*mj.getDensity()+spacing*12*2);
			// Rows are list size divided by three, rounded up, so 7 doctors give 3 rows; the
			// MainActivity.bh terms add space below the last row.
			gv2.getLayoutParams().height =(int)Math.ceil(list.size()/3.0)*gvh2+MainActivity.bh+MainActivity.bh/10;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
    @Override
	public void onResume() {
	super.onResume();
	// Puts the floating view back to wmParams only when MainActivity.bzt2 is 0.
	if(MainActivity.bzt2==0)
	MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams);
	
	StatService.onResume(this);
	}
	@Override
	public void onPause() {
		Log.i("MainActivity", "onPause");
	super.onPause();
	// Moves the floating view to wmParams2 only when bzt2 is 0 and the application reports it went
	// to the background; in every other case bzt2 is reset to 0 instead.
	if(MainActivity.bzt2==0&&mj.isApplicationBroughtToBackgroundByTask())
	MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);
	else
	MainActivity.bzt2=0;
	StatService.onPause(this);
	}
    /**
     * Builds a new cell view on each call and ignores convertView; it reads the enclosing
     * activity's list and sizes.
     */
    public class ImagesAdapter extends BaseAdapter {
		  private Context mContext;
		  public ImagesAdapter(Context context) {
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
			 // Each cell is a third of mwidth2 wide and the image is 1.2 times as tall as it is
			 // wide, which matches the row height set in detect2JSON.
			 LinearLayout.LayoutParams tparas=new LinearLayout.LayoutParams(mwidth2/3,LinearLayout.LayoutParams.MATCH_PARENT);
			 tparas.gravity=Gravity.CENTER;
			 LinearLayout llt=new LinearLayout(mContext);
			 ImageView iView=new ImageView(mContext);
			 // The position is stored as a tag so the click listener can find the list entry again
			 // from the clicked view.
			 iView.setTag(R.id.tag_id, position);
			 iView.setScaleType(ImageView.ScaleType.FIT_XY);
			 iView.setLayoutParams(new FrameLayout.LayoutParams(mwidth2/3, (int)(mwidth2/3*1.2)));
			 TextView tex=new TextView(mContext);
			 tex.setLayoutParams(tparas);
			 
			tex.setTextColor(getResources().getColor(R.color.black));
			 tex.setGravity(Gravity.CENTER_HORIZONTAL);
			 tex.setTextSize(18);
			 tex.setPadding(spacing*12, spacing*12, spacing*12, spacing*12);
			 tex.setSingleLine(true);
			 tex.setText(list.get(position).get("doc_name").toString());
			 final String pathToOurFile=list.get(position).get("doc_litpic").toString();
			 Log.i("pathToOurFile",pathToOurFile+"/"+pathToOurFile);
			 iView.setDrawingCacheEnabled(true);
			   
			   // A fresh loader is made for every cell and stored in the field, so the field only
			   // ever holds the loader of the cell built last.
			   asyncImageLoader = new AsyncImageLoader();
			   
			   Bitmap cacheImage = asyncImageLoader.loadDrawable(pathToOurFile,iView, new AsyncImageLoader.ImageCallback() {
					 
		                 public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
		                       imageView.setImageBitmap(imageDrawable);
		                                }
		                             });
			         if(cacheImage==null){
			         // not cached yet: show a placeholder until the callback delivers the image
			           iView.setImageResource(R.drawable.pic_bg);
			              
			             }
			             else{
			                   iView.setImageBitmap(cacheImage);
			              }
			    
			   iView.setOnClickListener(new Button.OnClickListener(){
			          
			           @Override
			           public void onClick(View v) {
			            	 Intent intent = new Intent(context, DoctorDetailActivity.class); 
							// Both extras come from the same entry, found by parsing the tag back
							// into an index.
							intent.putExtra("did",list.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("doc_id").toString());
							intent.putExtra("picture",list.get(Integer.parseInt(v.getTag(R.id.tag_id).toString())).get("doc_litpic").toString());
							TechDetailActivity.this.startActivity(intent);  
			            }
			   });  
			   llt.setOrientation(LinearLayout.VERTICAL);
			   llt.addView(iView, 0);
			   llt.addView(tex, 1);
		    return llt;
		  }
		  


		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
