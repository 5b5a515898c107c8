// Stand-in for the Java side of the native CEBX document kit (a renderer that is not here). The
// engine only initialises, registers and closes it; no page goes through it.
package com.galvovex.cebxkit;

/**
 * The document kit: set up with its resource and working directories, then closed.
 */
public class CEBXFileWrapper {

	/**
	 * @return true: the stand-in has no fonts to register
	 */
	public boolean Init(String resDir, String workingDir) {
		return true;
	}

	public void Close() {
	}

	public void Destroy() {
	}
}
