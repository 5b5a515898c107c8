/*
 * Renders the server names and highlights one selected row. mCurrentSelectItem starts at 0, so the
 * first row is highlighted until setCurrentItem moves the highlight and redraws the list.
 */
package com.galvovex.dps.base.active;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 服务器列表适配器
 */
public class DeviceServerAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, String>> mServerList = new ArrayList<HashMap<String,String>>();
	private LayoutInflater mLayoutInflater;
	private int mCurrentSelectItem;
	
	public DeviceServerAdapter(Context context , ArrayList<HashMap<String, String>> serverList) {
	
		if (serverList!=null) {
			mServerList = serverList;
		}
		mLayoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
	
		return mServerList!=null?mServerList.size():0;
	}

	@Override
	public Object getItem(int position) {
	
		return mServerList.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.device_server_list_item, null);
			holder.txtServerName = (TextView) convertView.findViewById(R.id.txt_server_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtServerName.setText(mServerList.get(position).get("serverName"));
		// Both branches set the background and text color because a converted view keeps the look
		// of the row it showed last.
		if (position == mCurrentSelectItem) {
			convertView.setBackgroundResource(R.drawable.class_cell_s);
			holder.txtServerName.setTextColor(Color.WHITE);
		}else{
			convertView.setBackgroundResource(R.color.class_cell_n);
			holder.txtServerName.setTextColor(Color.BLACK);
		}
		
		
		return convertView;
	}
	
	/**
	 * 设置当前被选中的服务器
	 * @param position
	 */
	public void setCurrentItem(int position){
		// Positions at or past the count are ignored and the old selection stays; e.g. with 3
		// servers, position 3 changes nothing.
		if (position < getCount()) {
			mCurrentSelectItem = position;
			notifyDataSetChanged();
		}
	}
	
	class ViewHolder{
		TextView txtServerName;
	}
}
