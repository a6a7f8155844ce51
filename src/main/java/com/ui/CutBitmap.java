/*
 * Cuts a strip of equal frames into separate drawables and builds a button state list from its
 * first two frames. The constructor divides the strip's height (vertical) or width (horizontal) by
 * count to get one frame's size. getDrawable copies a 1-based frame into a new transparent ARGB
 * bitmap and wraps it in a BitmapDrawable.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class CutBitmap extends View{

	/** 所要加载的图片源*/
	Bitmap mResource;
	/** 图片方向，true为竖直方向*/
	boolean mIsVertical;
	/** 当前切割的序号，从1开始*/
	int mCount;
	/** 切割后的宽度*/
	int mWidth = 0;
	/** 切割后的高度*/
	int mHeight = 0;

	public CutBitmap(Context context, Bitmap resource, boolean isVertical,
			int count) {
		super(context);
		mCount = 0;
		mWidth = 0;
		mHeight = 0;

		mResource = resource;
		mIsVertical = isVertical;
		// Integer division drops the remainder: a 200 px wide horizontal strip with count 3 gives
		// 66 px frames and leaves 2 px unused; a count of 0 throws ArithmeticException.
		if (mIsVertical) {
			mWidth = mResource.getWidth();
			mHeight = mResource.getHeight() / count;
		} else {
			mWidth = mResource.getWidth() / count;
			mHeight = mResource.getHeight();
		}

	}

	public Drawable getDrawable(int count) {
		// Frame n starts at (n - 1) times the frame size, e.g. frame 3 of 50 px horizontal frames
		// starts at x 100; a frame past the strip's end makes Bitmap.createBitmap throw
		// IllegalArgumentException.
		mCount = count;
		Bitmap picTemp = Bitmap.createBitmap(mWidth, mHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(picTemp);
		canvasTemp.drawColor(Color.TRANSPARENT);
		Paint p = new Paint();
		Bitmap mPicture;
		if (mIsVertical) {
			mPicture = Bitmap.createBitmap(mResource, 0, (mCount-1)*mHeight, mWidth, mHeight);
		} else {
			System.out.println("mWidth="+mWidth + " mHeight="+mHeight + " mResource.Height="+mResource.getHeight() + " mResource.Width="+mResource.getWidth());
			mPicture = Bitmap.createBitmap(mResource, (mCount-1)*mWidth, 0, mWidth, mHeight);
		}
		canvasTemp.drawBitmap(mPicture, 0, 0, p);
		BitmapDrawable picDraw = new BitmapDrawable(picTemp);

		return picDraw;
	}

	/**
	 * Frame 1 is used for normal and frame 2 for pressed or selected, so the strip needs at least
	 * two frames. StateListDrawable picks the first entry whose states all match, so the pressed
	 * and selected entries come before the enabled one.
	 */
	public StateListDrawable setButtonState() {
		StateListDrawable buttonState = new StateListDrawable();
		Drawable normal = this.getDrawable(1);
		Drawable selected = this.getDrawable(2);
		buttonState.addState(
				new int[] { android.R.attr.state_pressed,
						android.R.attr.state_selected }, selected);
		buttonState.addState(
				new int[] { android.R.attr.state_selected, }, selected);
		buttonState.addState(
				new int[] { android.R.attr.state_enabled, }, normal);
		buttonState.addState(
				new int[] { android.R.attr.state_focused }, normal);
		// Fallback when no earlier entry matches, e.g. a view that is neither enabled, focused nor
		// selected shows frame 2.
		buttonState.addState(View.EMPTY_STATE_SET, selected);
		return buttonState;
	}
}
