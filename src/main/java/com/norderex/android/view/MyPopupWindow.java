/*
 * Popup bar of three image buttons, tagged 1 to 3, that keeps its selection in the static
 * MainActivity.bcs. A click on a button whose tag differs from bcs stores that tag, starts
 * PhotosActivity and swaps the three button images to show the choice. A click on the button
 * already stored in bcs does nothing.
 */
package com.norderex.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import net.bratabex.mobile.MainActivity;
import net.bratabex.mobile.PhotosActivity;
import net.bratabex.mobile.R;

public class MyPopupWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	/**
	 * Used both to start PhotosActivity and to load the button drawables.
	 */
	private Context context;
	private ImageView bt;
	private ImageView bt2;
	private ImageView bt3;
	

	public MyPopupWindow(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.menu, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Full width and a fixed 100 pixels high.
		setHeight(100);
		bt = (ImageView) view.findViewById(R.id.btn1);
		bt2 = (ImageView) view.findViewById(R.id.btn2);
		bt3 = (ImageView) view.findViewById(R.id.btn3);

		// These Integer tags are what onClick switches on and writes into MainActivity.bcs.
		bt.setTag(1);
		bt2.setTag(2);
		bt3.setTag(3);

		bt.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	// 隐藏菜单
	public void dismissPop() {
		if (this.isShowing()) {
			
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The cast and unboxing rely on every button having been given an Integer tag in the
		// constructor.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 1:
			// Skips the restart when this button is already the stored selection.
			if (MainActivity.bcs!= tag) {
				MainActivity.bcs = tag;
				Intent intent = new Intent(context, PhotosActivity.class);
				context.startActivity(intent);
				// Button 3 gets tool3 in all three cases. bt gets tool1 and bt2 gets tool2 only
				// when that button was the one pressed; otherwise they get tool1h and tool2h.
				bt.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool1));
				bt2.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool2h));
			    bt3.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool3));
			}
			break;
		case 2:
			if (MainActivity.bcs!= tag) {
				MainActivity.bcs = tag;
				Intent intent = new Intent(context, PhotosActivity.class);
				context.startActivity(intent);
				bt.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool1h));
				bt2.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool2));
			    bt3.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool3));
			}
			break;
		case 3:
		if (MainActivity.bcs!= tag) {
			MainActivity.bcs = tag;
			Intent intent = new Intent(context, PhotosActivity.class);
			context.startActivity(intent);
			bt.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool1h));
			bt2.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool2h));
		    bt3.setImageDrawable(this.context.getResources().getDrawable(R.drawable.tool3));
		}
		break;
		}
	}
}
