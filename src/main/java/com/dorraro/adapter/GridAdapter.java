/*
 * Fills a grid with image views, one for each drawable resource id, with an optional background
 * colour and a fixed cell size.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
	ArrayList<Integer> resIDs = null;
	int m_nColor = 0;
	Context context = null;

	public GridAdapter(Context cont, ArrayList<Integer> resID) {
		context = cont;
		resIDs = resID;
	}

	@Override
	public int getCount() {
		return resIDs.size();
	}

	@Override
	public Object getItem(int position) {
		return resIDs.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {    

		ImageView imageView;
		// Colour, padding and size are applied only to newly built views, so setBackColor and
		// setImageSize must be called before the grid first draws its cells.
		if (convertView == null) {     
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(2, 2, 0, 2);
			imageView.setBackgroundColor(m_nColor);
			// A fixed size is set only when both dimensions are non-zero; otherwise the view keeps
			// its default layout parameters.
			if(m_nWidth != 0 && m_nHeight != 0) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(m_nWidth, m_nHeight); 
				imageView.setLayoutParams(params);
			}
		} else {     
			imageView = (ImageView) convertView;   
		}
		try{
			imageView.setImageResource(resIDs.get(position));
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
		}
		return imageView;
	}
	
	public void setBackColor(int nColor) {
		m_nColor = nColor;
	}
	
	int m_nWidth = 0;
	int m_nHeight = 0;
	public void setImageSize(int nWidth, int nHeight) {
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}
}
