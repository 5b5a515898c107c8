/*
 * Binds a list of notification messages, held in the shared static list
 * NotificationView.mMessages, to rows that show a read or unread tag, a relative send time and a
 * collapsible detail section. getCount, getItem and getView all read that shared list directly, so
 * changes to it show only after the adapter is told its data changed. Tapping a row's tip area
 * expands or collapses its detail, marks that message read in the list and asks the registered
 * listener to recount unread messages.
 */
package com.galvovex.dps.view.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;

public class MessageAdapter extends BaseAdapter
{
	
	private LayoutInflater mInflater;
	/**
	 * Optional callback told after a message is marked read; it stays null until
	 * setOnItemHasReadLisntener is called, and onClick checks for that before calling it.
	 */
	private IItemHasReadLisntener mItemHasReadLisntener;
	
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder
	{
		ImageView mImgTag;
		TextView mTxtTimeAgo;
		
		RelativeLayout mLayoutTip;
		ImageView mImgExpand;
		
		LinearLayout mLayoutDetail;
		
		TextView mTxtMessageContent;
		TextView mTxtMessageContentDetail;
		TextView mTxtMessageLink;
		TextView mTxtWhere;
	}
	public MessageAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount()
	{
		return NotificationView.mMessages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return NotificationView.mMessages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain list positions, so they do not follow a message if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup)
	{
		ViewHolder holder;
		MessageItem item = NotificationView.mMessages.get(position);

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder built; otherwise the holder stored earlier by setTag is reused.
		if (convertView == null)
		{

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.notify_message_item, null);

			holder.mLayoutTip = (RelativeLayout) convertView
					.findViewById(R.id.layout_message_item_tip);
			holder.mImgExpand = (ImageView) convertView
					.findViewById(R.id.img_message_expand);
			holder.mImgTag = (ImageView) convertView
					.findViewById(R.id.img_message_item_tag);
			holder.mTxtTimeAgo = (TextView) convertView
					.findViewById(R.id.txt_message_send_time);
			holder.mTxtMessageContent = (TextView) convertView
					.findViewById(R.id.txt_message_content);
			holder.mLayoutDetail = (LinearLayout) convertView
					.findViewById(R.id.layout_message_item_detail);

			holder.mTxtMessageContentDetail = (TextView) convertView
					.findViewById(R.id.txt_message_item_content);
			holder.mTxtMessageLink = (TextView) convertView
					.findViewById(R.id.txt_message_item_linked);
			holder.mTxtWhere = (TextView) convertView
					.findViewById(R.id.txt_message_item_from);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item.hasRead())
		{
			holder.mImgTag.setImageResource(R.drawable.message_read);
		} else
		{
			holder.mImgTag.setImageResource(R.drawable.message_unread);
		}

		holder.mTxtTimeAgo.setText(item.getTimeAgo());

		// Every bind resets the row to collapsed, because a recycled row may still show another
		// message's expanded detail; the expanded state is not stored in MessageItem, so a row
		// scrolled away and back comes back collapsed.
		holder.mImgExpand.setImageResource(R.drawable.message_expand);
		holder.mLayoutDetail.setVisibility(View.GONE);

		// A fresh listener is attached on each bind so its captured position and holder match the
		// message this row now shows.
		holder.mLayoutTip.setOnClickListener(new ExpandItemClickListener(
				position, holder));
		
		
		holder.mTxtMessageContent.setText(item.getContent());
		holder.mTxtMessageContentDetail.setText(item.getContent());
		holder.mTxtWhere.setText(item.getNameAndTime());
		holder.mTxtMessageLink.setText(item.getLinkAddress());

		return convertView;
	}
	
	/**
	 * Toggles a row's detail between GONE and VISIBLE and swaps the expand icon to match.
	 */
	class ExpandItemClickListener implements View.OnClickListener
	{
		private ViewHolder mHolder;
		private int mPosition;

		public ExpandItemClickListener(int position, ViewHolder holder)
		{
			mPosition = position;
			mHolder = holder;
		}

		@Override
		public void onClick(View v)
		{
			if (mHolder.mLayoutDetail.getVisibility() == View.VISIBLE)
			{
				mHolder.mImgExpand.setImageResource(R.drawable.message_expand);
				mHolder.mLayoutDetail.setVisibility(View.GONE);
			} else
			{
				mHolder.mImgExpand.setImageResource(R.drawable.message_pick);
				mHolder.mLayoutDetail.setVisibility(View.VISIBLE);
			}

			// Any tap, whether it expands or collapses, counts as reading the message.
			mHolder.mImgTag.setImageResource(R.drawable.message_read);

			// The message is looked up by the position captured at bind time, flagged read and
			// stored back, so the next getView and the listener's unread recount both see the new
			// flag.
			MessageItem item = NotificationView.mMessages.get(mPosition);
			item.setHasRead(true);
			NotificationView.mMessages.set(mPosition, item);
			if (mItemHasReadLisntener != null)
			{
				mItemHasReadLisntener.checkUnReadCount();
			}
			
		}
	}
	
	/**
	 * Implemented by the list's owner to refresh its unread count after a row is read.
	 */
	public static interface IItemHasReadLisntener
	{
		public void checkUnReadCount();
	}
	
	public void setOnItemHasReadLisntener(IItemHasReadLisntener listener)
	{
		mItemHasReadLisntener = listener;
	}

}
