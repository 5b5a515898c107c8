/*
 * Holds a drag-and-drop plugin's image location and a flag saying whether dragging applies, beside
 * what AbsPlugin stores; DragAndDropParser fills both from content keys.
 */
package com.galvovex.cebx.internal.domain.plugin.dragdrop;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

public class DragAndDrop extends AbsPlugin {
	private String imageLoc;
	//表征该插件是否是拖放插件
	private boolean needDragDrop;

	public DragAndDrop() {
		super(15);
	}

	public String getImageLoc() {
		return imageLoc;
	}

	public void setImageLoc(String imageLoc) {
		this.imageLoc = imageLoc;
	}

	public boolean isNeedDragDrop() {
		return needDragDrop;
	}

	public void setNeedDragDrop(boolean needDragDrop) {
		this.needDragDrop = needDragDrop;
	}
}
