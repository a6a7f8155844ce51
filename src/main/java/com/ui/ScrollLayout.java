/*
 * Snapping is driven through a Scroller: the touch methods move the scroll directly while a finger
 * is down, and on release they choose a target screen and call snapToScreen. snapToScreen starts
 * the animation, and computeScroll advances it one frame at a time. mCurScreen, mLastMotionX and
 * mDragging are shared between the intercept and touch handlers. mCurScreen and the listener
 * change only in snapToScreen, so the index moves when an animation starts, not when it ends.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: lays its children side by side, one screen wide each, snaps to a screen
 * with a Scroller after a drag or fling, and tells the listener when the screen changes.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Compared against computeCurrentVelocity(1000) output, so it is raw pixels per second; it is
	 * not scaled by screen density.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Screen shown or being animated toward; snapToScreen's clamp keeps it within 0..childCount-1.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	/**
	 * X of the last event seen; onInterceptTouchEvent sets it too, so a drag taken from a child
	 * continues from where interception began.
	 */
	private float mLastMotionX;
	/**
	 * Returned by onInterceptTouchEvent; once true, the rest of the gesture comes to onTouchEvent
	 * instead of the child.
	 */
	private boolean mDragging = false;
	private OnScreenChangeListener mListener;

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreenIndex() {
		return mCurScreen;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets exactly the parent's width so that one child fills one screen; the
		// height spec passes through unchanged.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int w = child.getMeasuredWidth();
				child.layout(left, 0, left + w, child.getMeasuredHeight());
				left += w;
			}
		}
		// Jumping to the current screen only when no snap is running keeps a relayout during an
		// animation from cutting it short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * (r - l), 0);
		}
	}

	private void snapToScreen(int whichScreen) {
		// Clamped so a fling past either end, or a rounding result past the last child, still
		// lands on a real screen.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// With width 480, scrollX 700 and target 1: delta = 480 - 700 = -220, so the scroll moves
		// 220 pixels left.
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds: the 220-pixel move lasts 440 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		// The invalidate leads to computeScroll, which drives the animation that was just started.
		invalidate();
		// The listener is told only about a real change, and only after mCurScreen holds the new
		// index.
		if (changed && mListener != null) {
			mListener.onScreenChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// A zero width (before the first layout) would divide by zero, so no snap is made then.
		if (width > 0) {
			// Adding half a width rounds to the nearest screen: with width 480, scroll 700 gives
			// (700 + 240) / 480 = 1 and scroll 1000 gives 2.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation is finished, which ends the
		// postInvalidate loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the user can
			// catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop is left to the child, so taps and small jitters still
			// reach it.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Aborting the animation leaves the page where it is, and the drag continues from
			// there.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left (x decreasing) raises the scroll, which brings the next screen
			// in.
			int newX = getScrollX() + (int) (mLastMotionX - x);
			mLastMotionX = x;
			// The drag stops at the first and last screens instead of overscrolling; with 3
			// children at 480 wide, maxX is 960.
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(newX, maxX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			// A positive velocity means the finger moved right, toward the previous screen.
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A cancel never counts as a fling; it always falls through to the nearest screen.
			if (ev.getAction() == MotionEvent.ACTION_UP && velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (ev.getAction() == MotionEvent.ACTION_UP && velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is released and recreated for each gesture, so no old movement affects
			// the next fling.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Every event is consumed so that this view receives the rest of the gesture.
		return true;
	}
}
