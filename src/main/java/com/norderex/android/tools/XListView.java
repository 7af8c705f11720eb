/*
 * ListView with a pull-down header and a load-more footer, reporting both through
 * IXListViewListener. Dragging down at the top stretches the header, and releasing past the
 * threshold fires onRefresh once, until stopRefresh collapses it. Reaching the last row, or
 * tapping the footer, fires onLoadMore once, until stopLoadMore. The caller enables the footer
 * with setPullLoadEnable and must call the matching stop method after each callback, or later
 * callbacks stay blocked.
 */
package com.norderex.android.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.bratabex.mobile.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部只在下拉时撑开；点击的位置减去头部，和数据列表的下标一致。
 */
public class XListView extends ListView {
	private static final int PULL_REFRESH_DELTA = 50;// 下拉超过这个高度松手即刷新

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private View mHeaderContent, mFooterView;
	private TextView mHeaderTime, mFooterHint;
	private boolean mEnablePullLoad, mPullLoading, mPullRefreshing;
	private int mLoadCount = -1;// 上次加载更多时的行数，每个新长度只自动加载一次
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added as not selectable; it is always in the list and appears only through
		// mHeaderContent's height.
		addHeaderView(header, null, false);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			addFooterView(mFooterView, null, false);
		} else {
			removeFooterView(mFooterView);
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		return super.performItemClick(view, position - getHeaderViewsCount(), id);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 最后一行进入视野
		if (getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1 && getCount() != mLoadCount) {
			startLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read before the switch so the release branch decides on the height the last move left.
		int height = mHeaderContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			// Updated on every move, so deltaY is the step since the previous event rather than
			// since the press.
			mLastY = ev.getRawY();
			// Only with the first position visible, and only if the header is already open or the
			// finger moves down: upward moves can shrink an open header but never open a closed
			// one.
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Dividing by 1.8 adds resistance: a 90-pixel drag adds exactly 50, which is not
				// yet above PULL_REFRESH_DELTA.
				setHeaderHeight((int) (height + deltaY / 1.8f));
			}
			break;
		default:
			// Up, cancel and any other action count as release. Past 50 pixels with no refresh
			// running, the header stays open while the listener refreshes. Otherwise it collapses,
			// unless a refresh is already in progress.
			if (height > PULL_REFRESH_DELTA && !mPullRefreshing && mListViewListener != null) {
				mPullRefreshing = true;
				mListViewListener.onRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// Always passes the event on, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped because upward moves can produce negative heights.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Hint text and mLoadCount change only when a load actually starts.
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mLoadCount = getCount();
			mFooterHint.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}
}
