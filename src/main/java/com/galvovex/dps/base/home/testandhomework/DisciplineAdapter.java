/*
 * Binds a list of Discipline entries to list rows, showing each name with a text colour,
 * background and icon chosen by whether the row is the selected position. Row 0 gets its own icon
 * resource in both the selected and the unselected state. Callers change the highlight with
 * setSelectedPosition and then refresh the list. setDisciplineSet swaps the data and notifies the
 * list itself. A null list is replaced by an empty one, so getCount returns 0 and getItem returns
 * null.
 */
package com.galvovex.dps.base.home.testandhomework;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;

public class DisciplineAdapter extends BaseAdapter {
	private static final String TAG = "DisciplineAdapter";
	/** 数据列表 */
	private ArrayList<Discipline> mList;
	/** 布局Inflater */
	private LayoutInflater mInflater;
	/** 选中的位置 */
	private int selectedPosition = 0;
	public  DisciplineAdapter(Context activity,ArrayList<Discipline> list){
		mInflater = LayoutInflater.from(activity);
		// Never keeps null, so the other methods can call mList directly.
		mList = (list==null?new ArrayList<Discipline>():list);
	}
	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
	}
	public int getSelectedPosition(){
		return selectedPosition;
	}
	public void setDisciplineSet(ArrayList<Discipline> list){
		mList = (list==null?new ArrayList<Discipline>():list);
		// Makes the attached list re-query the count and rebind every visible row with the new
		// data.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return (mList==null||mList.isEmpty()?0:mList.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null on an empty list; the activity checks for null before loading a page.
		return (mList==null||mList.isEmpty()?null:mList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllCourseHolder holder = null;
		// Recycling: child views are looked up once per inflated row, kept in the tag and reused
		// when the list passes the row back.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.discipline_list_item, null);
			holder = new AllCourseHolder();
			holder.relayout = (RelativeLayout)convertView.findViewById(R.id.discipline_list_item);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.image = (ImageView)convertView.findViewById(R.id.discipline_list_imageview);
			convertView.setTag(holder);
		}else{
			holder = (AllCourseHolder)convertView.getTag();
		}
		// Every bound property is set on each call, in both branches, because a recycled row still
		// carries the colour, background and icon of the row it last showed.
		holder.name.setText(mList.get(position).getName());
		if(selectedPosition == position){
			holder.name.setTextColor(Color.WHITE);
			holder.relayout.setBackgroundResource(R.drawable.a_tableviewcell_bg_s);
			if(position == 0){
				holder.image.setImageResource(R.drawable.book_bookshelf_discipline_all_logo_h);
			}else{
				holder.image.setImageResource(R.drawable.book_bookshelf_discipline_logo_h);
			}
		}else{
			holder.name.setTextColor(Color.BLACK);
			holder.relayout.setBackgroundResource(R.drawable.a_tableviewcell_bg);
			if(position == 0){
				holder.image.setImageResource(R.drawable.book_bookshelf_discipline_all_logo);
			}else{
				holder.image.setImageResource(R.drawable.book_bookshelf_discipline_logo);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById on reused rows.
	 */
	static class AllCourseHolder {
		TextView name;
		ImageView image;
		RelativeLayout relayout;
	}

}
