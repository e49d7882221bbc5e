/*
 * Stand-in for the egoclean ViewFlinger widget (com.egoclean.android.widget.flinger), outside
 * code the project cannot carry. A horizontal pager: each child is one screen as wide as the
 * flinger; a swipe (or snapToScreen) moves to the next or previous screen, and the listener is
 * told when a change starts and when it ends. A locked screen ignores swipes.
 * Only the members CTADialogBody calls.
 */
package com.egoclean.android.widget.flinger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ViewFlinger extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChanging(View newScreen, int newScreenIndex);

		void onScreenChanged(View newScreen, int newScreenIndex);
	}

	private final Scroller scroller;
	private final int touchSlop;
	private OnScreenChangeListener listener;
	private int currentScreen;
	private boolean locked;
	private boolean dragging;
	private float downX;
	private int downScroll;
	/** Moves one animation frame and comes back until the snap has ended. */
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
			}
			if (scroller.isFinished()) {
				screenChanged();
			} else {
				postDelayed(this, 16);
			}
		}
	};

	public ViewFlinger(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void lockCurrentScreen() {
		locked = true;
	}

	public void unlockCurrentScreen() {
		locked = false;
	}

	public void snapToScreen(int screen, boolean animate) {
		if (getChildCount() == 0) {
			return;
		}
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		currentScreen = screen;
		if (listener != null) {
			listener.onScreenChanging(getChildAt(screen), screen);
		}
		int target = screen * getWidth();
		scroller.forceFinished(true);
		removeCallbacks(step);
		if (animate && getWidth() > 0) {
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
			post(step);
		} else {
			scrollTo(target, 0);
			screenChanged();
		}
	}

	private void screenChanged() {
		if (listener != null && currentScreen < getChildCount()) {
			listener.onScreenChanged(getChildAt(currentScreen), currentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = getSuggestedMinimumHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downScroll = getScrollX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !locked && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked || getChildCount() == 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downScroll = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			int x = downScroll + (int) (downX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * getWidth())), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// A drag of a third of the width turns the page; a shorter one springs back.
			float moved = downX - ev.getX();
			int screen = currentScreen;
			if (moved > getWidth() / 3f) {
				screen++;
			} else if (moved < -getWidth() / 3f) {
				screen--;
			}
			snapToScreen(screen, true);
			return true;
		}
		return false;
	}
}
