/*
 * Adapter that shows each string in a listitem row and marks the row at selectedPosition with the
 * hls background, white text and the selected radio image. Other rows get a white background,
 * black text and the plain radio. setSelectedPosition only stores the index; the list must be
 * notified afterwards for rows to redraw.
 */
package com.norderex.android.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bratabex.mobile.R;

/**
 * 人群列表，选中的一行换底色和圆点
 */
public class myadapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private int selectedPosition;

	public myadapter(Context context, List<String> list, int selectedPosition) {
		this.context = context;
		this.list = list;
		this.selectedPosition = selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem, null);
		}
		// Every attribute is set on both branches because a recycled convertView may still carry
		// another row's selected look. An index outside the list, such as -1, leaves every row
		// unselected.
		boolean selected = position == selectedPosition;
		convertView.findViewById(R.id.colorlayout).setBackgroundColor(
				context.getResources().getColor(selected ? R.color.hls : R.color.white));
		((ImageView) convertView.findViewById(R.id.imageview))
				.setImageResource(selected ? R.drawable.radio_sel : R.drawable.radio);
		TextView tv = (TextView) convertView.findViewById(R.id.textview);
		tv.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.black));
		tv.setText(list.get(position));
		return convertView;
	}
}
