/*
 * Two-pane picker whose choice fills a field on the booking screen. The left list shows three
 * fixed age groups. Clicking one rebuilds the right list with that group's conditions, and
 * clicking a condition writes its text into YuYueActivity.et6 and closes the screen. The dialog is
 * sized from screen density and MainActivity.h, any touch the lists do not take closes it, and the
 * shared "finish" receiver is registered for the activity's lifetime.
 */
package net.bratabex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norderex.android.tools.myadapter;
import com.norderex.android.tools.myadapter1;

import java.util.ArrayList;
import java.util.List;

public class MySelectionActivity extends Activity{
	private static MyApplications app;
	Context context;
	ListView list;
	private int last_item=-1;
	public ListView list1;
	myadapter groupAdapter;
	myadapter1 diseaseAdapter;
	public String leixingName; 
	public int foodpoition;
	private RelativeLayout rl;
	LinearLayout llt;
	private List<String> groupSet = new ArrayList<String>();
	/**
	 * Reused by getDiseaseSet on every group click; the right list's click handler indexes into
	 * it, so it always matches the adapter shown last.
	 */
	private List<String> disset = new ArrayList<String>();
	int bz=0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myselection);
		this.context = this;
		app = (MyApplications) getApplication();
		rl=(RelativeLayout)findViewById(R.id.rl);
		llt=(LinearLayout)findViewById(R.id.main_dialog_layout); 
		// Margins are scaled by density; with density 2.0 the padding is 20, 100, 20, 100 pixels.
		rl.setPadding((int)(10*app.getDensity()), (int)(50*app.getDensity()), (int)(10*app.getDensity()),(int)(50*app.getDensity()));
		// 70% of MainActivity.h; for h = 1280 the dialog is 896 pixels tall.
		llt.getLayoutParams().height=(int) (MainActivity.h*0.7);
		groupAdapter = new myadapter(this, getGroupSet(),last_item); 
		list = (ListView) this.findViewById(R.id.list);
		list.setAdapter(groupAdapter); 
		list1 = (ListView) this.findViewById(R.id.list1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{ 
				groupAdapter.setSelectedPosition(position);
				// Invalidating redraws the rows so the new selected position shows.
				groupAdapter.notifyDataSetInvalidated();
				// A fresh adapter is built on each group click, because getDiseaseSet clears and
				// refills the same list.
				diseaseAdapter=new myadapter1(MySelectionActivity.this,getDiseaseSet(position),position);
				list1.setDivider(null);
				list1.setAdapter(diseaseAdapter);
			}
		});
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{ 
				// YuYueActivity.et6 is static and must already be assigned by that activity, or
				// this click throws.
				YuYueActivity.et6.setText(disset.get(position).toString());
				finish();
			}
		});
		IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(MainActivity.mFinishReceiver, filter);
	}
	/**
	 * Appends without clearing; it is called once from onCreate, and a second call would list each
	 * group twice.
	 */
	public List<String> getGroupSet() {
		groupSet.add("婴幼儿与青少年");
		groupSet.add("成年人与中年人"); 
		groupSet.add("老年人");
		return groupSet;
	}
	/**
	 * A group outside 0 to 2 leaves the list empty, so the right pane shows nothing.
	 */
	public List<String> getDiseaseSet(int group)
	{ 
		disset.clear();
		if (group == 0) { 
			disset.add("先天性心脏病");
			disset.add("动脉导管未闭"); 
			disset.add("房间隔缺损");  
			disset.add("室间隔缺损");  
			disset.add("法洛氏四联症");  
			disset.add("漏斗胸"); 
			disset.add("手汗症");  
			disset.add("心内膜垫缺损");
			disset.add("肺静脉异位引流"); 
			disset.add("肺动脉闭锁"); 
			disset.add("主动脉瓣狭窄"); 
			disset.add("永存动脉干");
			disset.add("大动脉转位"); 
			disset.add("三尖瓣闭锁"); 
			disset.add("马凡氏综合症"); 
			disset.add("大动脉炎"); 
			
		} else if (group==1){
			disset.add("冠心病"); 
			disset.add("心绞痛"); 
			disset.add("心律失常"); 
			disset.add("心肌病"); 
			disset.add("心力衰竭(心衰)");  
			disset.add("先天性心脏病");  
			disset.add("心脏瓣膜病");  
			disset.add("肺大疱");
			disset.add("手汗症");
			disset.add("颜面潮红"); 
		}else if (group==2){
			disset.add("冠心病"); 
			disset.add("高血压"); 
			disset.add("心律失常"); 
			disset.add("房颤"); 
			disset.add("心力衰竭(心衰)");  
			disset.add("心律不齐");  
			disset.add("心肌梗死");  
			disset.add("心肌梗塞");  
			disset.add("风湿性心脏病");
			disset.add("肺癌");
			disset.add("心肌缺血");
		}  
		return disset; 
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(MainActivity.mFinishReceiver);
	}
}
