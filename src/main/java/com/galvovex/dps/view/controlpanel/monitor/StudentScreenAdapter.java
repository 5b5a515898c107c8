/*
 * Adapter showing each student's latest screen capture with name, capture time, avatar and a
 * refresh button. getView resolves the student for the current mode, reuses a cached holder and
 * marks selection. It copies the true name into the student's info and passes the info to
 * setViewValue, which styles the cell by login state and loads the capture from screenPath. A tap
 * on refresh reports the student ID and row position to the IViewClickListener held by the base
 * class.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class StudentScreenAdapter extends AStudentAdapter{
	/**
	 * Created on the first formatTime call and reused afterwards.
	 */
	private SimpleDateFormat timeFormat = null;

	public StudentScreenAdapter(Context context) {
		super(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;	
		Student student = getStudent(position, showType);
		
		if (convertView == null){
			// A new row inflates the layout and caches its views in a holder kept as the view's
			// tag.
			convertView = mInflater.inflate(R.layout.monitor_student_screen_item, null);
			holder = new ViewHolder();
			
			holder.mImgReflash 		= (ImageView)convertView.findViewById(R.id.img_monitor_screen_reflash);
			holder.mImgScreen  		= (ImageView)convertView.findViewById(R.id.img_student_screen);
			holder.mImgSelectedTag  = (ImageView)convertView.findViewById(R.id.img_student_selected_tag);
			holder.mTxtUserName     = (TextView) convertView.findViewById(R.id.txt_monitor_screen_user_name);
			holder.mScreenTime      = (TextView) convertView.findViewById(R.id.txt_monitor_screen_time);
			holder.mUserIcon        = (ImageView)convertView.findViewById(R.id.img_monitor_screen_user_icon);
			holder.mBottomLayout    = convertView.findViewById(R.id.layout1);
			holder.mPView			= convertView;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		String names = student.getStudentTrueName();
		
		// 处理是否显示选中标志
		if (mSelectedStudentIDs.contains(student.getStudentId())){
			holder.mImgSelectedTag.setVisibility(View.VISIBLE);
		} else {
			holder.mImgSelectedTag.setVisibility(View.INVISIBLE);
		}
		
		// A missing info is not stored in the map here. The default exists only for this draw.
		StudentMonitorInfo monitorInfo = mStudentInfoMap.get(student.getStudentId());
		if (monitorInfo == null){
			monitorInfo = new StudentMonitorInfo();
		}
		// The name is written on every draw so setViewValue can show it. For an info taken from
		// the map, this also changes the shared entry.
		monitorInfo.studentName = names;
		setViewValue(holder, monitorInfo);
		
		holder.mImgReflash.setOnClickListener(mVClickListener);
		// The row position travels on the button's tag so the shared listener can find the row. It
		// is rewritten on every draw because recycled views move between positions.
		holder.mImgReflash.setTag(position);
		
		return convertView;
	}
	
	class ViewHolder extends StudentViewHolder{
		ImageView mImgReflash;
		ImageView mImgScreen;
		TextView  mTxtUserName;
		TextView  mScreenTime;
		ImageView mUserIcon;
		View      mBottomLayout;
		View      mPView;
		ImageView mImgSelectedTag;
	}
	
	@Override
	public void setSelectedStudentIDs(ArrayList<String> studentIDs){
		mSelectedStudentIDs = studentIDs;
	}

	@Override
	public void setStudents(ArrayList<Student> students) {
		mStudents = students;
	}

	@Override
	public void setViewValue(StudentViewHolder holder,
			StudentMonitorInfo studentInfo) {
		if (studentInfo == null){
			return ;
		}
		ViewHolder vh = (ViewHolder)holder;
		
		// Logged in: highlighted cell and visible screen image. The stored bitmap is shown only
		// when hasLoadIcon is true and it is non-null; otherwise the default avatar is used.
		if (studentInfo.isLogined == true){
			vh.mPView.setBackgroundResource(R.drawable.monitor_screen_enable_bg); // 修改item背景为高亮
			if (studentInfo.hasLoadIcon == true){
				if (studentInfo.bpIcon != null){
					vh.mUserIcon.setImageBitmap(studentInfo.bpIcon);
				} else{
					vh.mUserIcon.setImageResource(R.drawable.monitor_screen_user_icon_default);
				}
			} else {
				vh.mUserIcon.setImageResource(R.drawable.monitor_screen_user_icon_default);
			}
			vh.mUserIcon.setBackgroundResource(R.drawable.monitor_cricular_small_h);
			vh.mImgScreen.setVisibility(View.VISIBLE);
			
			// 0 means no capture time; the time text is then cleared.
			if (studentInfo.timeCreated != 0){
				vh.mScreenTime.setText(formatTime(studentInfo.timeCreated) + "");
			} else {
				vh.mScreenTime.setText("");
			}
		} else {
			// Logged out: disabled cell, hidden screen image and empty time. A loaded bitmap still
			// replaces the disabled avatar.
			vh.mPView.setBackgroundResource(R.drawable.monitor_screen_disable_bg);
			if (studentInfo.hasLoadIcon == true){
				if (studentInfo.bpIcon != null){
					vh.mUserIcon.setImageBitmap(studentInfo.bpIcon);
				} else{
					vh.mUserIcon.setImageResource(R.drawable.monitor_screen_student_icon_disable_bg);
				}
			} else {
				vh.mUserIcon.setImageResource(R.drawable.monitor_screen_student_icon_disable_bg);
			}
			vh.mUserIcon.setBackgroundResource(R.drawable.monitor_cricular_small);			
			vh.mImgScreen.setVisibility(View.INVISIBLE);
			vh.mScreenTime.setText("");
		}

		// The capture file is decoded on every bind. A null path or a missing file clears the
		// image. The name gets a trailing newline, followed by a space when there is no capture.
		String filePath = studentInfo.screenPath;
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				Bitmap bt = BitmapFactory.decodeFile(filePath);
				vh.mImgScreen.setImageBitmap(bt);
				vh.mTxtUserName.setText(studentInfo.studentName + "\n");
			} else {
				vh.mImgScreen.setImageBitmap(null);
				vh.mTxtUserName.setText(studentInfo.studentName + "\n ");
			}
		} else {
			vh.mImgScreen.setImageBitmap(null);
			vh.mTxtUserName.setText(studentInfo.studentName + "\n ");
		}
	}
	
	View.OnClickListener mVClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_monitor_screen_reflash:
			{
				if (mListener != null) {
					// The position comes from the tag set in getView. The ID is resolved with the
					// display mode current at tap time.
					int position = (Integer)v.getTag();
					String studentID = getStudentID(showType, position);
					mListener.onClick(studentID, position);
				}
			}
				break;
			}
		}
	};
	
	/**
	 * Formats epoch milliseconds as 24-hour HH:mm:ss in the default time zone. For example, a
	 * capture taken at 14:05:09 local time shows "14:05:09".
	 */
	private String formatTime(long time){
		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		}
		
		Date date = new Date(time);
		return timeFormat.format(date);
	}
}
