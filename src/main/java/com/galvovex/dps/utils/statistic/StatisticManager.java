/*
 * Gathers each user's statistics files into one upload file and posts it to a cloud endpoint. run
 * walks every directory under the statistics root and calls combineData, which folds the book
 * logs, crash log and activation log into <dir>/<dirname>.log and deletes each source it reads.
 * uploadFile then posts that file, but only over Wi-Fi. A "YES" reply removes the upload file and
 * the whole user directory; any other outcome leaves them for a later run. readCommData is instead
 * called from StatisticDataUtil.initCommonData.
 */
package com.galvovex.dps.utils.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager implements Runnable {

    private static String YES = "YES";
    private static String NO = "no";
    private String statisticCloudIp = "http://";
    private SharedPreferences sp;
    private Context mContext;

    public StatisticManager(Context mContext) {
        this.mContext = mContext;
        sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        statisticCloudIp = statisticCloudIp + sp.getString("cloud_storage_ip_address", "203.0.113.10:8084");
        statisticCloudIp = statisticCloudIp + "/cloudstore/ITUserBehavior";
    }

    @Override
    public void run() {

        // The upload file in every directory is named after that directory's user.
        File[] files = FileHandlerUtil.getAllDirectory("/mnt/sdcard/FounderClass/Statistic");
        // Without user directories there is nothing to combine or send.
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            // Combining comes before uploading so the file sent contains the records gathered up
            // to this run.
            combineData(file.getAbsolutePath(), file.getAbsolutePath() + "/" + file.getName() + ".log");
            uploadFile(file.getAbsolutePath(), file.getAbsolutePath() + "/" + file.getName() + ".log");
        }


    }

    /**
     * Sections are written in a fixed order: book data, then crash data, then activation data,
     * each appended as its own JSON object.
     */
    public void combineData(String userPath, String uploadPath) {
        readDpuData(userPath, uploadPath);
        readCrashData(userPath, uploadPath);
        readActiveData(userPath, uploadPath);
    }

    public void uploadFile(String userPath, String uploadPath) {

        //判断网络状态
        boolean isWifiConnected = HttpUtils.checkWiFiActive(mContext);

        if (isWifiConnected) {
            File uploadFile = new File(uploadPath);

            if (uploadFile.exists()) {
                HttpResponse res = null;
                try {
                    res = HttpRequestManager.postFile(statisticCloudIp, uploadPath);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // res stays null when postFile threw, and that case is treated like a non-200
                // reply.
                if (res != null && res.getStatusLine().getStatusCode() == 200) {
                    //请求和响应都成功了
                    HttpEntity localEntity = res.getEntity();
                    String resultValue = null;
                    try {
                        resultValue = EntityUtils.toString(localEntity);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only a body that is exactly "YES" counts as accepted; any other reply or a
                    // failed read keeps the file. The directory removed is the one uploaded.
                    if (StatisticManager.YES.equals(resultValue)) {//上传正确后，删除本地文件及用户统计目录
                        new File(uploadPath).delete();
                        FileHelper.deleteSDDir(userPath);
                    }
                }
            }

        }

    }

    /**
     * Uses StatisticDataUtil.userPath, so it depends on initCommonData having set that path. It
     * writes upload.log only when the file does not exist yet.
     */
    protected void readCommData() {
        String commonPath = new StringBuilder(StatisticDataUtil.userPath).append("/").append("upload.log").toString();
        File file = new File(commonPath);
        if (!file.exists()) {
            FileHelper.appendSDJSONFile(commonPath, StatisticDataUtil.commDataToJSON().toString());
        }
    }

    /**
     * Each book log becomes an object keyed by its file name without the extension, which for
     * files from StatisticDataUtil is the bookId. For example, "42.log" yields {"42":[...]} inside
     * "dpubArr". Files with no lines are skipped and left on disk, while files that were read are
     * deleted.
     */
    public void readDpuData(String userPath, String uploadPath) {
        String dpuPath = new StringBuilder(userPath).append("/").append("book").toString();

        //根据路径名获取文件数组
        File[] files = FileHandlerUtil.getAllFiles(dpuPath);

        if (files == null || files.length == 0) {
            return;
        }
        //开始迭代读取每个data-file内容
        JSONObject jsonbook = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            List<String> dataArray = new ArrayList<String>();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    JSONObject jsonObject = new JSONObject();
                    dataArray = FileHandlerUtil.readJSONFile(f);
                    if (dataArray == null || dataArray.isEmpty()) {
                        continue;
                    }
                    jsonObject.put(f.getName().substring(0, f.getName().lastIndexOf(".")), dataArray);
                    jsonArray.put(jsonObject);
                    f.delete();
                }
            }
            jsonbook.put("dpubArr", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written even when every file was skipped, which appends {"dpubArr":[]}.
        FileHelper.appendSDJSONFile(uploadPath, jsonbook.toString());
    }

    /**
     * Puts the lines of exception.log under "activityUserArr" and deletes the log even when it had
     * no lines; in that case "{}" is appended.
     */
    private void readCrashData(String userPath, String uploadPath) {
        String activePath = new StringBuilder(userPath).append("/").append("exception.log").toString();
        JSONObject jsonbook = new JSONObject();
        File f = new File(activePath);
        if (!f.exists()) {
            return;
        }
        try {
            List<String> dataArray = new ArrayList<String>();
            dataArray = FileHandlerUtil.readJSONFile(f);
            if (dataArray != null && !dataArray.isEmpty()) {
                jsonbook.put("activityUserArr", dataArray);
            }
            f.delete();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileHelper.appendSDJSONFile(uploadPath, jsonbook.toString());
    }

    /**
     * Handles ActivityUser.log the same way: lines under "activityUserArr", the log deleted, and
     * "{}" appended when it was empty.
     */
    private void readActiveData(String userPath, String uploadPath) {
        String activePath = new StringBuilder(userPath).append("/").append("ActivityUser.log").toString();
        JSONObject jsonbook = new JSONObject();
        File f = new File(activePath);
        if (!f.exists()) {
            return;
        }
        try {
            List<String> dataArray = new ArrayList<String>();
            dataArray = FileHandlerUtil.readJSONFile(f);
            if (dataArray != null && !dataArray.isEmpty()) {
                jsonbook.put("activityUserArr", dataArray);
            }
            f.delete();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileHelper.appendSDJSONFile(uploadPath, jsonbook.toString());
    }
}
