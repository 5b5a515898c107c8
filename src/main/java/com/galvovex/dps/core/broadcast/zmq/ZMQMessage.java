/*
 * Parses a ZMQ text message into a two-character action type, a one-digit action value and, on the
 * student side, the text after the value. Getters then read the page number, textbook id or the
 * braced state fragment out of that text. Only the message constructor fills mMessage and
 * subMessage, which these getters need.
 */
package com.galvovex.dps.core.broadcast.zmq;

import com.galvovex.dps.core.broadcast.BroadcastFactory;

public class ZMQMessage {

	public static final String TYPE_SYNC = "00";
	public static final String TYPE_MONITOR = "06";
	
	public static final String TEXTBOOK_ID = "textbook_id";// 教材id
	public static final String PAGE_NUM = "page_num";// 同步页数
	
	public static final String STUDENT_ID = "student_id"; //学号
	public static final String STUDENT_IS_MUTED = "is_mute"; //是否静音 true:是 false:否
	public static final String STUDENT_IS_CONTROLLED = "is_controlled"; //是否受控 true:是 false:否

	public static final String TYPE_OPEN_PAGE = "02";
	public static final String TYPE_MUTE = "03";
	public static final String TYPE_QUESTION = "04";
	public static final String TYPE_BLACKSCREEN = "14";
	
	private String mMessage;
	private String actionType;
	private int actionValue;
	private String subMessage;
	private BroadcastFactory.UserType userType;
	
	public ZMQMessage(BroadcastFactory.UserType type){
		this.userType = type;
	}
	
	@SuppressWarnings("incomplete-switch")
	public ZMQMessage(BroadcastFactory.UserType type, String message){
		
		mMessage = message;
		userType = type;
		// type后两位为消息类型
		int typePosition = mMessage.lastIndexOf("type=") + "type=".length();
		actionType = mMessage.substring(typePosition, typePosition + 2); //取出type

		// value后一位为消息值
		int valuePosition = mMessage.lastIndexOf("value=") + "value=".length();
		// Only one character is read, so values range from 0 to 9, and a non-digit there makes
		// parseInt throw NumberFormatException.
		actionValue = Integer.parseInt(mMessage.substring(valuePosition, valuePosition + 1));//取出value

		switch(type){
		case Student:
			// 学生端：value之后跳过一个分隔符为附加内容
			if(valuePosition+1 != mMessage.length()){
				subMessage = mMessage.substring(valuePosition+1+1);
			}
			break;
		}
	}
	
	public String getType(){
		return actionType;
	}
	
	public int getTypeValue(){
		return actionValue;
	}
	
	public int getPageIndex(){
		
		int position = 0;
		if(TYPE_OPEN_PAGE.equals(actionType)){
			// 最后一个“=”之后为页码
			position = Integer.parseInt(subMessage.substring(subMessage.lastIndexOf("=")+1));
		}else if(TYPE_SYNC.equals(actionType)){
			// page_num= 与 textbook_id= 之间为页码
			String pageIndex = subMessage.substring(subMessage.lastIndexOf(PAGE_NUM+"=")+PAGE_NUM.length()+1, subMessage.lastIndexOf(TEXTBOOK_ID+"=")-1);
			position =Integer.parseInt(pageIndex);
		}
		return position;
	}

	public String getTextBookID(){
		String bookID = null; 
		if(TYPE_SYNC.equals(actionType)){
			// textbook_id= 之后为教材id
			bookID = subMessage.substring(subMessage.lastIndexOf(TEXTBOOK_ID+"=")+TEXTBOOK_ID.length()+1);
		}
		return bookID;
	}

	public String getStudentState() {
		// The result runs from the last "{" through the last "}" inclusive.
		int start = mMessage.lastIndexOf("{");
		int end = mMessage.lastIndexOf("}") +1;
		return mMessage.substring(start, end);
	}
	
	@Override
	public String toString() {
		return mMessage;
	}
	
	
}
