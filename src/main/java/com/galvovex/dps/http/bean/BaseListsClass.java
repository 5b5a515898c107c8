/*
 * Result holder for a list from the server, with the same fields, codes and handleList rule as
 * BaseListClass. A parser sets the code, the message and the list, and handleList either returns
 * the list or posts a toast message to a Handler.
 */
package com.galvovex.dps.http.bean;

import android.os.Handler;
import android.os.Message;

import com.galvovex.dps.utils.Constant;

/**
 * "List" is a type parameter that shadows java.util.List inside this class; callers choose the
 * actual type.
 */
public class BaseListsClass<List> {
	public static final int BASERETURNTYPE_NETFAIL = 0;//网络相关错误
	public static final int BASERETURNTYPE_SUCCESS = 1;//正常返回
	public static final int BASERETURNTYPE_FAIL = 2;//服务器返回错误状态

	/**
	 * Starts at 0, which equals BASERETURNTYPE_NETFAIL, so an unfilled instance is treated as a
	 * network failure.
	 */
	private int returnType;
	private String errorMsg;

	private List list;

	public int getReturnType() {
		return returnType;
	}

	public void setReturnType(int returnType) {
		this.returnType = returnType;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	/**
	 * Sends HTTP_MSG_TOAST when the result failed or the list is null; returns the list or null.
	 */
	public List handleList(Handler handler) {
		List list = null;
		// Only code 1 returns the list. On codes 0 or 2, errorMsg, which may be null, is the toast
		// text, and a null handler only skips the message.
		if (getReturnType() == BASERETURNTYPE_SUCCESS) {
			list = getList();
			if (list == null) {
				if (handler != null)
					handler.sendMessage(Message.obtain(handler, Constant.HTTP_MSG_TOAST, "服务器异常，请稍候再次尝试"));
			}
		} else {
			if (handler != null)
				handler.sendMessage(Message.obtain(handler, Constant.HTTP_MSG_TOAST, getErrorMsg()));
		}
		return list;
	}
}
