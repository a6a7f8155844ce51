/*
 * Builds one centered TextView per title string up front and returns those same views as the list
 * rows, ignoring any recycled view. Text size, color and padding are fixed at construction, rows
 * appear in array order, and item ids come from the views themselves.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MenuTitleAdapter extends BaseAdapter{
	private TextView[] m_TextViewTitle;
	private Context mContext;
	private int nheightPixels;
	private int fontColor;
	public MenuTitleAdapter(Context c, String [] s, int nfontSize, int nfontColor, int heightPixels)
	{
		this.mContext = c;
		this.fontColor = nfontColor;
		this.nheightPixels = heightPixels;
		// One view per title, so an empty array gives zero rows.
		this.m_TextViewTitle=new TextView[s.length];
		for (int i = 0; i < s.length; i++) {
			m_TextViewTitle[i] = new TextView(mContext);
			m_TextViewTitle[i].setText(s[i]);
		    // A plain setTextSize number is read as scaled pixels, while the padding below is raw
		    // pixels; e.g. heightPixels 480 gives 3 px vertical padding, 481 gives 10.
		    m_TextViewTitle[i].setTextSize(nfontSize);
		    m_TextViewTitle[i].setTextColor(fontColor);
		    m_TextViewTitle[i].setGravity(Gravity.CENTER);
		    // smaller padding on low-resolution screens
		    if (nheightPixels <= 480) {
		    	m_TextViewTitle[i].setPadding(10, 3, 10, 3);
			}else {
				m_TextViewTitle[i].setPadding(10, 10, 10, 10);
			}
		}
	    
	}
	@Override
	public int getCount() {
		return m_TextViewTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return m_TextViewTitle[position];
	}

	@Override
	public long getItemId(int position) {
		// Views made in code keep View.NO_ID unless an id is set, so every row reports -1 here.
		return m_TextViewTitle[position].getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// The prebuilt view of the position is used even when the list offers a view to recycle,
		// as that one shows another position's title.
		v=m_TextViewTitle[position];
		return v;
	}

}
