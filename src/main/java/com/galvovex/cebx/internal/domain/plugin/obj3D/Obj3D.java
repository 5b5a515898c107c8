/*
 * Holds an OBJ3D plugin's model file path, rotate style and scale permission, plus its initial
 * angle and scale kept as strings, beside the state inherited from AbsPlugin.
 */
package com.galvovex.cebx.internal.domain.plugin.obj3D;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 这个类是插件 OBJ3D 在内存中的数据结构
 * 
 */
public class Obj3D extends AbsPlugin {

	private String obj3DFilePath;

	private String rotateStyle;

	/**
	 * Boxed Boolean, so it stays null until a setter stores a value.
	 */
	private Boolean allowScale;

	private String initAngleDegree;

	private String initScale;

	public Obj3D() {
		// Passes the fixed value 25 to the AbsPlugin constructor.
		super(25);
	}

	public String getObj3DFilePath() {
		return obj3DFilePath;
	}

	public void setObj3DFilePath(String obj3dFilePath) {
		obj3DFilePath = obj3dFilePath;
	}

	public String getRotateStyle() {
		return rotateStyle;
	}

	public void setRotateStyle(String rotateStyle) {
		this.rotateStyle = rotateStyle;
	}

	public Boolean getAllowScale() {
		return allowScale;
	}

	public void setAllowScale(Boolean allowScale) {
		this.allowScale = allowScale;
	}

	public String getInitAngleDegree() {
		return initAngleDegree;
	}

	public void setInitAngleDegree(String initAngleDegree) {
		this.initAngleDegree = initAngleDegree;
	}

	public String getInitScale() {
		return initScale;
	}

	public void setInitScale(String initScale) {
		this.initScale = initScale;
	}
}
