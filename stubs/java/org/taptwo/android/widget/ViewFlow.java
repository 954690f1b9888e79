/*
 * Stand-in for the ViewFlow widget of the android-viewflow library (not served): a horizontally
 * paged AdapterView showing one adapter item per page, swiped page by page, with an optional
 * CircleFlowIndicator. Only what the weather screen uses.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {
	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int currentPage;
	private float downX, lastX;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPages();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		currentPage = initialPosition;
		fillPages();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.viewFlow = this;
		indicator.invalidate();
	}

	@Override
	public int getSelectedItemPosition() {
		return currentPage;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(currentPage);
	}

	@Override
	public void setSelection(int position) {
		currentPage = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(currentPage * getWidth(), 0);
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}

	/** One child per adapter item, rebuilt whenever the adapter's data changes. */
	private void fillPages() {
		removeAllViewsInLayout();
		// Every adapter item gets its own child at once here, unlike the library's ViewFlow, which
		// keeps only a few views on either side of the current page.
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		setSelection(currentPage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		scrollTo(currentPage * width, 0);
	}

	/** The pages follow the finger; a swipe of a quarter of the width or more turns the page. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = downX - event.getX();
			// The page turns at once and by distance alone in this stub, unlike the library's
			// ViewFlow, which also weighs how fast the finger flings and animates the snap.
			setSelection(currentPage + (moved > getWidth() / 4 ? 1 : moved < -getWidth() / 4 ? -1 : 0));
			break;
		}
		return true;
	}
}
