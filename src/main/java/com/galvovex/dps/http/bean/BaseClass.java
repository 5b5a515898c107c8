/*
 * Generic result holder for one server object: a return-type code, an error message and a payload.
 * Parsers fill it, and handleE turns it into either the payload or a toast message posted to an
 * Android Handler.
 */
package com.galvovex.dps.http.bean;

import android.os.Handler;
import android.os.Message;

import com.galvovex.dps.utils.Constant;

/**
 * 类描述：实体泛型
 */
public class BaseClass<E> {
	public static final int BASERETURNTYPE_NETFAIL = 0;//网络相关错误
	public static final int BASERETURNTYPE_SUCCESS = 1;//正常返回
	public static final int BASERETURNTYPE_FAIL = 2;//服务器返回错误状态

	/**
	 * A new instance starts at 0, which equals BASERETURNTYPE_NETFAIL until a parser sets it.
	 */
	private int returnType;
	private String errorMsg;

	private E e;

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

	public E getE() {
		return e;
	}

	public void setE(E e) {
		this.e = e;
	}

	/**
	 * Sends HTTP_MSG_TOAST to handler when the result failed or succeeded with a null payload;
	 * returns the payload or null.
	 */
	public E handleE(Handler handler) {
		E e = null;
		// Only code 1 counts as success; 0, 2 or any other value takes the error branch. There
		// getErrorMsg, possibly null, is sent as the toast text, and null is returned even if a
		// payload was set.
		if (getReturnType() == BASERETURNTYPE_SUCCESS) {
			e = getE();
			if (e == null) {
				if (handler != null)
					handler.sendMessage(Message.obtain(handler, Constant.HTTP_MSG_TOAST, "服务器异常，请稍候再次尝试"));
			}
		} else {
			if (handler != null)
				handler.sendMessage(Message.obtain(handler, Constant.HTTP_MSG_TOAST, getErrorMsg()));
		}
		return e;
	}
}
