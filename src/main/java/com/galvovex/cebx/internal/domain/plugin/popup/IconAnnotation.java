/*
 * Holds an icon-annotation plugin, type code 17: a flash flag, an icon count, the list of IconBox
 * entries and the MultiStatusInfo describing what the icons pop up.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * Icons on the page that pop up objects (images, texts, sounds) in turns of status.
 */
public class IconAnnotation extends AbsPlugin {
	private boolean icoFlash;
	/**
	 * Set on its own; nothing here checks that it equals the size of iconBoxs.
	 */
	private int icoNum;
	private ArrayList<IconBox> iconBoxs;
	/**
	 * The getter returns the instance that was set, so changes made through it are shared.
	 */
	private MultiStatusInfo muliStatusInfo;

	public IconAnnotation() {
		super(17);
	}

	public boolean isIcoFlash() {
		return icoFlash;
	}

	public void setIcoFlash(boolean icoFlash) {
		this.icoFlash = icoFlash;
	}

	public int getIcoNum() {
		return icoNum;
	}

	public void setIcoNum(int icoNum) {
		this.icoNum = icoNum;
	}

	public ArrayList<IconBox> getIconBoxs() {
		return iconBoxs;
	}

	public void setIconBoxs(ArrayList<IconBox> iconBoxs) {
		this.iconBoxs = iconBoxs;
	}

	public MultiStatusInfo getMuliStatusInfo() {
		return muliStatusInfo;
	}

	public void setMuliStatusInfo(MultiStatusInfo muliStatusInfo) {
		this.muliStatusInfo = muliStatusInfo;
	}
}
