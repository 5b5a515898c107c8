/*
 * Holds one notification message parsed from a JSON string with an integer "type" and a "message"
 * object carrying "sendname", "url" and "content", and formats its send time for display either as
 * elapsed time or as an absolute time with the sender's name.
 */
package com.galvovex.dps.view.notification;

import com.galvovex.dps.utils.Formater;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem
{

	private boolean hasRead;

	private String content;

	private long sendTime;

	private String senderName;

	private String linkAddress;

	private int messageType;
	
	public MessageItem(String json)
	{
		// The send time is the moment of parsing, not a value from the JSON; on a JSONException
		// the stack trace is printed and every field not yet read keeps its default (null, 0 or
		// false).
		try
		{
			JSONObject rootObject = new JSONObject(json);
			messageType = rootObject.getInt("type");
			
			JSONObject messageBodyObject = rootObject.getJSONObject("message");
			sendTime = System.currentTimeMillis();
			senderName = messageBodyObject.getString("sendname");
			linkAddress = messageBodyObject.getString("url");
			content = messageBodyObject.getString("content");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	public void setSendName(String sendname)
	{
		senderName = sendname;
	}
	/**
	 * Picks the largest whole unit that fits: 90 minutes is 5,400,000 ms, under a day but at least
	 * an hour, so it gives 1 with the hour suffix; integer division drops the remainder, and
	 * anything under a minute, including a send time in the future, gives the fixed
	 * within-a-minute text.
	 */
	public String getTimeAgo()
	{
		long timeBefore = System.currentTimeMillis() - sendTime;
		String date;
		
		if (timeBefore >= 24 * 60 * 60 * 1000)
		{
			long day = timeBefore / (24 * 60 * 60 * 1000);
			date = String.valueOf(day) + "天前";
		}else if (timeBefore >= 60 * 60 * 1000)
		{
			long hour = timeBefore / (60 * 60 * 1000);
			date = String.valueOf(hour) + "小时前";
		}else if (timeBefore >= 60 * 1000)
		{
			long min   = timeBefore / (60 * 1000);
			date = String.valueOf(min) + "分钟前";
		}else
		{
			date = "一分钟内";
		}
		
		return date;
	}

	public void setSendTime(long sendtime)
	{
		sendTime = sendtime;
	}

	public String getLinkAddress()
	{
		return linkAddress;
	}

	public void setLinkAddress(String linkAddr)
	{
		linkAddress = linkAddr;
	}

	public boolean hasRead()
	{
		return hasRead;
	}

	public void setHasRead(boolean hasread)
	{
		hasRead = hasread;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String text)
	{
		content = text;
	}

	/**
	 * Joins the sender name with a fixed suffix around the send time as formatted by
	 * Formater.getTimeFormat.
	 */
	public String getNameAndTime()
	{
		return senderName
				+ "老师在"
				+ Formater.getTimeFormat(sendTime) + "发送";
	}

	public int getMessageType()
	{
		return messageType;
	}

	public void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}
	
}
