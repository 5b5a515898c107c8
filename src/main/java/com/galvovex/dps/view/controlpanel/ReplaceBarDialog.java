/*
 * A titleless dialog with a transparent window that lists every entry of showImages as a grid
 * button. Tapping a button reports its position through IReplaceButtonCallback.setButtonInt and
 * closes the dialog. getInstance caches one dialog and reuses it while the context is the same, so
 * later list and callback arguments are ignored until the context changes.
 */
package com.galvovex.dps.view.controlpanel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.List;

/**
 * 替换栏目条Dialog
 */
public class ReplaceBarDialog extends Dialog {
	private Context mContext;
	private IReplaceButtonCallback mReplaceButtonCallback;
	private List<Integer[]> mShowImages;
	private static ReplaceBarDialog instance;

	public static ReplaceBarDialog getInstance(Context context, List<Integer[]> showImagess, IReplaceButtonCallback replaceButtonCallback) {
		// A new dialog is built only when none exists or the caller's context differs from the
		// cached one.
		if (instance == null || context != instance.mContext) {
			instance = new ReplaceBarDialog(context, showImagess, replaceButtonCallback);
		}
		return instance;
	}

	public static void destory() {
		if (instance != null) {
			// Cancels the cached dialog but leaves it cached, so getInstance with the same context
			// returns this object again.
			instance.cancel();
		}
	}

	public ReplaceBarDialog(Context context, List<Integer[]> showImages, IReplaceButtonCallback replaceButtonCallback) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.mContext = context;
		this.mShowImages = showImages;
		this.mReplaceButtonCallback = replaceButtonCallback;
		this.setContentView(R.layout.hide_menus_replacebar);
		this.initView();
		this.setCanceledOnTouchOutside(true);
		// 窗口背景设为透明
		Window win = getWindow();
		// A ColorDrawable with colour 0 is fully transparent, so only the grid layout is visible.
		ColorDrawable cd = new ColorDrawable(0x0);
		win.setBackgroundDrawable(cd);
	}

	public void initView() {
		GridView gridView = (GridView) findViewById(R.id.hide_menus_replacebar_gridview);
		ImageViewAdapter adapter = new ImageViewAdapter();
		gridView.setAdapter(adapter);
	}

	class ImageViewAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			return mShowImages.size();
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
			// A new button is built on every call and convertView is ignored, so no recycled state
			// has to be reset.
			ImageButton imageButton = new ImageButton(mContext);
			imageButton.setLayoutParams(new AbsListView.LayoutParams(AndroidUtils.transform(50), AndroidUtils.transform(50)));
			imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the index into showImages, then closes the dialog.
					mReplaceButtonCallback.setButtonInt(position);
					dismiss();
				}
			});

			imageButton.setBackgroundResource(mShowImages.get(position)[0]);
			// Same dimming rule as the grid adapter: outside ReaderActivity an entry with a
			// non-zero column 6 is shown at alpha 100, otherwise at full alpha.
			if(!(mContext instanceof ReaderActivity)&& mShowImages.get(position)[6].intValue()!=0){
				imageButton.getBackground().setAlpha(100);
				imageButton.invalidate();
			}else{
				imageButton.getBackground().setAlpha(255);
				imageButton.invalidate();
			}
			return imageButton;
		}
	}
}
