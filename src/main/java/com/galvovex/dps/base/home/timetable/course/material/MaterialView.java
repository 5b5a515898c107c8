/*
 * Shows one course's materials as a grid beside a filter list. The filter list shows either
 * material types or material groups, depending on which of two tab buttons is active. The
 * constructor loads the course's groups once. initViews inflates the layout and wires the
 * listeners, and onResume must follow it, because onResume creates both adapters and clicks the
 * group tab once. Each filter tap turns the selection into a material ID string in
 * mCurrentMaterialIDs, fetches those materials with getMoreMaterials and pushes them into the grid
 * adapter. A grid tap either forwards to the cell's download button or opens the stored file by
 * its type code.
 */
package com.galvovex.dps.base.home.timetable.course.material;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.dps.base.home.testandhomework.MultiDirectionSlidingDrawer;
import com.galvovex.dps.base.widget.DisplayActivity;
import com.galvovex.dps.db.business.MaterialGroupSQLiteDatabase;
import com.galvovex.dps.db.business.MaterialSQLiteData;
import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.db.entity.MaterialGroup;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MaterialView implements IMaterialUpdateListener {

	private static final String TAG = "MaterialView";
	private Context mContext;
	private View mView;
	private MaterialGroupAdapter mListAdapter = null;
	/**
	 * Created in the first onResume call, after the list adapter, and registered there so it can
	 * call back into updateMaterialInfo.
	 */
	public MaterialItemAdapter mGridAdapter ;
	private MaterialGroupSQLiteDatabase mGroupSQLiteDatabase = null;
	private MaterialSQLiteData mMaterialSQLiteData = null;
	private ListView mListGroup;
	private GridView mGridMaterials;
	private Button mBtnType, mBtnGroup;
	private MultiDirectionSlidingDrawer mSlideDrawer;

	/**
	 * The list adapter is given this same list, so switching tabs clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<String> mGroupNames = new ArrayList<String>();
	private ArrayList<Material> mMaterials = null;
	private ArrayList<MaterialGroup> mGroups = null;
	/**
	 * Labels line up with mTypeKeys shifted by one: label i (i ≥ 1) uses key i - 1, and label 0
	 * stands for the full original set, so this array must stay one entry longer than mTypeKeys.
	 */
	private String[] mTypes = {"全部", "图片", "音频", "视频", "Word", "PPT", "PDF", "EXCEL", "MPT", "自定义网页"};
	private String[] mTypeKeys = {"image", "audio", "video", "word", "/mspowerpoint", "pdf", "excel", "mmspowerpoint", "html"};
	/**
	 * Decides how a non-zero list row is read: as an index into mTypeKeys when true, or into
	 * mGroups when false.
	 */
	private boolean mIsMaterialType = true;
	/**
	 * Caches, per type key, the ID string that getIDsByType returns for the original IDs, so each
	 * type is normally queried only once per view.
	 */
	private HashMap<String, String> mTypeMap = new HashMap<String, String>();

	private String mCourseID;
	/**
	 * Full ID set given at construction; row 0 and every tab switch go back to it.
	 */
	private String mOriginalMaterialIDs;
	private String mMaterialGroupIDs;
	/**
	 * IDs currently shown in the grid; replaced on every filter change.
	 */
	protected String mCurrentMaterialIDs;

	public MaterialView(Context context, String courseID, String originalMaterialIDs, String materialGroupIDs) {
		this.mContext = context;
		this.mCourseID = courseID;
		this.mMaterialGroupIDs = materialGroupIDs;
		this.mOriginalMaterialIDs = originalMaterialIDs;
		this.mCurrentMaterialIDs = mOriginalMaterialIDs;
		mGroupSQLiteDatabase = new MaterialGroupSQLiteDatabase(mContext);
		mMaterialSQLiteData = new MaterialSQLiteData(mContext);

		// Groups are read only here, so mGroups stays fixed for this view's life, and the group
		// tab calls size() on it without a null check.
		mGroups = mGroupSQLiteDatabase.getGroupsByIds(mMaterialGroupIDs, mCourseID);
	}

	/**
	 * Must run before onResume, which uses the list and grid views found here.
	 */
	public void initViews() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.material, null);

		mListGroup = (ListView) mView.findViewById(R.id.list_material_group);
		mGridMaterials = (GridView) mView.findViewById(R.id.gridview_material);
		mBtnGroup = (Button) mView.findViewById(R.id.btn_material_group);
		mBtnType = (Button) mView.findViewById(R.id.btn_material_type);
		mSlideDrawer = (MultiDirectionSlidingDrawer) mView.findViewById(R.id.sliding_drawer);

		mGridMaterials.setBackgroundColor(0);
		mGridMaterials.setTextFilterEnabled(true);		

		mSlideDrawer.open();

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tab switch first restores the grid to the original IDs, to match the selection
				// reset to row 0 below. During the first onResume click the grid adapter does not
				// exist yet, so this step is skipped.
				if (mGridAdapter != null) {
					mCurrentMaterialIDs = mOriginalMaterialIDs;
					mMaterials = mMaterialSQLiteData.getMoreMaterials(mCurrentMaterialIDs);
					mGridAdapter.reflashItemList(mMaterials);
				}
				switch (v.getId()) {
				case R.id.btn_material_type:					
					mIsMaterialType = true;					
					mGroupNames.clear();
					mBtnType.setBackgroundResource(R.drawable.material_title_s);
					mBtnGroup.setBackgroundResource(R.drawable.material_title);
					for (int i = 0; i < mTypes.length; i++) {
						mGroupNames.add(i, mTypes[i]);
					}
					// mListAdapter must already exist here; onResume creates it before its
					// performClick.
					mListAdapter.setGroups(mGroupNames);
					mListGroup.setSelection(0);
					mListAdapter.setSelectedPosition(0);
					mBtnGroup.setEnabled(true);
					// Only the inactive tab stays enabled, so tapping the current tab again does
					// nothing.
					mBtnType.setEnabled(false);
					break;
				case R.id.btn_material_group:
					mIsMaterialType = false;				
					mGroupNames.clear();
					// In group mode, row 0 is the whole set, followed by one row per group in
					// mGroups order, so row n maps to mGroups.get(n - 1).
					mGroupNames.add("全部");
					if (mGroups.size() > 0) {						
						for (MaterialGroup group : mGroups) {
							mGroupNames.add(group.getName());
						}
					}
					mBtnType.setBackgroundResource(R.drawable.material_title);
					mBtnGroup.setBackgroundResource(R.drawable.material_title_s);					
					mListAdapter.setGroups(mGroupNames);
					mListGroup.setSelection(0);				
					mListAdapter.setSelectedPosition(0);	
					mBtnGroup.setEnabled(false);
					mBtnType.setEnabled(true);
					break;
				default:
					break;
				}
			}
		};
		mBtnGroup.setOnClickListener(clickListener);
		mBtnType.setOnClickListener(clickListener);

		mGridMaterials.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = ((Material) mGridAdapter.getItem(position)).getName();
				// The adapter stores a ViewHolder as each cell's tag; its download button state
				// decides between downloading and opening.
				MaterialItemAdapter.ViewHolder holder = (MaterialItemAdapter.ViewHolder) view.getTag();	
				// When the download button is visible or not clickable, the tap goes to that
				// button's own click handler. Otherwise the cell's stored type code and path are
				// opened.
				if (holder.mDownloadButton.isShown() || !holder.mDownloadButton.isClickable()){					
					holder.mDownloadButton.performClick();
				} else {					
					openMaterial(holder.mType, holder.storagePath, name);
				}
			}
		});

		mListGroup.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves the highlight and redraws the list before the grid reloads.
				mListAdapter.setSelectedPosition(position);
				mListAdapter.notifyDataSetChanged();
				// Row 0 in either mode shows the original ID set.
				if (position == 0) {
					mCurrentMaterialIDs = mOriginalMaterialIDs;
					mMaterials = mMaterialSQLiteData.getMoreMaterials(mCurrentMaterialIDs);
					mGridAdapter.reflashItemList(mMaterials);
				} else {
					if (mIsMaterialType) {
						// Example: in type mode, row 3 reads mTypeKeys[2], "video", and row 9
						// reads the last key, "html".
						String key = mTypeKeys[position - 1];
						// A null result stays uncached, so that type is queried again on the next
						// tap.
						if (mTypeMap.get(key) == null) {
							mTypeMap.put(key, mMaterialSQLiteData.getIDsByType(key, mOriginalMaterialIDs));
						}
						mCurrentMaterialIDs = mTypeMap.get(key);
					} else {						
						// Example: in group mode, row 2 takes the ID string of mGroups.get(1).
						mCurrentMaterialIDs = mGroups.get(position - 1).getMaterialIds();						
					}
					mMaterials = mMaterialSQLiteData.getMoreMaterials(mCurrentMaterialIDs);
					mGridAdapter.reflashItemList(mMaterials);
				}
			}
		});
	}

	public void onResume() {
		// On the first call, builds the list adapter over the shared label list, then clicks the
		// group tab so the view starts in group mode with row 0 selected. Later calls only
		// refresh.
		if (mListAdapter == null) {
			mListAdapter = new MaterialGroupAdapter(mContext, mGroupNames);
			mListGroup.setAdapter(mListAdapter);

			mBtnGroup.performClick();
		} else {
			mListAdapter.notifyDataSetChanged();
		}

		if (mGridAdapter == null) {
			// On the first call, mCurrentMaterialIDs still equals the original IDs set in the
			// constructor.
			mMaterials = mMaterialSQLiteData.getMoreMaterials(mCurrentMaterialIDs);
			mGridAdapter = new MaterialItemAdapter(mContext, mMaterials);
			// Lets the adapter report single-item changes through updateMaterialInfo.
			mGridAdapter.setOnMaterialUpdateListener(this);
			mGridMaterials.setAdapter(mGridAdapter);
		} else {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	public void onPause() {
	}
	
	public View getView() {
		return mView;
	}
	
	private void openMaterial(int type, String filepath, String filename) {
		// Returns silently when the path is null, empty, or the text "null" in any letter case.
		if (filepath == null || filepath.equalsIgnoreCase("null") || filepath.equals("")) {
			return;
		}
		// For type 5, the last extension is dropped before the existence check and launch; for
		// example, "/files/m1.ext" becomes "/files/m1".
		if (type == 5) {
			filepath = filepath.substring(0, filepath.lastIndexOf("."));
		}
		File file = new File(filepath);
		// A missing file gets a short toast instead of a launch.
		if (!file.exists()) {
			Toast.makeText(mContext, "文件未下载成功，不能打开", Toast.LENGTH_SHORT).show();
		} else {
			// Codes 1, 2, 4 and 6 go to an external viewer chosen by MIME type. Codes 3, 5, 7, 8
			// and 9 open DisplayActivity with a matching type constant plus name and path extras.
			// Code 10 shows a dialog, and any other code does nothing.
			switch (type) {
			case 1:
			case 2:
			case 4:
			case 6:
				openFile(mContext, file);
				break;
			case 3:
				Intent htmlIntent = new Intent(mContext, DisplayActivity.class);
				htmlIntent.putExtra("name", filename);
				htmlIntent.putExtra("type", DisplayActivity.TYPE_MATERIAL_HTML);
				htmlIntent.putExtra("filepath", filepath);
				mContext.startActivity(htmlIntent);
				break;
			case 5:
				Intent mptIntent = new Intent(mContext, DisplayActivity.class);
				mptIntent.putExtra("name", filename);
				mptIntent.putExtra("type", DisplayActivity.TYPE_MATERIAL_MPT);
				mptIntent.putExtra("filepath", filepath);
				mContext.startActivity(mptIntent);
				break;
			case 7:
				Intent videoIntent = new Intent(mContext, DisplayActivity.class);
				videoIntent.putExtra("name", filename);
				videoIntent.putExtra("type", DisplayActivity.TYPE_MATERIAL_VIDEO);
				videoIntent.putExtra("filepath", filepath);
				mContext.startActivity(videoIntent);
				break;
			case 8:
				Intent image = new Intent(mContext, DisplayActivity.class);
				image.putExtra("name", filename);
				image.putExtra("type", DisplayActivity.TYPE_MATERIAL_PICTURE);
				image.putExtra("filepath", filepath);
				mContext.startActivity(image);
				break;
			case 9:
				Intent audioIntent = new Intent(mContext, DisplayActivity.class);
				audioIntent.putExtra("name", filename);
				audioIntent.putExtra("type", DisplayActivity.TYPE_MATERIAL_AUDIO);
				audioIntent.putExtra("filepath", filepath);
				mContext.startActivity(audioIntent);
				break;
			case 10:
				showAlertDialog(R.string.android_unsupport_ibooks);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Starts an ACTION_VIEW for the file URI and MIME type; when no installed app handles it, the
	 * ActivityNotFoundException becomes a toast.
	 */
	private void openFile(Context context, File file) {
		try {
			Intent intent = new Intent();
			// NEW_TASK lets the start succeed even when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 设置intent的Action属性
			intent.setAction(Intent.ACTION_VIEW);
			// 获取文件file的MIME类型
			String type = getMIMEType(file);
			// 设置intent的
			// data和Type属性。
			intent.setDataAndType(
					/* uri */
					Uri.fromFile(file),
					/* type */
					type);
			// 跳转
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "sorry附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取文件MIME类型
	 */
	private String getMIMEType(File file) {
		String type = "*/*";
		String fileame = file.getName();
		int dotIndex = fileame.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		// The suffix keeps its dot and is lowercased; for example, "Notes.PDF" gives ".pdf", so it
		// only matches table keys written that way.
		String end = fileame.substring(fileame.lastIndexOf("."), fileame.length()).toLowerCase();
		if (end == "") {
			return type;
		}
		// The loop does not stop at a match, so if a suffix appears twice the later row wins.
		for (int i = 0; i < HttpUtils.MIME_MapTable.length; i++) {  
			if (end.equals(HttpUtils.MIME_MapTable[i][0])) {
				type = HttpUtils.MIME_MapTable[i][1];
			}
		}
		return type;
	}
	
	/**
	 * Builds a one-button dialog from a string resource; its OK button only dismisses it.
	 */
	private void showAlertDialog(int message){		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setMessage(message);			
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	@Override
	public void updateMaterialInfo(Material material, int mPosition) {
		mGridAdapter.reflashItem(material, mPosition);
	}
}
