/*
 * Draws page dots for a ScrollLayout, at most eight per group. bindScrollViewGroup must run first:
 * it records the child count, draws the current page and redraws on every screen change. A
 * previous arrow appears after the first group, and a next arrow appears when later pages exist.
 * For example, with 20 pages and index 8, page 9 falls in the second group: an arrow, dots 9 to 16
 * with 9 focused, then a next arrow.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Zalveren.Tiao58.R;

public class PageControlView extends LinearLayout {
	private Context context;
	private int count;

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		// The count is read only once here, so children added later are not counted until the view
		// is bound again.
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	private void generatePageControl(int currentIndex) {
		// Every redraw starts empty so dots don't pile up across screen changes.
		this.removeAllViews();
		int pageNum = 8;
		int pageNo = currentIndex+1;
		int pageSum = this.count;
		
		// 必须多于一页,才显示
        if (pageSum > 1) {
		
    		int collectionCount = 0;

            //计算当前页所在的分页点组
            if ((pageNo % pageNum) == 0) //若是8的倍数
            {
            	collectionCount = (pageNo / pageNum) - 1;
            }
            else
            {
            	collectionCount = pageNo / pageNum;
            }
            int colStart = collectionCount * pageNum;        
            if (colStart < 0)
            {
            	colStart = 0;
            }
            
            
            //当前页大于8时
            if (pageNo > pageNum)
            {
        		ImageView imageview_pre = new ImageView(context);
        		imageview_pre.setImageResource(R.drawable.page_pre);
    			this.addView(imageview_pre);
            }
            
            //具体点数
            for (int i = 0; i < pageNum; i++)
            {
                // The loop stops at the last real page, e.g. with 20 pages the third group starts
                // at 16 and draws only four dots.
                if (colStart + i + 1 <= pageSum && (pageSum >= 2)) //该点对应的页存在时
                {
            		ImageView imageView = new ImageView(context);
            		if(colStart + i + 1 == pageNo) {
            			imageView.setImageResource(R.drawable.page_indicator_focused);
            		} else {
            			imageView.setImageResource(R.drawable.page_indicator);
            		}
        			this.addView(imageView);
                }
                else
                {
                	break;
                }
            }
            
            
            //后面还有分页点组时
            if (pageSum > (colStart + pageNum))
            {
        		ImageView imageview_next = new ImageView(context);
        		imageview_next.setImageResource(R.drawable.page_next);
    			this.addView(imageview_next);
            }
        }
	}
}
