package com.galvovex.dps.view.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;

/**
 * Shows either a compact tip (mLayoutMessageTips) or the detail list (mLayoutMessageDetail). The
 * unread badge is updated on whichever one is visible.
 */
public class NotificationView
{
	private static final String TAG = "NotificationView";

	public static boolean mIsActived;

	private Context mContext;
	private View mView;
	
	private LinearLayout mLayoutMessageDetail;
	private TextView mTxtDetailCount;

	private ImageView mImgIntoTips;
	private ListView mMessageListView;
	
	private FrameLayout mLayoutMessageTips;
	private TextView mTxtTipsCount;

	public NotificationView(Context context)
	{
		mContext = context;

		mView = LayoutInflater.from(mContext).inflate(R.layout.notify_message,
				null);
		
		initViews(mView);
	}
	private void initViews(View parent)
	{
		mLayoutMessageDetail = (LinearLayout)parent.findViewById(R.id.layout_message_detail);
		mTxtDetailCount = (TextView)parent.findViewById(R.id.txt_detail_tip_count);
		
		mImgIntoTips = (ImageView) parent.findViewById(R.id.img_into_tip);
		mMessageListView = (ListView) parent.findViewById(R.id.message_listview);

		mLayoutMessageTips = (FrameLayout) parent
				.findViewById(R.id.layout_message_tip);
		mTxtTipsCount = (TextView)parent.findViewById(R.id.txt_message_tip_count);

		mImgIntoTips.setOnClickListener(mViewClickListener);
		mLayoutMessageTips.setOnClickListener(mViewClickListener);
	}

	public void setVisibility(int visibility)
	{
		mView.setVisibility(visibility);
	}

	public View getView()
	{
		return mView;
	}

	/**
	 * Shared by all instances and by MessageAdapter. Newest messages are first.
	 */
	public static ArrayList<MessageItem> mMessages = new ArrayList<MessageItem>();

	public void receiveJsonMessage(String message)
	{
		MessageItem item = new MessageItem(message);
		// Inserting at index 0 keeps the newest message at the top of the list.
		mMessages.add(0, item);
		
		// If the tip is hidden, the detail panel is showing, so both its badge and the list are
		// refreshed.
		if (mLayoutMessageTips.getVisibility() != View.VISIBLE)
		{
			checkUnRead(mTxtDetailCount);
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}else
		{
			checkUnRead(mTxtTipsCount);
		}
	}

	/**
	 * Counting also marks every unread item as read, so a second call right after returns 0.
	 */
	public static int getUnReadMessageCount()
	{
		int unread = 0;
		for (MessageItem item : mMessages)
		{
			if (!item.hasRead())
			{
				unread++;
				item.setHasRead(true);
			}
		}

		return unread;
	}

	public static void setMessageRead()
	{
		for (MessageItem item : mMessages)
		{
			if (!item.hasRead())
			{
				item.setHasRead(true);
			}
		}
	}

	private MessageAdapter mAdapter = null;

	public void onResume()
	{
		mIsActived = true;
		
		if (mLayoutMessageTips.getVisibility() != View.VISIBLE)
		{
			checkUnRead(mTxtDetailCount);
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}else
		{
			checkUnRead(mTxtTipsCount);
		}
	}

	
	/**
	 * Only stores the message. No badge or list is refreshed here.
	 */
	public static void addMessage(String message)
	{
		MessageItem item = new MessageItem(message);
		mMessages.add(0, item);
	}

	public void onPause()
	{
		mIsActived = false;

		// Dropping the adapter makes the next tap on the tip build a new one and attach it to the
		// list again.
		if (mAdapter != null)
		{
			mAdapter = null;
		}
	}
	/**
	 * Counts items not yet read. A count of 0 hides the badge with INVISIBLE, so it keeps its
	 * layout space.
	 */
	private void checkUnRead(TextView view)
	{
		int count = 0;
		
		for(MessageItem item : mMessages)
		{
			if (!item.hasRead())
			{
				count++;
			}
		}

		if (count > 0)
		{
			view.setText(new StringBuilder().append(count).toString());
			view.setVisibility(View.VISIBLE);
		}else
		{
			view.setVisibility(View.INVISIBLE);
		}
	}
	private View.OnClickListener mViewClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.img_into_tip:
					mLayoutMessageDetail.setVisibility(View.GONE);
					mLayoutMessageTips.setVisibility(View.VISIBLE);
					
					checkUnRead(mTxtTipsCount);
					
					break;
				case R.id.layout_message_tip:
					//收起
					mLayoutMessageTips.setVisibility(View.GONE);

					//展开消息详情界面
					mLayoutMessageDetail.setVisibility(View.VISIBLE);
					checkUnRead(mTxtDetailCount);
					// The adapter is created the first time the detail panel opens. Its callback
					// keeps the detail badge in step as rows are read.
					if (mAdapter == null)
					{
						mAdapter = new MessageAdapter(mContext);
						mAdapter.setOnItemHasReadLisntener(new MessageAdapter.IItemHasReadLisntener()
						{
							@Override
							public void checkUnReadCount()
							{
								checkUnRead(mTxtDetailCount);
							}
						});
						mMessageListView.setAdapter(mAdapter);
					} else
					{
						mAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
			}
		}
	};
	
}
