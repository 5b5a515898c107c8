/*
 * Adapter showing each student as an avatar card with true name, nickname, a selection tag and
 * four state badges. getView resolves the student for the current display mode through the base
 * class and reuses the cached holder. It then marks selection, looks up or creates the student's
 * StudentMonitorInfo, lets setViewValue style the card, and hands the avatar to ImageWorker.
 * getView reads mSelectedStudentIDs and mStudentInfoMap without null checks, so both must be set
 * before the list draws.
 */
package com.galvovex.dps.view.controlpanel.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;

class StudentIconAdapter extends AStudentAdapter {	
	private ImageWorker mImageWorker;
	BitmapFactory.Options ops = new BitmapFactory.Options();
		
	public StudentIconAdapter(Context context) {
		super(context);
        // ARGB_4444 stores each pixel in 2 bytes instead of 4.
        ops.inPreferredConfig = Bitmap.Config.ARGB_4444;

		// The disabled background is the loading image for avatars.
		mImageWorker = new ImageWorker(context, 1);
		mImageWorker.setLoadingImage(R.drawable.monitor_student_icon_disable_bg);
		mImageWorker.roundImage();
	}

	@Override
	public int getCount() {
		return count(showType);
	}

	@Override
	public Object getItem(int position) {
		return getStudentID(showType, position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Student student = getStudent(position, showType);
		
		ViewHolder holder = null;
		// A new row inflates the layout and caches its views in a holder stored as the view's tag.
		// A recycled row reuses that holder without further lookups.
		if (convertView == null){
			// 设置item中控件的值
			convertView = mInflater.inflate(R.layout.monitor_student_icon_item, null);
			
			holder = new ViewHolder();
			holder.mSelectedTag = (ImageView)convertView.findViewById(R.id.img_student_selected_tag);
			holder.mBlackScreen = (ImageView)convertView.findViewById(R.id.img_student_state_blackscreen);
			holder.mBookSync	= (ImageView)convertView.findViewById(R.id.img_student_state_book_sync);
			holder.mLocked 		= (ImageView)convertView.findViewById(R.id.img_student_state_locked);
			holder.mMute  	    = (ImageView)convertView.findViewById(R.id.img_student_state_mute);
			holder.mTxtTrueName = (TextView)convertView.findViewById(R.id.txt_monitor_student_true_name);
			holder.mTxtNickName = (TextView)convertView.findViewById(R.id.txt_monitor_student_nickname);
			holder.mUserIcon 	= (ImageView)convertView.findViewById(R.id.img_monitor_student_icon);
			holder.mPView		= convertView;
			holder.mBottomView  = convertView.findViewById(R.id.layout_student_state_detail_info);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		String studentID = student.getStudentId();
		
		// 处理是否显示选中标志
		if (mSelectedStudentIDs.contains(studentID)){
			holder.mSelectedTag.setVisibility(View.VISIBLE);
		} else {
			holder.mSelectedTag.setVisibility(View.INVISIBLE);
		}
		
		holder.mTxtTrueName.setText(student.getStudentTrueName());
		holder.mTxtNickName.setText(student.getStudentName());
		
		// A student with no info yet gets a default info, which is logged out with all flags
		// false. It is stored in the map, so later updates and redraws share that object.
		StudentMonitorInfo monitorInfo = mStudentInfoMap.get(studentID);
		if (monitorInfo == null){
			monitorInfo = new StudentMonitorInfo();
			mStudentInfoMap.put(studentID, monitorInfo);
		}
		setViewValue(holder, monitorInfo);	
		
        // Called after setViewValue, which has already put a default or disabled image on this
        // same ImageView.
        mImageWorker.loadImage(student.getIconURL(), student.getIconLocalPath(), holder.mUserIcon);
		
		return convertView;
	}
	
	class ViewHolder extends StudentViewHolder{
		ImageView mSelectedTag;
		ImageView mMute, mBlackScreen, mBookSync, mLocked;
		TextView mTxtTrueName;
		TextView mTxtNickName;
		ImageView mUserIcon;
		View mPView;
		View mBottomView;
	}
	
	@Override
	public void setSelectedStudentIDs(ArrayList<String> studentIDs){
		mSelectedStudentIDs = studentIDs;
	}

	@Override
	public void setStudents(ArrayList<Student> students) {
		mStudents = students;		
	}

	/**
	 * Badges are enabled only when logged in, and their selected state follows the info only then.
	 * When logged out, selected states are cleared.
	 */
	@Override
	public void setViewValue(StudentViewHolder holder,
			StudentMonitorInfo studentInfo) {
		// A null info leaves the row as it was, including values from a recycled view.
		if (studentInfo == null){
			return ;
		}
		ViewHolder vh = (ViewHolder)holder;
		vh.mMute.setEnabled(studentInfo.isLogined);
		vh.mBlackScreen.setEnabled(studentInfo.isLogined);
		vh.mLocked.setEnabled(studentInfo.isLogined);
		vh.mBookSync.setEnabled(studentInfo.isLogined);
		
		// Logged-in cards get the highlighted background and ring, and each badge's selected state
		// mirrors its flag. For example, isMute true selects the mute badge.
		if (studentInfo.isLogined){
			vh.mPView.setBackgroundResource(R.drawable.monitor_item_bg);
			vh.mUserIcon.setImageResource(R.drawable.monitor_student_icon_default); // 设置一个默认的背景图
			vh.mUserIcon.setBackgroundResource(R.drawable.monitor_cricular_h);
			
			vh.mMute.setSelected(studentInfo.isMute);
			vh.mBlackScreen.setSelected(studentInfo.isBlackScreen);
			vh.mLocked.setSelected(studentInfo.isLock);
			vh.mBookSync.setSelected(studentInfo.isTextBookSync);
		} else {
			vh.mPView.setBackgroundResource(R.drawable.monitor_icon_disable_bg);
			vh.mUserIcon.setImageResource(R.drawable.monitor_student_icon_disable_bg);
			vh.mUserIcon.setBackgroundResource(R.drawable.monitor_cricular);
			
			vh.mMute.setSelected(false);
			vh.mBlackScreen.setSelected(false);
			vh.mLocked.setSelected(false);
			vh.mBookSync.setSelected(false);
		}
	}
	
}
