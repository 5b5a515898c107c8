// Stand-in for the native CEBX document kit's graphic reference handle (the renderer is not
// here); CEBXPageWrapper wraps the handles it returns.
package com.galvovex.cebxkit;

/**
 * A handle of a graphic element of a page; 0 means none.
 */
public class CEBXGraphicRefWrapper {

	private long xekGraphicRef;

	public void SetXEKGraphicRef(long xekGraphicRef) {
		this.xekGraphicRef = xekGraphicRef;
	}
}
