package com.fendanex;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A HorizontalScrollView that pages its content a screen (its own width) at a time, like a
 * ViewPager, and keeps the dots of a page indicator in step.
 */
public class ViewPagerCompatHorizontalScrollView extends HorizontalScrollView {

	private static final int DOT_ON = 0xFF888888;
	private static final int DOT_OFF = 0x44888888;

	private LinearLayout indicator;
	private int pages;
	private int current;
	// direction of the last fling of this touch: -1, 0 or 1
	private int flingDirection;

	public ViewPagerCompatHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** One dot per page in indicator, none for a single page. */
	public void setPageIndicator(LinearLayout indicator, int pages) {
		this.indicator = indicator;
		this.pages = pages;
		current = 0;
		indicator.removeAllViews();
		indicator.setGravity(Gravity.CENTER_HORIZONTAL);
		if (pages <= 1)
			return;
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (8 * density + 0.5f), margin = (int) (4 * density + 0.5f);
		for (int i = 0; i < pages; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			indicator.addView(dot, lp);
		}
		updateIndicator();
	}

	// Paging replaces the free fling: only its direction is kept
	@Override
	public void fling(int velocityX) {
		flingDirection = velocityX > 0 ? 1 : velocityX < 0 ? -1 : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			flingDirection = 0;
		// The drag is applied first, so getScrollX below holds the position the finger left.
		boolean res = super.onTouchEvent(ev);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
			int width = getWidth();
			// A fling picks the next page in its direction. Width 1080 at scrollX 1500 gives page
			// 2 forward, 1 back, and round(1.39) = 1 with no fling.
			int page = flingDirection != 0 ? (getScrollX() / width) + (flingDirection > 0 ? 1 : 0)
					: Math.round((float) getScrollX() / width);
			// With no page count set, the page is not clamped.
			if (pages > 0)
				page = Math.max(0, Math.min(pages - 1, page));
			smoothScrollTo(page * width, 0);
			setCurrent(page);
			// Cleared so the fling does not carry over to the next touch.
			flingDirection = 0;
		}
		return res;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Tracks the scroll as it moves, so the dot changes once a page is more than half in view.
		if (getWidth() > 0)
			setCurrent(Math.round((float) l / getWidth()));
	}

	private void setCurrent(int page) {
		// Redraws only on a page change, since every dot gets a new drawable.
		if (page != current) {
			current = page;
			updateIndicator();
		}
	}

	private void updateIndicator() {
		if (indicator == null || pages <= 1)
			return;
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? DOT_ON : DOT_OFF);
			indicator.getChildAt(i).setBackgroundDrawable(dot);
		}
	}
}
