/*
 * Supplies gift rows that show an icon, a name and a value, either for a whole list or for one
 * page of eight items. Icons come from the application's shared bitmap map, keyed by each gift's
 * picture name. Rows are recycled through a holder stored as the view's tag.
 */
package com.dorraro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.GiftItemEntity;
import com.Zalveren.Tiao58.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
	private Context mContext;
	private List<GiftItemEntity> mList;

	public static final int GIFT_PAGE_SIZE = 8;

	/**
	 * Copies one page into a new list: for page 2, begin is 16 and end is 24, so a 20-item list
	 * gives items 16 to 19, and a page past the end gives an empty adapter.
	 */
	public GiftAdapter(Context context, List<GiftItemEntity> list, int page) {
		super();
		mContext = context;
		mList = new ArrayList<GiftItemEntity>();

		int begin = GIFT_PAGE_SIZE * page;
		int end = begin + GIFT_PAGE_SIZE;
		for (int i = begin; i < list.size() && i < end; i++) {
			mList.add(list.get(i));
		}
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up after a refresh.
	 */
	public GiftAdapter(Context context, List<GiftItemEntity> list) {
		super();
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		final GiftItemEntity gift = mList.get(pos);

		// A new row is inflated only when none is offered for reuse, and its holder is stored as
		// the tag so recycled rows skip the view lookups.
		if (view == null) {
			view = LayoutInflater.from(mContext)
					.inflate(R.layout.gift_item, null);
			holder = new ViewHolder();
			holder.mGiftIcon = (ImageView) view.findViewById(R.id.ivGiftIcon);
			holder.mGiftName = (TextView) view.findViewById(R.id.tvGiftName);
			holder.mGiftValue = (TextView) view.findViewById(R.id.tvGiftValue);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}



		Bitmap b = UserStatus.m_ItemsBitmapMap.get(gift.sPicname);
		// When the map has no bitmap for this name, the icon view is not updated.
		if (b != null) {
			holder.mGiftIcon.setImageBitmap(b);
		}

		holder.mGiftName.setText(gift.sItemname);
		holder.mGiftValue.setText(gift.sItemvalue);

		return view;
	}

	class ViewHolder {
		ImageView mGiftIcon;
		TextView mGiftName;
		TextView mGiftValue;
	}

	private Bitmap getItemBitmap(String imageName) {
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeStream(mContext
					.openFileInput(imageName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// not found in the app's files: fall back to the bundled drawable,
			// e.g. "dog.gif" is looked up as R.drawable.item_dog
			String temp_imageName = "item_"
					+ imageName.substring(0, imageName.length() - 4);
			try {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.class.getField(temp_imageName).getInt(
								mContext));
			} catch (Exception e1) {
				e1.printStackTrace();
				bitmap = null;
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}
}
