/*
 * Uploads a locally stored quiz result log to a cloud endpoint, and deletes the local file only
 * when the server replies with the exact body YES. run() passes the static path to uploadFile, so
 * an instance can be handed to a thread. uploadFile checks Wi-Fi, then that the file exists, posts
 * it and reads the response body. Any failure along the way leaves the file where it is.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class UploadQuiz implements Runnable {

	protected static String quizPath="/mnt/sdcard/FounderClass/data/quiz_result.log";
	private SharedPreferences sp;
	private Context mContext;
	private final String YES="YES";
	private final String NO="no";
	/**
	 * Holds only the scheme at first; the constructor appends the stored host:port (or its
	 * default) and then the service path.
	 */
	private String quizCloudIp="http://";
	
	public UploadQuiz(Context context){
		mContext=context;
		sp=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		quizCloudIp=quizCloudIp+sp.getString("cloud_storage_ip_address", "203.0.113.10:8084");
		quizCloudIp+="/cloudstore/ITTestScore";
	}
	@Override
	public void run() {
		uploadFile(UploadQuiz.quizPath);
	}
	
	public void uploadFile(String uploadPath){
		// Without an active Wi-Fi connection nothing is sent and the method returns silently.
		boolean isWifiConnected=HttpUtils.checkWiFiActive(mContext);
		if(isWifiConnected)//如果wifi连接可用
		{
			File file=new File(uploadPath);
			//如果文件存在
			if(file.exists())
			{
				HttpResponse response = null;
				try {
					response = HttpRequestManager.postFile(quizCloudIp, uploadPath);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				//如果返回结果不为空
				if(response!=null&&response.getStatusLine().getStatusCode()==200){
					HttpEntity localEntity = response.getEntity();
					String resultValue = null;
					try {
						resultValue = EntityUtils.toString(localEntity);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The comparison is exact and case-sensitive. A null body from a failed parse,
					// or any other text, keeps the local file.
					if(YES.equals(resultValue)){//服务器返回YES则删除本地文件
						new File(uploadPath).delete();
					}
				}
			}	
		}
	}
}
