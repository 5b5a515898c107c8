/*
 * Describes a PPT plugin by its package directory path and its FPO content image path. It also
 * fixes the names of the time list, mp4 and first image files expected inside that directory.
 */
package com.galvovex.cebx.internal.domain.plugin.ppt;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 这个类是插件 PPT 在内存中的数据结构
 * 
 */
public class PPT extends AbsPlugin {
	/** PPT 目录下时间列表的文件名称 */
	public static final String FILE_TIME_TYPE = "TimeList.plist";

	/** PPT目录下音频文件的名称 */
	public static final String FILE_MP4_TYPE = "ppt.mp4";

	/** PPT目录下图片文件的名称 */
	public static final String FILE_IMAGE_TYPE = "ppt0.JPG";

	/** PPT目录下FPO ContentImage 文件的路径 **/
	private String fpoContentImage;

	/** PPT目录的文件路径 **/
	private String pptPackageLoc;

	public PPT() {
		// Passes the fixed value 21 to the AbsPlugin constructor.
		super(21);
	}

	public String getPptPackageLoc() {
		return pptPackageLoc;
	}

	public void setPptPackageLoc(String pptPackageLoc) {
		this.pptPackageLoc = pptPackageLoc;
	}

	public String getFpoContentImage() {
		return fpoContentImage;
	}

	public void setFpoContentImage(String fpoContentImage) {
		this.fpoContentImage = fpoContentImage;
	}
}
