/*
 * Shows the second-level screen for one age group: a two-column grid of disease types and a
 * three-column grid of doctors, both filled from one JSON fetch. onCreate reads age_type from the
 * intent, shows a progress dialog and starts a worker thread that waits, fetches the list and
 * posts message 0 or 1 to a UI-thread Handler. Message 0 parses the reply into list and list2,
 * sizes both grids and attaches the two adapters, which build each cell from those lists and open
 * ArticleListActivity or DoctorDetailActivity on tap. onResume and onPause switch the layout of
 * the overlay view held in MyApplications, guided by MainActivity.bzt2.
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
 * 二级目录
 */
public class DiseaseListActivity extends Activity {

	private GridView gv, gv2;// 病种列表,专家列表
	/**
	 * Set to this activity in onCreate; the adapters and click listeners use it to build views and
	 * intents.
	 */
	private static Context context;
	private Button bt;// 返回按钮
	/**
	 * Written by the worker thread before it posts message 0, and read by the Handler only after
	 * that message arrives.
	 */
	private String strResult;
	private static ProgressDialog progress;
	private WindowManager wm;
	private WindowManager.LayoutParams wmlp;
	private int cs = 0;
	private AsyncImageLoader asyncImageLoader;

	private int mwidth;// 屏幕宽度
	private int mwidth2;// 专家简介列表宽度
	/**
	 * Set in detect2JSON from the screen width and used there to size the grids.
	 */
	private int gvh, gvh2;// 列表行高
	private int age_type, spacing;// 人群类型
	public static LinearLayout mll;
	private TextView dtv;
	private MyApplications mj;

	/**
	 * Disease types, one map per entry with keys did and typename; filled by detect2JSON and read
	 * by baseAdapter by position.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Doctors, one map per entry with keys doc_id, doc_name and doc_litpic; filled by detect2JSON
	 * and read by ImagesAdapter by position.
	 */
	List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消掉窗口标题，其实就是应用程序的名字
		setContentView(R.layout.diseaselist);
		context = this;
		mll = (LinearLayout) findViewById(R.id.mll);
		gv = (GridView) findViewById(R.id.gv);
		gv2 = (GridView) findViewById(R.id.gv2);
		dtv = (TextView) findViewById(R.id.dtv);
		Intent intent = getIntent();
		// The intent must carry extras; a missing age_type key reads as 0, so none of the label
		// branches match and dtv keeps its layout text.
		age_type = intent.getExtras().getInt("age_type");
		if (age_type == 1)
			dtv.setText("婴幼儿与青少年");
		else if (age_type == 2)
			dtv.setText("成年人与中年人");
		else if (age_type == 3)
			dtv.setText("老年人");
		mj = (MyApplications) getApplication();
		// Screen width comes from MainActivity.w, so MainActivity must have set it before this
		// screen opens.
		mwidth = MainActivity.w;
		// One density-independent pixel in pixels, e.g. 2 at density 2.0; it is the unit for every
		// gap and padding on this screen.
		spacing = (int) (1 * mj.getDensity());
		// Width left for the three doctor columns after three gaps, e.g. 720 - 2 * 3 = 714, so
		// each doctor column is 238 px wide.
		mwidth2 = mwidth - spacing * 3;
		progress = new ProgressDialog(this); // 建立一个进度框
		progress.setMessage("正在加载..."); // 进度框显示的内容
		progress.show(); // 显示进度框

		// 主线程定义执行什么
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Parsing must run before the adapters are built, since their getCount reads
					// list and list2.
					detect2JSON(strResult); // json解析
					baseAdapter adapte = new baseAdapter(context);
					gv.setVerticalSpacing(spacing);// 垂直间距
					gv.setAdapter(adapte);
					ImagesAdapter adapte2 = new ImagesAdapter(context);
					gv2.setHorizontalSpacing(spacing * 15);// 水平间距
					gv2.setAdapter(adapte2);

					// A failed dismiss is only logged, so the grids already attached stay shown.
					try {
						progress.dismiss(); // 关闭进度框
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
			}
		};

		new Thread() {
			public void run() {
				try {
					// If the fetch throws, message 1 closes the dialog and says so.
					sleep(2000); // 设置等待时间 给进度框加载时间
					strResult = NetworkTool
							.getContent1("http://api.example/app/diseaseList.php?age_type="
									+ age_type);
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();

		bt = (Button) findViewById(R.id.fh2);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 结束当前Activity
			}
		});

		// mFinishReceiver定义在MainActivity中，finish();退出应用
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		// Registered here and unregistered in onDestroy with the same receiver object; the two
		// calls must stay paired.
		registerReceiver(MainActivity.mFinishReceiver, filter);
	}

	// json解析
	public void detect2JSON(String strResult) {
		Log.i("strResult", strResult);
		try {
			// The reply must be a JSON array whose element 0 holds the disease types and element 2
			// the doctors; element 1 is not read. A parse or missing-key error is logged, and
			// entries added before it stay in the lists.
			JSONArray jsonArray1 = new JSONArray(strResult);
			JSONArray jsonArray2 = jsonArray1.getJSONArray(0);
			JSONArray jsonArray3 = jsonArray1.getJSONArray(2);
			int length = jsonArray2.length();
			for (int i = 0; i < length; i++) { // 遍历JSONArray
				JSONObject jsonObject = (JSONObject) jsonArray2.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("did", jsonObject.getString("id"));
				map.put("typename", jsonObject.getString("typename"));
				list.add(map);
			}
			int length2 = jsonArray3.length();
			for (int i = 0; i < length2; i++) { // 遍历JSONArray
				JSONObject jsonObject = (JSONObject) jsonArray3.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("doc_id", jsonObject.getString("doc_id"));
				map.put("doc_name", jsonObject.getString("doc_name"));
				map.put("doc_litpic", jsonObject.getString("doc_litpic"));
				list2.add(map);
			}
			// Disease row height is an eighth of the screen width, e.g. 720 / 8 = 90 px, the same
			// as the cell height in baseAdapter.
			gvh = mwidth / 8;
			// Row height of a doctor cell: image height (cell width * 1.2), plus text size in
			// pixels, plus the text view's top and bottom padding of 12 spacings each.
			gvh2 = (int) (mwidth2 / 3 * 1.2
					+ DiseaseListActivity.this.getResources()
							.getDimensionPixelSize(R.dimen.text_size)
					+ spacing * 12 * 2);
			// The GridView height is set by hand from the row count, rounded up over two columns,
			// e.g. 5 or 6 types at width 720 give 3 rows * 90 = 270 px.
			gv.getLayoutParams().height = (int) Math.ceil(list.size() / 2.0) * gvh;
			// Doctor grid height is rows over three columns times gvh2, plus MainActivity.bh and a
			// tenth of it, e.g. 4 doctors with gvh2 300 and bh 100 give 2 * 300 + 100 + 10 = 710
			// px.
			gv2.getLayoutParams().height = (int) Math.ceil(list2.size() / 3.0)
					* gvh2 + MainActivity.bh + MainActivity.bh / 10;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* Adapter */
	public class ImagesAdapter extends BaseAdapter {
		private Context mContext;

		public ImagesAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return list2.size();
		}

		/**
		 * getItem and getItemId both return the position itself; the cell data is read from list2
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The name view is one column wide (mwidth2 / 3) and fills the cell height.
			LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(mwidth2 / 3,
					LinearLayout.LayoutParams.FILL_PARENT);
			iparams.gravity = Gravity.CENTER;
			LinearLayout llt = new LinearLayout(mContext);

			ImageView imageView = new ImageView(mContext);
			// The position is stored as a tag so the click listener can find the doctor for the
			// tapped view.
			imageView.setTag(R.id.tag_id, position); // 给 ImageView设置TAG，和文章列表用惊醒区分
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The picture keeps a 5:6 ratio, its height 1.2 times the column width, e.g. 238 wide
			// gives 285 high.
			imageView.setLayoutParams(new FrameLayout.LayoutParams(mwidth2 / 3,
					(int) (mwidth2 / 3 * 1.2)));

			TextView tv = new TextView(mContext);
			tv.setLayoutParams(iparams);
			tv.setTextColor(getResources().getColor(R.color.black));// 字体颜色
			tv.setGravity(Gravity.CENTER_HORIZONTAL); // 文本在TextView在水平居中对齐
			tv.setTextSize(18); // 字体大小
			tv.setPadding(spacing * 12, spacing * 12, spacing * 12, spacing * 12); // 设置边距
			tv.setSingleLine(true);
			tv.setText(list2.get(position).get("doc_name").toString());

			String pathToOurFile = list2.get(position).get("doc_litpic")
					.toString();
			Log.i("pathToOurFile", pathToOurFile + "/" + pathToOurFile);

			imageView.setDrawingCacheEnabled(true);
			// 创建一个AsyncImageLoader对象
			asyncImageLoader = new AsyncImageLoader();

			// 开始加载
			Bitmap cachedImage = asyncImageLoader.loadDrawable(pathToOurFile,
					imageView, new AsyncImageLoader.ImageCallback() {
						// 请参见实现：如果第一次加载url时下面方法会执行
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageBitmap(imageDrawable);
						}
					});
			// 如果在缓存中已经加载了图片,然后直接加载
			if (cachedImage == null) {
				// pic_bg is shown until the callback sets the downloaded bitmap on this view.
				imageView.setImageResource(R.drawable.pic_bg);
			} else {
				imageView.setImageBitmap(cachedImage);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 系统Intent传值
					Intent intent = new Intent(context,
							DoctorDetailActivity.class);
					// Passes doc_id as did together with the picture URL, so the detail screen can
					// take the picture from AsyncImageLoader's cache when it is there.
					intent.putExtra("did",
							list2.get(
									Integer.parseInt(v.getTag(R.id.tag_id)
											.toString())).get("doc_id")
									.toString());
					intent.putExtra("picture",
							list2.get(
									Integer.parseInt(v.getTag(R.id.tag_id)
											.toString())).get("doc_litpic")
									.toString());
					startActivity(intent);
				}
			});
			llt.setOrientation(LinearLayout.VERTICAL);
			llt.addView(imageView, 0);
			llt.addView(tv, 1);

			return llt;
		}
	}

	/* Adapter */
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AbsListView.LayoutParams iparams = new AbsListView.LayoutParams(mwidth / 2, mwidth / 8);
			TextView tv = new TextView(mContext);
			tv.setLayoutParams(iparams);
			tv.setBackgroundColor(getResources().getColor(R.color.white)); // 背景颜色
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setGravity(Gravity.CENTER); // 文本在TextView中居中对齐
			tv.setTextSize(18);
			tv.setSingleLine(true);
			tv.setTag(R.id.tag_id, position);
			tv.setText(list.get(position).get("typename").toString());
			gvh = (int) (12 * mj.getDensity() + spacing * 15 * 2 + spacing);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, ArticleListActivity.class);
					String b = list.get(
							Integer.parseInt(v.getTag(R.id.tag_id).toString()))
							.get("did").toString();
					// An empty id or the value "e" is sent on as "0".
					if (b == null || b.equals("") || b.equals("e")) {
						b = "0";
					}
					intent.putExtra("did", b);
					// The type name is passed on as the title of the article list.
					intent.putExtra(
							"title",
							list.get(
									Integer.parseInt(v.getTag(R.id.tag_id)
											.toString())).get("typename")
									.toString());

					startActivity(intent);
				}
			});
			return tv;
		}
	}
    @Override
    public void onResume() {
        super.onResume();
        // When MainActivity.bzt2 is 0 the shared overlay view is given the wmParams layout, which
        // shows both back buttons.
        if(MainActivity.bzt2==0){
        MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams);// 两个返回按钮显示
        }
        StatService.onResume(this);
    }
    
    @Override
    public void onPause() {
        Log.i("MainActivity", "onPause");
        super.onPause();
        // The overlay gets wmParams2 only when bzt2 is 0 and
        // mj.isApplicationBroughtToBackgroundByTask() is true; in every other case bzt2 is reset
        // to 0, so the next onResume applies wmParams.
        if(MainActivity.bzt2==0&&mj.isApplicationBroughtToBackgroundByTask()){
        MyApplications.wm.updateViewLayout(MyApplications.v, MyApplications.wmParams2);// 首页隐藏返回按钮
        }else{
            MainActivity.bzt2=0;
        }
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(MainActivity.mFinishReceiver);
    }
}
