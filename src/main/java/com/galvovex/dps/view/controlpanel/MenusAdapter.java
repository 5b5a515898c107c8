/*
 * Builds the square image buttons for a GeneralButtonGridView, taking every value from fields on
 * that parent. Each display position is mapped through updateBtnsPosition to an index into
 * showImagesOrder. The {row, column} pair found there picks the drawable from showImagess. Clicks
 * and long clicks send that mapped index, stored as the view tag, back to the parent.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;

/**
 * 栏目条Adapter
 */
class MenusAdapter extends BaseAdapter {
	private GeneralButtonGridView mParent;
	private Context mContext;

	public MenusAdapter(Context context, GeneralButtonGridView hideMenusGridView)
	{
		mContext = context;
		mParent = hideMenusGridView;
	}

	@Override
	public int getCount()
	{
		// The parent's showNum decides how many cells the grid shows.
		return mParent.showNum;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Views are recycled, so everything below runs again for reused views, including listeners
		// and enabled state.
		if (convertView == null) {
			ImageButton imageView = new ImageButton(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AndroidUtils.transform(50), AndroidUtils.transform(50));
			imageView.setLayoutParams(lp);
			convertView = imageView;
		}

		// 获取不同位置的显示im
		int postionTemp = position;
		postionTemp = mParent.updateBtnsPosition(postionTemp);
		// The tag holds the mapped index, not the grid position, so both listeners report the same
		// entry that supplied the drawable.
		convertView.setTag(postionTemp);
		convertView.setOnClickListener(new ButtonOnClickListener() {
			@Override
			public void onClick(View v) {

				readButtonInfo(mParent.onItemClickListener(v,((Integer) v.getTag())));
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mParent.onItemLongClickListener(v, (Integer) v.getTag());
				return true;
			}
		});

		int position2[] = mParent.showImagesOrder.get(postionTemp);
		convertView.setBackgroundResource(mParent.showImagess.get(position2[0])[position2[1]]);

		//栏目按钮只做单选处理
		if(mParent.showImagess.get(position2[0])[5].intValue()==mParent.mCurrentClass){
			convertView.setEnabled(false);
			convertView.setClickable(false);
			((ImageButton) convertView).getBackground().setAlpha(100);
			((ImageButton) convertView).invalidate();
		}else {
			convertView.setEnabled(true);
			convertView.setClickable(true);
			((ImageButton) convertView).getBackground().setAlpha(255);
			((ImageButton) convertView).invalidate();
		}

		//检测当前广播栏状态 无此按钮或者此按钮已经被选中就Enable
		int cmd = mParent.showImagess.get(position2[0])[0];
		// When a broadcast is active (not -1), every other button whose command in column 0 is in
		// mBroadcast is disabled and dimmed, while the active one stays usable.
		if(mParent.mCurrentBroadcast != -1 && mParent.mBroadcast.contains(cmd) && cmd != mParent.mCurrentBroadcast){
			convertView.setEnabled(false);
			convertView.setClickable(false);
			((ImageButton) convertView).getBackground().setAlpha(100);
			((ImageButton) convertView).invalidate();
		}

        // Outside ReaderActivity, entries with a non-zero column 6 are only dimmed; their enabled
        // state is left as set above.
        if(!(mContext instanceof ReaderActivity)&& mParent.showImagess.get(position2[0])[6].intValue()!=0){
            ((ImageButton) convertView).getBackground().setAlpha(100);
            ((ImageButton) convertView).invalidate();
        }
		return convertView;
	}


}
