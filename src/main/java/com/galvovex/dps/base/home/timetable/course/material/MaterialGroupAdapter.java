/*
 * Supplies the rows of a single-choice list of material type names in which one row is
 * highlighted. Each row shows its group name and an icon taken by row position from one of two
 * parallel drawable arrays; the second array is used only for the selected row. setGroups swaps
 * the list and refreshes it. setSelectedPosition only records the index, so the caller must
 * trigger the redraw.
 */
package com.galvovex.dps.base.home.timetable.course.material;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;

import java.util.List;

/**
 * 资源类型选择表适配器
 * 
 */
public class MaterialGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mGroups;
	private int mSelectedPosition = 0;

	/**
	 * Icons for unselected rows. Entry i belongs to group row i, so the groups list must not be
	 * longer than this array's 10 entries, or getView throws.
	 */
	private int[] mType = new int[] { 
			R.drawable.material_all, // 全部
			R.drawable.material_image, // 图片JPG
			R.drawable.material_audio, // 音频
			R.drawable.material_vedio, // 视频
			R.drawable.material_word, // Word
			R.drawable.material_ppt, // ppT
			R.drawable.material_pdf, // pdf
			R.drawable.material_excel, // execl
			R.drawable.material_mpt, // mpt
			R.drawable.material_html, // html
	};

	/**
	 * Icons for the selected row, parallel to mType by index.
	 */
	private int[] mTypes = new int[] { 
			R.drawable.material_all_s, // 全部
			R.drawable.material_image_s, // 图片JPG
			R.drawable.material_audio_s, // 音频
			R.drawable.material_vedio_s, // 视频
			R.drawable.material_word_s, // Word
			R.drawable.material_ppt_s, // ppT
			R.drawable.material_pdf_s, // pdf
			R.drawable.material_excel_s, // execl
			R.drawable.material_mpt_s, // mpt
			R.drawable.material_html_s, // html
	};

	public MaterialGroupAdapter(Context context, List<String> groups) {
		mInflater = LayoutInflater.from(context);
		mGroups = groups;
	}

	/**
	 * Only stores the index. The caller must call notifyDataSetChanged for the highlight to move.
	 */
	public void setSelectedPosition(int position) {

		mSelectedPosition = position;
	}

	public int getSelectedPosition() {

		return mSelectedPosition;
	}

	public void setGroups(List<String> groups) {

		mGroups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {

		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			// Inflated only when no recycled row is offered. The ViewHolder tag saves the three
			// findViewById lookups on later binds.
			convertView = mInflater.inflate(R.layout.table_discipline_list_item, null);
			holder = new ViewHolder();
			holder.relayout = (LinearLayout) convertView.findViewById(R.id.discipline_list_item);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(mGroups.get(position));

		// 选中项设置选中状态
		if (mSelectedPosition == position) {
			holder.name.setTextColor(Color.WHITE);
			holder.type.setImageResource(mTypes[position]);
			holder.relayout.setBackgroundResource(R.drawable.material_type_s);
		} else {
			holder.type.setImageResource(mType[position]);
			holder.name.setTextColor(Color.BLACK);
			// Colour 0 is fully transparent, which clears the selected background a recycled row
			// may still carry.
			holder.relayout.setBackgroundColor(0);
		}

		return convertView;
	}

	class ViewHolder {

		TextView name;
		ImageView type;
		LinearLayout relayout;
	}
}
