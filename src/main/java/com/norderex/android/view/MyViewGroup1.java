/*
 * Two-column grid of 13 tiles, each a vertical LinearLayout with a picture above a colored
 * caption, all sized from the screen width. The constructor builds every tile, and onMeasure sets
 * the group's height from the row count. onLayout places each tile by hand and gives it a click
 * listener that opens PhotosPageActivity with the tile's index and caption. getMaxAnimation is a
 * separate zoom-and-fade helper.
 */
package com.norderex.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bratabex.mobile.MainActivity;
import net.bratabex.mobile.PhotosPageActivity;
import net.bratabex.mobile.R;

public class MyViewGroup1 extends ViewGroup {
	private static final String TAG = "MyViewGroup";
	private static final int VIEW_MARGIN = 0;//间距
	/**
	 * l is the gap beside and between the columns and between rows; t is the space above the first
	 * row.
	 */
	int l;
	int t;
	int r;

	private int[] mImage = {R.drawable.environment1,R.drawable.environment2,R.drawable.environment3,R.drawable.environment4,
			R.drawable.environment5,R.drawable.environment6,R.drawable.environment7,R.drawable.environment8,
			R.drawable.environment9,R.drawable.environment10,R.drawable.environment11,R.drawable.environment12,R.drawable.environment13};
	/**
	 * Captions by tile index; these must match mImage in length and order, because the constructor
	 * and the click handler index both arrays with one index.
	 */
	private String[] mstr={"院内外环境","小儿心脏中心","成人心脏中心","心血管内科中心","普胸外科中心","特需医疗中心","手术室","重症心脏监护室","放射科"
             ,"麻醉科","彩超室、心电图室","爱心病房","患者家属住房"};
	Context context;
	int height;// 每个图片的高度
	int heights;//每个布局的高度
	int width;// 每个图片的宽度
	int height2;// 每下面色块高度
	DisplayMetrics dm;


	
	public MyViewGroup1(Context context) {
		super(context);
		this.context = context;

		// On a 1080-pixel-wide screen this gives width 432, height 287, height2 64, heights 351, t
		// 71 and l 72, so two tiles plus three gaps of 72 fill the 1080 pixels.
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		width = (int) (dm.widthPixels * 0.4);
		height = (int) (width * 0.665);
		height2 = (int) (width * 0.15);
		heights = height + height2;
		t=height/4;//布局间距
		l = (int) (dm.widthPixels * 0.2 / 3);// 间距
		for (int i = 0; i < mImage.length; i++) { 
			int widths = width;
			final LinearLayout child = new LinearLayout(context);
			child.setOrientation(LinearLayout.VERTICAL);
			child.setLayoutParams(new ViewGroup.LayoutParams(widths, heights));
			ImageView v = new ImageView(context);
			
			v.setBackgroundResource(mImage[i]);
			v.setLayoutParams(new ViewGroup.LayoutParams(widths, height));
			
			TextView tv = new TextView(context);
			tv.setText(mstr[i]);
			tv.setLayoutParams(new ViewGroup.LayoutParams(widths, height2));
			tv.setBackgroundColor(getResources().getColor(R.color.hls));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.white));
			
				child.addView(v);
				child.addView(tv);
				// These MATCH_PARENT params play no part in placement; onLayout sets each tile's
				// bounds directly.
				this.addView(child,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		
		
		Log.d(TAG,
				"widthMeasureSpec = " + widthMeasureSpec
						+ " heightMeasureSpec" + heightMeasureSpec);
		for (int index = 0; index < getChildCount(); index++) {
			final LinearLayout child = (LinearLayout) getChildAt(index);

			child.measure(0,0);
		}

		Log.i("measure", getChildCount() + "");
		/**
		 * 设置容器大小
		 */
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides the size set by super.onMeasure. Height counts (count/2+1) rows, each of
		// heights plus t, plus MainActivity.bh; for 13 tiles on a 1080-pixel screen that is
		// (351+71)*7 = 2954 plus bh.
		setMeasuredDimension(dm.widthPixels, heights * (getChildCount() / 2 + 1)+t*(getChildCount() / 2 + 1)+MainActivity.bh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(TAG, "changed = " + changed + " left = " + left + " top = " + top
				+ " right = " + right + " botom = " + bottom);
		int childIndex = 0;
		int childNum = getChildCount();// 子控件的数目
		int lengthX = left;
		int lengthY;
		int row = 0;
		// Each rectangle ends at (lengthX, lengthY) and starts one tile width and height earlier.
		// Even indexes begin a new row and reset lengthX to the first column; odd indexes advance
		// one tile from the previous lengthX.
		for (; childIndex < childNum; childIndex++) {
			int widths = width;
			final LinearLayout child = (LinearLayout) getChildAt(childIndex);
			lengthX += widths + VIEW_MARGIN;//widths=imgewidth
			lengthY = row * heights;
			if (childIndex % 2 == 0) {
				lengthX = widths + VIEW_MARGIN + left;
				row++;
				lengthY = row * heights;
				
			}
					// With left 0 on a 1080-pixel screen, tile 0 gets (72,71)-(504,422), tile 1
					// (576,71)-(1008,422) and tile 2 (72,494)-(504,845).
					lengthX=lengthX+l;
					lengthY =lengthY+t +(row-1)*l;//t为顶部空出的距离
			
			// The click handler reads this index back for the extras.
			child.setTag(childIndex);
			Log.i("layout", (lengthX - widths) + "/" + (lengthY - heights)
					+ "/" + lengthX + "/" + lengthY);
			child.layout(lengthX - widths, lengthY - heights, lengthX, lengthY);// 指定布局的位置	
			// Runs on every layout pass, replacing the tile's previous listener.
			child.setOnClickListener(new OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					int i = (Integer)child.getTag();
					Intent intent = new Intent(MyViewGroup1.this.context,PhotosPageActivity.class);
					// Required for startActivity when the context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("cs",i);
					intent.putExtra("title",mstr[i]);
					MyViewGroup1.this.context.startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Scales from 1x to 3x around pivot (x, y), given as fractions of the view's own size, while
	 * fading from opaque to transparent over durationMillis. fillAfter keeps the final state.
	 */
	public static Animation getMaxAnimation(int durationMillis, float x, float y) {
		AnimationSet animationset = new AnimationSet(true);
		Animation maxAnimation = new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f,
				ScaleAnimation.RELATIVE_TO_SELF, x, ScaleAnimation.RELATIVE_TO_SELF,
				y);// 图片放大
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);// 图片渐变

		animationset.addAnimation(maxAnimation);
		animationset.addAnimation(alphaAnimation);

		animationset.setDuration(durationMillis);
		animationset.setFillAfter(true);
		return animationset;
	}
}
