/*
 * Adapter that shows each string of the list as the text of a listitem5 row, inflating a row only
 * when no convertView is offered for reuse.
 */
package com.norderex.android.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.bratabex.mobile.R;

/**
 * 某一人群的疾病列表
 */
public class myadapter1 extends BaseAdapter {
	private Context context;
	private List<String> list;

	public myadapter1(Context context, List<String> list, int group) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem5, null);
		}
		((TextView) convertView.findViewById(R.id.textview1)).setText(list.get(position));
		return convertView;
	}
}
