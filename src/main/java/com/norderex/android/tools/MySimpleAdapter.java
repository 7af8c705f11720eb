/*
 * Binds rows like SimpleAdapter but fills image views asynchronously. Each ImageView is tagged
 * with its image value, bitmaps are requested through AsyncImageLoader, and the callback finds the
 * view by that tag. A scroll listener tracks the visible range and the idle state. When scrolling
 * stops, loading restarts from the first visible row; during a scroll, setViewImage asks the
 * loader directly and falls back to a placeholder.
 */
package com.norderex.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.bratabex.mobile.R;

public class MySimpleAdapter extends SimpleAdapter {

	/**
	 * Static, so all adapters share it; getBitmap replaces it for each row, and setViewImage uses
	 * whichever instance was created last.
	 */
	private static AsyncImageLoader  asyncImageLoader;

	Context context;

	/**
	 * True while the list is idle; getBitmap requests images only when it is true.
	 */
	boolean state=true;
	int start_index, end_index;
	private ListView listView;

	private int loadMode,pageFlag;
	String picture;
	List<? extends Map<String, ?>> data;

	public MySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,ListView mlistView,String mpicture ) {
		super(context, data, resource, from, to);
		this.listView = mlistView;
		this.context=context;
		this.data=data;
		picture=mpicture;
		pageFlag=0;
		
		Log.i("data",data.size()+"");
		// Starts loading at once when there is data, so the top rows get images before any scroll.
		if(data.size()!=0){
			getBitmap(1);}

	}
	@Override
	public void setViewImage(ImageView imageView, String value) {  
		ImageView iView;  
		iView =((ImageView) listView.findViewWithTag(value));  

		// A view already carrying this tag means its image is in hand, so nothing more is done.
		if(iView==null) {  
			imageView.setTag(value);  

			// Set on each call that reaches here, replacing the previous listener.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					start_index = firstVisibleItem;
					end_index = firstVisibleItem + visibleItemCount;				
					// For example, first 10, 8 visible and 15 total gives 18, which is clamped to
					// 15.
					if (end_index >= totalItemCount) {
						end_index = totalItemCount;
					}

				}
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE==scrollState){

						state=true;
						getBitmap(2);
						Log.i("jz","1");

					}
					else{
						state=false;
						Log.i("jz","0");
					}         


				}
			});

			if (!state) {

				Bitmap map = asyncImageLoader.loadImage2(context, loadMode,
						value);
				if (map != null)
					imageView.setImageBitmap(map);
				else
					imageView.setImageResource(R.drawable.pic_bg);

			}
		}
	}

	private void getBitmap(int loadMode){
		int sdex = 0;
		int edex = 5;
		if(loadMode==1){
			if(data.size()>5)
			edex=5;
			else
				edex=data.size();
		}
		else{
			sdex = start_index;
			edex = end_index;
			Log.i("sdex",sdex+"");
		}
		if (state) {
			// Requests every row from sdex to the end of data.
			for (int i = sdex; i < data.size(); i++) {
				Log.i("i",i+"");
				String url = data.get(i).get(picture).toString();
				asyncImageLoader = new AsyncImageLoader();
				Log.i("dex", i+"/"+edex);
				asyncImageLoader.loadImage(loadMode,
						url, new AsyncImageLoader.ImageCallback2() {
					@Override
					public void imageLoaded(Bitmap bitmap, String strUrl) {
						// Looks the view up by URL because rows are recycled; if no current view
						// carries that tag, the bitmap is dropped.
						ImageView iView = (ImageView) listView
								.findViewWithTag(strUrl);


						if (iView != null) {
							iView.setImageBitmap(bitmap);
						}

					}
				});
			}
		}
	}
}
