/*
 * Binds a list of Material entities to rows. Each row is built by a MaterialItemView that is
 * cached in a SparseArray by position rather than reused through convertView. On every bind, the
 * adapter derives a local storage path from the entity's file path and hands the id and both paths
 * to the row view. It then picks the icon from the MIME type, and either shows the download
 * controls and registers the row with DownloadFileManager, or loads the cover image. Row views
 * report updates back through this adapter, which forwards them to the listener given to
 * setOnMaterialUpdateListener. reflashItemList swaps the list and discards the cached rows.
 */
package com.galvovex.dps.base.home.timetable.course.material;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;

/**
 * 资源右侧列表适配器
 * 
 */
public class MaterialItemAdapter extends BaseAdapter implements IMaterialUpdateListener {
	private Context mContext;
	/**
	 * Holds one MaterialItemView per position, so a row keeps its view and state across binds.
	 * Only reflashItemList clears it.
	 */
	private SparseArray<MaterialItemView> mSparseArray = new SparseArray<MaterialItemView>();
	private ArrayList<Material> mList;
	private ImageWorker mImageWork = null;
	private IMaterialUpdateListener mMaterialUpdateListener;
	/**
	 * Set once row 0 has been bound while not downloaded; see getView.
	 */
	private boolean firstFlash = false;

	public MaterialItemAdapter(Context context, ArrayList<Material> alMaterialInfo) {
		mContext = context;
		mList = alMaterialInfo;
		mImageWork = new ImageWorker(mContext, 1);
	}

	/**
	 * 刷新列表
	 * 
	 */
	public void reflashItemList(ArrayList<Material> list) {
		mList = list;
		mSparseArray.clear();
		notifyDataSetChanged();
	}

	/**
	 * 更新某个资源信息
	 */
	public void reflashItem(Material entry, int position) {
		// Replaces the entry only when its id matches the one at that position; otherwise the call
		// does nothing. No notifyDataSetChanged follows, so the row shows the new data on its next
		// bind.
		if (entry.getId().equals(mList.get(position).getId())) {
			mList.remove(position);
			mList.add(position, entry);
		}
	}

	@Override
	public int getCount() {
		return mList == null || mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list, but a position past the end of a non-empty list still
		// throws.
		return mList == null || mList.isEmpty() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		MaterialItemView materialView;
		boolean isNewView = false;
		
		// convertView is ignored. Rows come from the cache by position, so each position always
		// gets back its own view.
		if (mSparseArray.get(position) == null) {
			
			mViewHolder = new ViewHolder();
			isNewView = true;
			materialView = new MaterialItemView(mContext, position);
			materialView.setOnMaterialUpdateListener(this);
			materialView.bindViewHold(mViewHolder);
			materialView.mLayoutView.setTag(mViewHolder);
			mSparseArray.put(position, materialView);
			
		}else{
			
			materialView = mSparseArray.get(position);
			mViewHolder = (ViewHolder) materialView.mLayoutView.getTag();
		}
		String downloadPath = mList.get(position).getFile_path();
		// Only a '.' in the file name starts the extension; without one, extName is empty. For
		// ".../res/lesson1.pdf", extName is ".pdf" and the storage path is
		// "/mnt/sdcard/FounderClass/Materials/lesson1.pdf".
		int nameStart = downloadPath.lastIndexOf("/") + 1;
		int dotIndex = downloadPath.lastIndexOf(".");
		// For "/v1.2/notes", nameStart is 6 and the dot is at 3, so dotIndex becomes 11, the name
		// is "notes" and extName is "".
		if (dotIndex < nameStart) {
			dotIndex = downloadPath.length();
		}
		String extName = downloadPath.substring(dotIndex);
		String storagePath = getFilePath(downloadPath.substring(nameStart, dotIndex), extName);
		mViewHolder.storagePath = storagePath;

		materialView.setStorageAndDownload(mList.get(position).getId(),storagePath, downloadPath);
		initViewHolder(mViewHolder, mList.get(position).getMime_type());
		mViewHolder.mMaterialName.setText(mList.get(position).getName());
		if (mList.get(position).getDownload().intValue() == 0) {
			mViewHolder.mDownloadButton.setVisibility(View.VISIBLE);
			// Row 0 is set to 0% only on its first bind, because reflashItemList does not reset
			// firstFlash. Other rows are set to 0% only when their row view is created.
			if (position == 0 && firstFlash == false) {
				firstFlash = true;
				mViewHolder.mMaterialPercent.setText("0%");
			}else if(position != 0 && isNewView){
				mViewHolder.mMaterialPercent.setText("0%");
			}
			// Passes the row view to DownloadFileManager with both paths on every bind of a row
			// that is not yet downloaded.
			DownloadFileManager.getInstance().refreshListener(downloadPath, storagePath, materialView);
		} else {
			mViewHolder.mDownloadButton.setVisibility(View.GONE);
			mViewHolder.mMaterialPercent.setVisibility(View.GONE);
			// The cover loads only for a non-null, non-empty cover path. Otherwise mResource keeps
			// whatever visibility it had before.
			if (mList.get(position).getCover_path() != null && !mList.get(position).getCover_path().equals("" ) ) {
				mImageWork.loadImage("", mList.get(position).getCover_path(), mViewHolder.mResource, 150, 200);
				mViewHolder.mResource.setVisibility(View.VISIBLE);
			}
		}
		return materialView.mLayoutView;
	}

	//按照类型设置icon
	private void initViewHolder(ViewHolder mViewHolder, String mimetype) {
		// A MIME type matching none of these checks leaves the icon and mType as the previous bind
		// of this row set them.
		if (mimetype.contains("word")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_word_icon);
			mViewHolder.mType = 1;
		} else if (mimetype.contains("excel")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_excel_icon);
			mViewHolder.mType = 2;
		} else if (mimetype.contains("html")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_html_icon);
			mViewHolder.mType = 3;
		} else if (mimetype.contains("pdf")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_pdf_icon);
			mViewHolder.mType = 4;
		} else if (mimetype.contains("mmspowerpoint")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_mpt_icon);
			mViewHolder.mType = 5;
		} else if (mimetype.contains("mspowerpoint")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_ppt_icon);
			mViewHolder.mType = 6;
		} else if (mimetype.contains("video")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_video_icon);
			mViewHolder.mType = 7;
		} else if (mimetype.contains("image")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_image_icon);
			mViewHolder.mType = 8;
		} else if (mimetype.contains("audio")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_audio_icon);
			mViewHolder.mType = 9;
		} else if (mimetype.contains("ibooks")) {
			mViewHolder.mIcon.setImageResource(R.drawable.table_ibook_icon);
			mViewHolder.mType = 10;
		}
	}

	private String getFilePath(String bookName, String ext) {
		String storagePath = "/mnt/sdcard/FounderClass/Materials/" + bookName + ext;
		return storagePath;
	}

	public class ViewHolder {
		ImageView mIcon = null;
		TextView mMaterialPercent;
		TextView mMaterialName = null;
		ImageView mDownloadButton = null;
		ImageView mResource = null;
		String storagePath;
		int mType;
	}

	public void setOnMaterialUpdateListener(IMaterialUpdateListener listener) {
		mMaterialUpdateListener = listener;
	}

	@Override
	public void updateMaterialInfo(Material entity, int mPosition) {
		// Forwards to the listener from setOnMaterialUpdateListener, which must be set before any
		// row reports an update.
		mMaterialUpdateListener.updateMaterialInfo(entity, mPosition);
	}
}
