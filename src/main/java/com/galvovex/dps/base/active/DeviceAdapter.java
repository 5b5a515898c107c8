/*
 * Backs the device grid with a list of maps and lets the user filter it to active or inactive
 * devices. The constructor stores the given list itself, so clearing or refilling it here also
 * changes the caller's list. The two filters split the full list once into two caches and then
 * replace the shown list with one cache; showing all rebuilds it from the caches, active devices
 * first. clearDeviceList empties the list and both caches so a new server gets a fresh split.
 */
package com.galvovex.dps.base.active;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备列表适配器
 */
public class DeviceAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, String>> mDeviceList = new ArrayList<HashMap<String,String>>();
	private String UUID = null;
	private ArrayList<HashMap<String, String>> hasActivedDeviceList = new ArrayList<HashMap<String,String>>();//已激活设备列表
	private ArrayList<HashMap<String, String>> hasUnActivedDeviceList = new ArrayList<HashMap<String,String>>();//未激活设备列表
	
	public DeviceAdapter(Context context,ArrayList<HashMap<String, String>> deviceList) {
		
		mInflater = LayoutInflater.from(context);
		if(deviceList!=null)
			mDeviceList = deviceList;
		// This phone's id, compared in getView with each active device's deviceID to pick the
		// bound icon.
		UUID = AndroidUtils.getDeviceId(context);
	}
	
	
	/**
	 * 显示已激活设备
	 */
	public void showHasActivedDevice() {
		try {
			// The split runs only while both caches are empty, and it reads mDeviceList, which must
			// then still hold the full list.
			if (hasActivedDeviceList.size()!=0 || hasUnActivedDeviceList.size()!=0) {
				return;
			} else {
				hasUnActivedDeviceList.clear();
				for (int index = 0; index < mDeviceList.size(); index++) {
					if (mDeviceList.get(index).get("isactive").equals("1")) {
						hasActivedDeviceList.add(mDeviceList.get(index));
					} else {
						hasUnActivedDeviceList.add(mDeviceList.get(index));
					}
				}
			}
		} finally {
			// The finally block also runs after the early return, so a later filter tap just swaps
			// in the cached list. Example: isactive values "1","0","1" give caches of 2 and 1, and
			// the grid shows the 2 active devices.
			mDeviceList.clear();
			mDeviceList.addAll(hasActivedDeviceList);
			DeviceAdapter.this.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 显示未激活设备
	 */
	public void showUnActivedDevice() {
		try {
			// Mirrors showHasActivedDevice: once either filter has split the list, this returns at
			// once and the finally block shows the cached inactive devices.
			if (hasUnActivedDeviceList.size()!=0 || hasActivedDeviceList.size()!=0) {
				return;
			}else{
				hasActivedDeviceList.clear();
				for (int index = 0; index < mDeviceList.size(); index++) {
					if (mDeviceList.get(index).get("isactive").equals("1")) {
						hasActivedDeviceList.add(mDeviceList.get(index));
					} else {
						hasUnActivedDeviceList.add(mDeviceList.get(index));
					}
				}
			}
			
		} finally{
			mDeviceList.clear();
			mDeviceList.addAll(hasUnActivedDeviceList);
			DeviceAdapter.this.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 显示所有设备
	 */
	public void shwoAllDevie() {
		
		// Continuing the example, the list becomes 2 active then 1 inactive device, 3 in all; with
		// both caches empty the list is left as it is.
		if (hasActivedDeviceList.size()!=0) {
			mDeviceList.clear();
			mDeviceList.addAll(hasActivedDeviceList);
		}if (hasUnActivedDeviceList.size()!=0) {
			if (hasActivedDeviceList.size()==0)
				mDeviceList.clear();
			mDeviceList.addAll(hasUnActivedDeviceList);
		}
		DeviceAdapter.this.notifyDataSetChanged();
	}
	
	
	/**
	 * 切换服务器时清空设备信息
	 */
	public void clearDeviceList() {
		mDeviceList.clear();
		hasActivedDeviceList.clear();
		hasUnActivedDeviceList.clear();
	}
	
	
	@Override
	public int getCount() {

		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
	
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_list_item, null);
			holder = new ViewHolder();
			holder.imageViewState = (ImageView) convertView.findViewById(R.id.img_device_state);
			holder.txtDeviceNo = (TextView) convertView.findViewById(R.id.txt_device_no);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashmap = mDeviceList.get(position);
		// Inactive devices get the not-activated icon; active ones get the bound icon when their
		// deviceID is this phone's id and the activated icon otherwise. The icon is set on every
		// call because a recycled view keeps its last one.
		if ("1".equals(hashmap.get("isactive"))) {
			if (!UUID.equals(hashmap.get("deviceID"))) {
				holder.imageViewState.setImageResource(R.drawable.class_pad_active_y);
			}else{
				holder.imageViewState.setImageResource(R.drawable.class_pad_bind);
			}
		}else{
			holder.imageViewState.setImageResource(R.drawable.class_pad_active_n);
		}
		holder.txtDeviceNo.setText(hashmap.get("deviceName"));
		return convertView;
	}

	class ViewHolder{
		ImageView imageViewState;
		TextView txtDeviceNo;
	}
}
