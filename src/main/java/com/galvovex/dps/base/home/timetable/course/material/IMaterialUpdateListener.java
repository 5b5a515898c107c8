package com.galvovex.dps.base.home.timetable.course.material;

import com.galvovex.dps.db.entity.Material;

/**
 *
 *	实现资源信息的更新：例如：下载，删除
 */

public interface IMaterialUpdateListener {
	/**
	 * 
	 * @param entity 需要更新的实体对象
	 * @param position entity在列表对象中的位置
	 */
	void updateMaterialInfo(Material entity, int position);
}
