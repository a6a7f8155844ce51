/*
 * Draws a horizontally scrolling marquee of up to five text segments, optionally led by a bitmap,
 * and stops after a set number of laps. An init overload measures the content and sets the offset
 * x; startScroll or a click then lets onDraw advance x by speed and invalidate itself each frame
 * until the lap limit sets bDone. Content is drawn at viewWidth + totalLength - x, so x moves from
 * totalLength (content just past the right edge) to viewWidth + 2 * totalLength (content just past
 * the left edge).
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AutoScrollTextView extends TextView implements View.OnClickListener{
	public static final String TAG = AutoScrollTextView.class.getSimpleName();
	
	private static final int TEXTCOLOR_DEFAULT = 0xFF9369C0;	// 该颜色为默认的颜色
	
	/**
	 * Holds five entries and is indexed in step with paint and temp_textLength, so any array given
	 * to init must hold at most five.
	 */
	private String[] text = new String[5];	
	private float viewWidth = 0;	//显示界面的宽度
	private Paint[] paint = new Paint[5];
	private Bitmap bitmap = null;
	private float textLength = 0;						//文字字符串总长度
	private float[] temp_textLength = new float[5]; 	//存放单个文字的长度
	private float imageWidth = 0;						//图片的宽度
	private float totalLength = 0;						//text和图片的总长度
	private float x = 0;
	private float y = 0;	//设置文字Y轴坐标
	private float y_Image = 0;	//设置图片Y轴坐标
	private float temp_view_plus_text_length = 0;   	//用于判断，WIDTH + TEXT_length的值，在循环中重复使用，初始化后不再改变
	private float temp_view_plus_two_text_length = 0;   //用于判断，WIDTH + 2 * TEXT_length的值,在循环中重复使用，初始化后不再改变
	
	/**
	 * Laps completed; compared with run_lap to decide when to stop.
	 */
	private int count = 0;					//跑马灯跑的圈数
	private int run_lap = 1;				//默认跑几圈

	private boolean isRunning = false;
	
	private float speed = 0.5f;
	
	/**
	 * Set when the lap limit stops scrolling and cleared only by InitParameter.
	 */
	public boolean bDone = false;
	
	
	public AutoScrollTextView(Context context) {
		super(context);
		initView();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		this.setOnClickListener(this);
	}

	//初始化参数
	public void InitParameter(){
		text = new String[5];						//要显示的文字
		viewWidth = 0;								//显示界面的宽度
		paint = new Paint[5];
		bitmap = null;
		textLength = 0;								//文字字符串总长度
		temp_textLength = new float[5]; 			//存放单个文字的长度
		imageWidth = 0;								//图片的宽度
		totalLength = 0;							//text和图片的总长度
		x = 0;
		y = 0;										//设置文字Y轴坐标
		y_Image = 0;								//设置图片Y轴坐标
		temp_view_plus_text_length = 0;   			//用于判断，WIDTH + textLength的值，在循环中重复使用，初始化后不再改变
		temp_view_plus_two_text_length = 0;   		//用于判断，WIDTH + 2 * textLength的值,在循环中重复使用，初始化后不再改变
		isRunning = false;
		speed = 1;									//动画速度
		paint = new Paint[5];
		count = 0;									//跑马灯跑的圈数
		run_lap = 1;								//默认跑几圈
		bDone = false;
	}
	
	/**
	 * 初始化跑马灯参数，可直接替换TextView使用
	 * @param windowManager			用于获取显示器宽度
	 * @param txt					需要滚动的文字
	 * @param color					颜色字体
	 */
	public void init(WindowManager windowManager, String txt, int color) {
		// Uses the view's own paint object, so the color set here applies to that paint as well.
		paint[0] = getPaint();
		if (txt != null) {
			text[0] = txt;
		} else {
			text[0] = getText().toString();// get text
		}
		// A color of 0 selects the default color.
		if (color != 0) {
			paint[0].setColor(color);
		} else {
			paint[0].setColor(TEXTCOLOR_DEFAULT);

		}
		textLength = paint[0].measureText(text[0]);

		viewWidth = getWidth();
		// Before layout getWidth returns 0, so the display width stands in for the view width.
		if (viewWidth == 0 && windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			viewWidth = display.getWidth();
		}
		totalLength = textLength;
		// The start offset places the text's left edge at viewWidth, just past the right edge.
		x = totalLength;
		temp_view_plus_text_length = viewWidth + totalLength;
		temp_view_plus_two_text_length = viewWidth + totalLength * 2;
		// Baseline: one text size below the top padding.
		y = getTextSize() + getPaddingTop();
	}

	
	/**
	 * 跑车灯并播放图片
	 *
	 */
	public void init(WindowManager windowManager, Bitmap bit, String []txt, int []color, int []textSize) {
		InitParameter();
		viewWidth = getWidth();
		if (viewWidth == 0 && windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			viewWidth = display.getWidth();
		}
		try {
            bitmap = bit;
            imageWidth = bitmap != null ? bitmap.getWidth() : 0;
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		
        // Replaces the field with the caller's array; color and textSize must hold at least as
        // many entries as txt.
        text = txt;
		for(int i = 0; i < text.length; i++){
			if(text[i] != null){
				paint[i] = new Paint();
				if (color[i] != 0) {
					paint[i].setColor(color[i]);
				} else {
					paint[i].setColor(TEXTCOLOR_DEFAULT);
				}
				// With a bitmap, a size of 0 takes the bitmap's height so text matches the image;
				// without a bitmap the size is 20 whatever textSize holds.
				if(bit != null){
					if(textSize[i] != 0){
						paint[i].setTextSize(textSize[i]);
					}else if(bitmap != null){
						paint[i].setTextSize(bitmap.getHeight());
					}
				}else{
					paint[i].setTextSize(20);
				}
				paint[i].setStyle(Paint.Style.STROKE);
				
				temp_textLength[i] = paint[i].measureText(text[i]);
				textLength += temp_textLength[i];
			}
		}
		
		
		// The scroll distance spans the image plus all segments.
		totalLength = textLength + imageWidth;
		x = totalLength;
		temp_view_plus_text_length = viewWidth + totalLength;
		temp_view_plus_two_text_length = viewWidth + totalLength * 2;
		
		//计算原始图片Y轴坐标
		if(getPaddingTop() != 0){
			y_Image = getPaddingTop();
		}else if(bitmap != null){
			// Before layout the height is 0: the image then starts at the top instead of above it.
			y_Image = Math.max(0, (getHeight() - bitmap.getHeight()) / 2);
		}
		
		//计算文字的Y轴坐标
		y = getTextSize() + getPaddingTop();
	}
	
	/**
	 * 不含图片的跑马灯
	 */
	public void init(WindowManager windowManager, String []txt, int []color, int []textSize) {
		InitParameter();
		viewWidth = getWidth();
		if (viewWidth == 0 && windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			viewWidth = display.getWidth();
		}
		
        text = txt;
		
		for(int i = 0; i < text.length; i++){
			if(text[i] != null){
				paint[i] = new Paint();
				if (color[i] != 0) {
					paint[i].setColor(color[i]);
				} else {
					paint[i].setColor(TEXTCOLOR_DEFAULT);
				}
				// A size of 0 falls back to 20.
				if(textSize[i] != 0){
					paint[i].setTextSize(textSize[i]);
				}else{
					paint[i].setTextSize(20);
				}
				paint[i].setStyle(Paint.Style.STROKE);
				
				temp_textLength[i] = paint[i].measureText(text[i]);
				textLength += temp_textLength[i];
			}
		}
		
		totalLength = textLength;
		x = totalLength;
		temp_view_plus_text_length = viewWidth + totalLength;
		temp_view_plus_two_text_length = viewWidth + totalLength * 2;
		
		//计算文字的Y轴坐标
		y = getTextSize() + getPaddingTop();
	}
	
	public void startScroll() {
		isRunning = true;
		invalidate();
	}

	public void stopScroll() {
		isRunning = false;
		invalidate();// 停止滚动后必须调用invalidate()来重新调用onDraw来恢复最初界面
	}

	/**
	 * super.onDraw is not called, so the view shows only what is drawn here.
	 */
	public void onDraw(Canvas canvas) {
		// A non-null second entry selects segment mode. Null entries are skipped, as init leaves
		// them without a paint.
		if(text.length > 1 && text[1] != null){
			if(bitmap != null){
				// The bitmap sits at the draw position and text starts imageWidth to its right.
				canvas.drawBitmap(bitmap, temp_view_plus_text_length - x, y_Image, null);
				// textLength is reused as a running offset; the sum from init is lost, but
				// totalLength still holds the full width.
				textLength = 0;
				for(int i = 0; i < text.length; i++){
					if(text[i] != null)
						canvas.drawText(text[i], temp_view_plus_text_length - x + imageWidth + textLength, y, paint[i]);
						textLength += temp_textLength[i];
				}
			}else{
				textLength = 0;
				for(int i = 0; i < text.length; i++){
					if(text[i] != null)
						canvas.drawText(text[i], temp_view_plus_text_length - x + textLength, y, paint[i]);
					textLength += temp_textLength[i];
				}
			}
		}else if (text[0] != null) {
			canvas.drawText(text[0], temp_view_plus_text_length - x, y, paint[0]);
		} else	{
			new Canvas();
			isRunning = false;
		}
		
		// Example: viewWidth 480, totalLength 120, run_lap 1: x starts at 120 (drawn at 480); at x
		// 600 content reaches 0; past 720 x wraps to 120 and count becomes 1; the next pass stops
		// at x 600 with content at the left edge.
		if (isRunning) {
			x += speed;
			if (x > temp_view_plus_two_text_length){
				x = totalLength;
				count ++;
			}
			if(x >= temp_view_plus_text_length && count == run_lap){
				isRunning = false;
				bDone = true;
				count = 0;
			}
			// Requests the next frame; without it the marquee freezes after one step.
			invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		// Each click toggles scrolling; stopping keeps x, so restarting resumes from the same
		// place.
		if (isRunning) {
			stopScroll();
		} else {
			startScroll();
		}
	}
	
	/**
	 * 获取跑马灯速度
	 * @return						速度
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * 设置跑马灯速度
	 * @param speed					速度
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	/**
	 * 设置跑马灯圈数
	 * @param lap					圈数
	 */
	public void setLap(int lap){
		this.run_lap = lap;
	}
	
	/**
	 * 获取跑马灯圈数
	 * @return						圈数
	 */
	public int getLap(){
		return run_lap;
	}
	
	/**
	 * 获取跑马灯运行状态
	 * @return						运行状态  true为正在运行
	 */
	public boolean getRunState(){
		return isRunning;
	}
}
