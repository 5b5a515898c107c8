/*
 * Wraps a String-to-Integer map in a Serializable type, keeping the reference it is given.
 */
package com.galvovex.dps.view.controlpanel.monitor;

import java.io.Serializable;
import java.util.HashMap;

//将键值对数据存在本类中
public class SHashMap implements Serializable {
	private static final long serialVersionUID = -6215656123917625132L;
	private HashMap<String, Integer> mHashMap;

	public SHashMap(HashMap<String, Integer> hashMap) {
		mHashMap = hashMap;
	}

	public HashMap<String, Integer> getHashMap() {
		return mHashMap;
	}
}
