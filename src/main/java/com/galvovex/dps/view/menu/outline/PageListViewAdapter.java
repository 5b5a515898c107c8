/*
 * Supplies the outline list rows. Names, image file paths and page numbers come from the Cover as
 * parallel lists indexed by row position. The row count comes from the names, so the image list
 * must have at least as many entries. Each row decodes its image file at a reduced size every time
 * it is bound. The context must be a ReaderActivity, because the constructor casts it.
 */
package com.galvovex.dps.view.menu.outline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * 类功能描述:目录容器
 */
public class PageListViewAdapter extends BaseAdapter
{

	private Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * @Fields titleNames : 目录名称
	 */
	private ArrayList<String> titleNames;
	/**
	 * @Fields titleImages :目录图片
	 */
	private ArrayList<String> titleImages;
	/**
	 * @Fields pageIndexs :目录对应页码
	 */
	private ArrayList<Integer> pageIndexs;
	private ReaderActivity readerActivity;
	private Cover mCover;
	
	
	
	/**
	 * 类功能描述:ViewHolder容器
	 */
	class ViewHolder
	{
		/**
		 * Stored on each inflated row with setTag, so a recycled row reuses its views without
		 * calling findViewById again.
		 */
		ImageView imageView = null;
		TextView textView = null;
		RelativeLayout rlContext = null;
	}

	
	public PageListViewAdapter(Context context, Cover cover)
	{
		this.mContext=context;
		this.mCover=cover;
		mInflater = LayoutInflater.from(mContext);
		titleNames = mCover.getTitleNames();
		titleImages = mCover.getTitleImages();
		pageIndexs = mCover.getTitlePageNum();
		// Throws a ClassCastException if the adapter is created with any other kind of context.
		this.readerActivity = (ReaderActivity) mContext;

	}

	@Override
	public int getCount()
	{
		return titleNames.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than a contents entry.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		{
			// A new holder is made on every call, but for a recycled row it is swapped for the one
			// stored in the row's tag.
			ViewHolder item = new ViewHolder();
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.page_list_item, null);
				item.rlContext = (RelativeLayout) convertView.findViewById(R.id.rl);
				item.imageView = (ImageView) convertView.findViewById(R.id.im);
				item.textView = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(item);
			}
			else
			{
				item = (ViewHolder) convertView.getTag();
			}
			// The bitmap is decoded from the file each time the row is bound, sampled toward a
			// square of transform(70), and nothing is cached between calls.
			item.imageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromFile(titleImages.get(position),
					AndroidUtils.transform(70), AndroidUtils.transform(70)));
			item.textView.setText(titleNames.get(position));
		}

		return convertView;
	}

}
