/*
 * Feeds book groups into a list view, one inflated row per group, and in edit mode shows a
 * checkbox on every row except the group with one fixed name. Each checkbox change updates a
 * selection list and passes that same list object to the registered listener. setGroups refreshes
 * the rows, but setIsEditing and completeEdit do not, so the caller must redraw after them.
 */
package com.galvovex.dps.base.home.book.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;
import java.util.List;

public class GroupCategoryAdapter extends BaseAdapter {
	private static final String TAG = "GroupCategoryAdapter";
	private List<BookGroup> mGroups = null;
	private LayoutInflater mInflater;
	private boolean mIsEditing = false;
	/**
	 * Checked groups; contains and remove rely on BookGroup's equals, and a group is added only
	 * when it is not already present.
	 */
	private ArrayList<BookGroup> mSelectedGroupsList = new ArrayList<BookGroup>();
	
	public GroupCategoryAdapter(Context context, List<BookGroup> groups) {
		this.mInflater = LayoutInflater.from(context);
		this.mGroups = (groups == null) ? new ArrayList<BookGroup>() : groups;
	}
	
	@Override
	public int getCount() {
		return mGroups.size();
	}

	/**
	 * When a different list object is passed, the old list is emptied before it is replaced, so
	 * anyone else holding it sees it empty; passing the same list keeps its contents.
	 */
	public void setGroups(List<BookGroup> groups) {
		if (this.mGroups != groups) {
			this.mGroups.clear();
		}
		this.mGroups = groups;
		this.mSelectedGroupsList.clear();
		this.notifyDataSetChanged();
	}
	
	public void setIsEditing(boolean isEditing) {
		this.mIsEditing = isEditing;
	}
	
	public void destory(){
		this.mGroups.clear();
		this.mSelectedGroupsList.clear();
		System.gc();
	}
	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when groups are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		final String group = mGroups.get(position).getGroupName();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_view, null);
			vh = new ViewHolder();
			vh.groupName = (TextView) convertView.findViewById(R.id.group_item_name);
			vh.groupCheckBox = (CheckBox) convertView.findViewById(R.id.check_item_menu);
			
			convertView.setTag(vh);
		}
		else {
			// get holder back...much faster than inflate
			vh = (ViewHolder) convertView.getTag();
		}
		vh.groupName.setText(group);
		if (mIsEditing) {
			// The group with exactly this name never gets a visible checkbox, so it cannot be
			// selected.
			if ("数字教材".equals(group)) {
				vh.groupCheckBox.setVisibility(View.INVISIBLE);
				vh.groupCheckBox.setTag(position);
			} else {
				vh.groupCheckBox.setVisibility(View.VISIBLE);
				vh.groupCheckBox.setTag(position);
				// The tag is set before setChecked because a recycled row still carries the
				// listener; a state change fires it for the new position, where the list already
				// matches, so it only re-notifies the listener.
				if(mSelectedGroupsList.contains(mGroups.get(position))){
					vh.groupCheckBox.setChecked(true);
				}else{
					vh.groupCheckBox.setChecked(false);
				}
				vh.groupCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
			}
		} else {
			vh.groupCheckBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The position comes from the tag set in getView, so the box maps to the row it was
			// last bound to.
			int position = (Integer) buttonView.getTag();
			BookGroup group = mGroups.get(position);
			if (isChecked && !mSelectedGroupsList.contains(group)) {
				mSelectedGroupsList.add(group);
			} else if(!isChecked && mSelectedGroupsList.contains(group)) {
				mSelectedGroupsList.remove(group);
			}
			mCategoryListener.onSelectedCategorySet(mSelectedGroupsList);
		}
	};
	
	class ViewHolder
	{
		TextView groupName;
		CheckBox groupCheckBox;
	}

	public void setOnSelectedCategoryListener(ISelectedCategoryListener listener)
	{
		this.mCategoryListener = listener;
	}
	private ISelectedCategoryListener mCategoryListener;
	public interface ISelectedCategoryListener
	{
		public void onSelectedCategorySet(ArrayList<BookGroup> selBookGroups);
	}
	
	public void completeEdit() {
		this.mIsEditing = false;
		mSelectedGroupsList.clear();
	}
}
