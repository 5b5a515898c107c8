/*
 * Declares a download resource's state: id, url, meta text, int rate, finish flag, local file and
 * type. It also has a table name and a name getter paired with each value, so one piece of code
 * can handle any implementation.
 */
package com.galvovex.dps.db.entity;

/**
 * @description: 这是一个资源下载接口状态类
 */
public interface IDownloadRes {

	public void setMeta(String meta);

	public void setRate(int rate);

	public void setFinish(int flag);
	
	public String getId();

	public String getUrl();

	public String getMeta();

	public int getRate();

	public int getFinish();

	public String getFileLocal();

	public String getTableName();

	public String getIdName();

	public String getUrlName();

	public String getMetaName();

	public String getRateName();

	public String getFinishName();

	public int getType();
	

}
