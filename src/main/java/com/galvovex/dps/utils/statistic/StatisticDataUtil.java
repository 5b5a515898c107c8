/*
 * Records reading and usage events as one-line JSON records. Each record is appended to a log file
 * under a per-user statistics directory, where StatisticManager later merges and uploads them.
 * initCommonData must run first: it loads the device, user and version details into static fields
 * and creates the user and book directories. It also sets userPath and bookPath, which every
 * record method builds its file path from. Book events (resource, page, button, plugin and email)
 * go to a file named after DurationStatistisUtil.bookId under bookPath, while activation and crash
 * records go straight under userPath.
 */
package com.galvovex.dps.utils.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticDataUtil {

    public static String userID = "";
    private static String clientVersion = ""; //客户端版本号
    private static String udid = "";
    /**
     * Holds 1 until initCommonData runs, and 1 is also the fallback when no "user_type" preference
     * is stored.
     */
    private static int userRole = 1;
    private static String appID = "";
    private static String osVersion = ""; //操作系统版本号
    /**
     * Private and never reassigned, so every common record reports "Android".
     */
    private static String hardwareMode = "Android";
    /**
     * userPath and bookPath stay empty until initCommonData runs; a record written before that
     * call would target a path like "/ActivityUser.log".
     */
    public static String userPath = "";
    public static String bookPath = "";
    String resourceFilePath = "";

    /**
     * Preferences are read before any directory is built because userPath depends on userID. The
     * root, user and book directories are then created in that order, each only when missing.
     * Last, the common data record is written into the new user directory.
     */
    public static void initCommonData() {
        SharedPreferences sp = DPSApplication.mContext.getSharedPreferences("data", Context.MODE_PRIVATE);

        udid = AndroidUtils.getUuid(DPSApplication.mContext);
        appID = AndroidUtils.getDeviceId(DPSApplication.mContext);
        userRole = sp.getInt("user_type", 1);
        // The default is null, not an empty string.
        userID = sp.getString("user_id", null);
        osVersion = String.valueOf(AndroidUtils.getAndroidSdkVersionCode());

        try {
            // Reads the versionName of this app's own package; if the lookup fails the field holds
            // a fixed failure text instead, so the common record still has a value.
            clientVersion = DPSApplication.mContext.getPackageManager().getPackageInfo(DPSApplication.mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            clientVersion = "获取版本信息失败";
            e.printStackTrace();
        }

        File file = new File("/mnt/sdcard/FounderClass/Statistic");
        if (!file.exists()) {
            file.mkdirs();
        }

        // With no stored user_id, userID is null and string concatenation yields a directory named
        // "null", so all records without a user id share that folder.
        userPath = "/mnt/sdcard/FounderClass/Statistic/" + userID;
        file = new File(userPath);

        if (!file.exists()) {
            file.mkdirs();
        }

        bookPath = new StringBuilder(userPath).append("/").append("book").toString();
        file = new File(bookPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // readCommData writes the common record only when its file is missing, so repeated
        // initialisation keeps the first snapshot.
        StatisticManager manager = new StatisticManager(DPSApplication.mContext);
        manager.readCommData();
    }

    /**
     * Each put that throws is caught and printed, so the returned object may lack keys but is
     * never null.
     */
    public static JSONObject commDataToJSON() {
        JSONObject jsonCommData = new JSONObject();
        try {
            jsonCommData.put("userID", userID);
            jsonCommData.put("userRole", userRole);
            jsonCommData.put("udid", udid);
            jsonCommData.put("appID", appID);
            jsonCommData.put("clientVersion", clientVersion);
            jsonCommData.put("osVersion", osVersion);
            jsonCommData.put("hardwareMode", hardwareMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonCommData;
    }

    /**
     * Appends one activation record to ActivityUser.log in the user directory. The duration uses
     * integer division by 1000, so an infocost of 2500 is stored as 2.
     */
    public static void activeClientInfo(int behaviorType, Long clientActiveTime, Long upadateTime, long infocost) {
        String activeClientPath = new StringBuilder(userPath).append("/").append("ActivityUser.log").toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("behaviorType", 1);
        map.put("timestamp", clientActiveTime);
        map.put("duration", infocost / 1000);
        map.put("updateTimestamp", upadateTime);
        JSONObject activeJson = new JSONObject(map);
        LogTag.i("QQQQ", "activeClientInfo=" + activeJson.toString());
        // The trailing newline keeps each JSON record on its own line.
        FileHelper.appendSDJSONFile(activeClientPath.toString(), activeJson.toString() + "\n");
    }

    public static void readResourceInfo(long resourceStartTime, long resourceEndTime, long duration) {
        // All book events share this path, so one book's log mixes record kinds told apart by
        // behaviorType: 1 resource, 2 page, 3 plugin, 4 email, 5 button.
        String resourcePath = new StringBuilder(bookPath).append("/").append(DurationStatistisUtil.bookId).append(".log").toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("behaviorType", 1);
        map.put("timestamp", resourceStartTime);
        map.put("updateTimestamp", resourceEndTime);
        map.put("duration", duration / 1000);
        JSONObject activeJson = new JSONObject(map);
        LogTag.i("QQQQ", "readResourceInfo=" + activeJson.toString());
        FileHelper.appendSDJSONFile(resourcePath, activeJson.toString() + "\n");
    }

    /**
     * Like the resource record, but behaviorType 2 and the page number are added; the duration is
     * again cut to whole units by dividing by 1000.
     */
    public static void readPageInfo(long pageStartTime, long pageEndTime, long pageDuration, int pageNum) {
        String pagePath = new StringBuilder(bookPath).append("/").append(DurationStatistisUtil.bookId).append(".log").toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("behaviorType", 2);
        map.put("timestamp", pageStartTime);
        map.put("updateTimestamp", pageEndTime);
        map.put("duration", pageDuration / 1000);
        map.put("pageNum", pageNum);
        JSONObject pageJson = new JSONObject(map);
        LogTag.i("QQQQ", "readPageInfo=" + pageJson.toString());
        FileHelper.appendSDJSONFile(pagePath, pageJson.toString() + "\n");
    }

    /**
     * A button record holds one timestamp and no duration or end time, since it marks a single
     * press on a page.
     */
    public static void readButtonInfo(int buttonType, long pageStartTime, int pageNum) {
        String buttonPath = new StringBuilder(bookPath).append("/").append(DurationStatistisUtil.bookId).append(".log").toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("behaviorType", 5);
        map.put("timestamp", pageStartTime);
        map.put("pageNum", pageNum);
        map.put("btnType", buttonType);
        JSONObject buttonJson = new JSONObject(map);
        LogTag.i("QQQQ", "readButtonInfo=" + buttonJson.toString());
        FileHelper.appendSDJSONFile(buttonPath, buttonJson.toString() + "\n");
    }

    /**
     * Entries of eBehavior are copied one by one into a nested object stored under "eBehavior".
     * When eBehavior is null the key is absent. If a put throws, the nested object is not
     * attached, but the record itself is still written.
     */
    public static void readPluginInfo(int eType, long startTime, HashMap<String, Object> eBehavior, int eID, int pageNum) {
        String pluginPath = new StringBuilder(bookPath).append("/").append(DurationStatistisUtil.bookId).append(".log").toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("behaviorType", 3);
        map.put("timestamp", startTime);
        map.put("pageNum", pageNum);
        map.put("eID", eID);
        map.put("eType", eType);
        JSONObject otherJson = new JSONObject(map);
        if (eBehavior != null) {
            JSONObject otherBehavior = new JSONObject();
            Iterator<Map.Entry<String, Object>> iter = eBehavior.entrySet().iterator();
            try {
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    otherBehavior.put(entry.getKey(), entry.getValue());
                }
                otherJson.put("eBehavior", otherBehavior);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        LogTag.i("QQQQ", "readPluginInfo=" + otherJson.toString());
        FileHelper.appendSDJSONFile(pluginPath, otherJson.toString() + "\n");
    }

    /**
     * This file sits in the user directory, where StatisticManager.readCrashData reads it.
     */
    public static void readCrashInfo(String errorInformation, long pageStartTime) {
        String otherPath = new StringBuilder(userPath).append("/").append("exception.log").toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("behaviorType", 6);
        map.put("timestamp", pageStartTime);
        map.put("reason", errorInformation);
        JSONObject crashJson = new JSONObject(map);
        LogTag.i("QQQQ", "readCrashInfo=" + crashJson.toString());
        FileHelper.appendSDJSONFile(otherPath, crashJson.toString() + "\n");
    }

    /**
     * Records behaviorType 4 with only the page and its time.
     */
    public static void readEmailInfo(int pageNum, long pageStartTime) {
        String emailPath = new StringBuilder(bookPath).append("/").append(DurationStatistisUtil.bookId).append(".log").toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("behaviorType", 4);
        map.put("timestamp", pageStartTime);
        map.put("pageNum", pageNum);
        JSONObject emailJson = new JSONObject(map);
        LogTag.i("QQQQ", "readEmailInfo=" + emailJson.toString());
        FileHelper.appendSDJSONFile(emailPath, emailJson.toString() + "\n");
    }
}
