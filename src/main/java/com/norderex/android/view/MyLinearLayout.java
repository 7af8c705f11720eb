/*
 * LinearLayout that turns changes in its own height into keyboard events for one listener:
 * shrinking reports KEYBOARD_STATE_SHOW, and growing reports KEYBOARD_STATE_HIDE.
 */
package com.norderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局高度变化时通知软键盘状态：变矮为弹出（-3），变回为收起（-2）
 */
public class MyLinearLayout extends LinearLayout {
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener mListener;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout has oldh 0 and is skipped, so initial sizing is not taken for a
		// keyboard; changes that keep the height, such as width-only ones, report nothing.
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}
}
