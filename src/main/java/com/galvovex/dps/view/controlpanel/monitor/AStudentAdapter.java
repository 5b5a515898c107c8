/*
 * Base for the monitor list adapters. It holds the shared student data and a display mode, and
 * maps a list position to a student or ID for that mode. Callers pass in the full student list,
 * the position map, the controlled and uncontrolled ID lists, the selected IDs and the per-student
 * info map through setters, which keep the references they are given. Mode 0 reads mStudents, mode
 * 1 reads mControlledIDs and mode 2 reads mUnControlledIDs. Subclasses build rows from these
 * helpers in getView and fill them in setViewValue.
 */
package com.galvovex.dps.view.controlpanel.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.galvovex.dps.db.entity.Student;

import java.util.ArrayList;
import java.util.HashMap;

abstract class AStudentAdapter extends BaseAdapter {
	/**
	 * Display mode: 0 shows all students, 1 shows controlled IDs only and 2 shows uncontrolled IDs
	 * only. setShowType accepts any int, and an unknown value makes count return 0.
	 */
	protected int    showType = 0;
	protected LayoutInflater mInflater;
	protected ArrayList<String> mControlledIDs   = null;  // 已连接的id
	protected ArrayList<String> mUnControlledIDs = null;  // 未连接的id
	protected ArrayList<Student> mStudents = null;        // 学生
	protected HashMap<String, Integer> mPositionMap     = null;  // 根据学生id确定在listview中的位置
	protected HashMap<String, StudentMonitorInfo> mStudentInfoMap = null; // 根据学生id确定显示信息
	protected ArrayList<String> mSelectedStudentIDs = null;
	
	protected Context  mContext;
	/**
	 * Receives the student ID and row position when a subclass reports a click.
	 */
	protected IViewClickListener mListener;
	
	public interface IViewClickListener {
		void onClick(String studentID, int position);
	}
	
	public AStudentAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * 设置每位学生目前的状态信息<br>
	 * @param HashMap studentInfoMap : 参见{@link StudentMonitorInfo}
	 */
	public void setStudentMonitorInfo(HashMap<String, StudentMonitorInfo> studentInfoMap){
		this.mStudentInfoMap = studentInfoMap;
	}
	
	/**
	 * 设置学生信息
	 * @param students
	 */
	public abstract void setStudents(ArrayList<Student> students);
	
	/**
	 * 设置每学号对应于ListView显示的index
	 * @param HashMap<String, Integer> maps : key为学号，value为当前student在ListView中的index
	 */
	public void setStudentPositionMap(HashMap<String , Integer> maps){
		this.mPositionMap = maps;
	}
	
	/**
	 * 设置已经连接的学生id
	 * @param IDs : 已经连接学生id的集合
	 */
	public void setControlledStudentIDs(ArrayList<String> IDs){
		mControlledIDs = IDs;
	}
	
	
	/**
	 * 设置未被控制的学生id
	 * @param IDs : 未被控制的学生id的集合
	 */
	public void setUnControlledStudentIDs(ArrayList<String> IDs){
		mUnControlledIDs = IDs;
	}
	
	public abstract void setSelectedStudentIDs(ArrayList<String> IDs);
	
	/**
	 * 显示已被控制的学生<br>
	 */
	public void showControlledStudents(){
		this.showType = 1;
	}
	
	/**
	 * 显示未被控制的学生<br>
	 */
	public void showUnControlledStudents(){
		this.showType = 2;
	}
	
	/**
	 * 显示所有的学生<br>
	 */
	public void showAllStudents(){
		this.showType = 0;
	}
	
	/**
	 * Row count for a mode. For example, mode 1 with three controlled IDs gives 3. A null list or
	 * an unknown mode gives 0, so the list shows no rows.
	 */
	protected int count(int showType){
		switch (showType) {
		case 0:
			if (mStudents != null){
				return mStudents.size();
			}
			break;
		case 1:
			if (mControlledIDs != null){
				return mControlledIDs.size();
			}
			break;
		case 2:
			if (mUnControlledIDs != null){
				return mUnControlledIDs.size();
			}
			break;

		default:
			break;
		}
		return 0;
	}
	
	/**
	 * In mode 0 the ID comes from the Student at that index, and in modes 1 and 2 it is the list
	 * entry itself. A null or empty source gives null, and position must lie inside the list.
	 */
	protected String getStudentID(int showType, int position){
		switch (showType) {
		case 0:
			if (mStudents != null && mStudents.size() != 0){
				return mStudents.get(position).getStudentId();
			}
			break;
		case 1:
			if (mControlledIDs != null && mControlledIDs.size() != 0){
				return mControlledIDs.get(position);
			}
			break;
		case 2:
			if (mUnControlledIDs != null && mUnControlledIDs.size() != 0){
				return mUnControlledIDs.get(position);
			}
			break;
		default:
			break;
		}
		return null;
	}
	
	public void setShowType(int showType) {
		this.showType = showType;
	}
	
	public int getShowType() {
		return this.showType;
	}
	
	/**
	 * Modes 1 and 2 turn the ID into an index in mStudents through mPositionMap, so the map must
	 * hold every ID in those lists. For example, controlled list ["a"] with map {"a"=4} returns
	 * mStudents.get(4).
	 */
	protected Student getStudent(int position, int showType){
		switch (showType) {
		case 0:
			return mStudents.get(position);
		case 1:
			if (mControlledIDs != null && mControlledIDs.size() != 0){
				String studentID = mControlledIDs.get(position);
				int index = mPositionMap.get(studentID);
				return mStudents.get(index);
			}
			break;
		case 2:
			if (mUnControlledIDs != null && mUnControlledIDs.size() != 0){
				String studentID = mUnControlledIDs.get(position);
				int index = mPositionMap.get(studentID);
				return mStudents.get(index);
			}
			break;
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Returns -1 when the ID is not in mPositionMap at all. Returns -2 when the ID is known but
	 * not shown in the current mode, for example mode 1 and the student is not controlled.
	 * Otherwise mode 0 gives the mapped index, and modes 1 and 2 give the index in the filtered
	 * list.
	 */
	public int getStudentPosition(String studentID) {
		if (!mPositionMap.containsKey(studentID)) {
			return -1;
		}
		
		switch (showType) {
		case 0:
			if (mPositionMap != null && mPositionMap.size() != 0){
				return mPositionMap.get(studentID);
			}
			break;
		case 1:
			if (mControlledIDs != null && mControlledIDs.size() != 0){
				if (mControlledIDs.contains(studentID)) {
					return mControlledIDs.indexOf(studentID);
				}
			}
			break;
		case 2:  // 未连接的学生
			if (mUnControlledIDs != null && mUnControlledIDs.size() != 0){
				if (mUnControlledIDs.contains(studentID)) {
					return mUnControlledIDs.indexOf(studentID);
				}
			}
			break;
		default:
			break;
		}
		return -2;
	}
	
	/**
	 * Empty common type that lets setViewValue take each subclass's holder; subclasses cast it
	 * back to their own holder.
	 */
	class StudentViewHolder {
		
	}
	
	public void setOnViewClickListener(IViewClickListener listener){
		mListener = listener;
	}
	
	public abstract void setViewValue(StudentViewHolder holder, StudentMonitorInfo studentInfo);
}
