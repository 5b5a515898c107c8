/*
 * Syncs book certificates, authorizations and textbook metadata from the cloud platform into local
 * SQLite tables on a worker thread. Mode "0" loads the learning-center identity from the
 * activation record, then runs the learning-center refresh, the per-user certificate fetch and the
 * authorized-books fetch, in that order. Mode "1" fetches batch certificates for a given center id
 * and login name. Each certificate path ends by fetching metadata for books that are not yet
 * stored locally. mLearnCenterId, mLearnCenterName and mGeneralkey are shared state:
 * getLeancenterInf sets them first, and the HTTP callbacks can overwrite mGeneralkey before
 * authorizations copy it.
 */
package com.galvovex.dps.base.empower;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.home.LoadImage;
import com.galvovex.dps.base.httpforcloud.IHttpConnectingListener;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.BookCertSQLiteData;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.bean.BaseClass;
import com.galvovex.dps.http.bean.BaseListClass;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新书籍异步任务类
 */
public class RefreshBooksTask extends AsyncTask<String,Void,Void>{
    private Context mContext;
    private Handler mHandler;
    /**
     * Private preferences file "data", which supplies the server IP, classroom id, user id and
     * user name read during the background run.
     */
    private SharedPreferences mSp;
    /**
     * 单例
     */
    private static RefreshBooksTask instance;
    /**
     * Secret key of the learning-center user. It starts as the key stored in the local user table,
     * and any later cloud response with status 1 replaces it; each authorization saved by
     * getCertsAndAuthorsFromCloud copies it.
     */
    private String mGeneralkey;

    private String mUserId;

    /**
     * Cloud id from the activation record, left unset when there is no record; it is sent in
     * requests and stored as the owner of authorized-book certificates.
     */
    private String mLearnCenterId;

    private String mLearnCenterName;
    /**
     * 刷新和获取书籍完毕后的事件
     */
    private IReflashCompleteListener mReflashCompleteListener;
    /**
     * Caller-supplied map from uuid to TextBook; only mode "1" reads and extends it, through
     * hasThisTextBook.
     */
    private Map<String,TextBook> mTextBookLibrary;
    /**
     * 进度条
     */
    private static ProgressDialog mDialog;
    /**
     * tag
     */
    private static final String TAG = "RefreshBooksTask";

    /**
     * Opaque to this class; it is handed back unchanged to the completion listener.
     */
    private int mBookStateType;

    /**
     * True from onPreExecute until onPostExecute finishes, so callers can check whether a sync is
     * in progress.
     */
    public boolean isRuning =false;

    private String mServerIP;

    /**
     * This form leaves the book library, user id and state type unset, so set() must supply them
     * before a mode "1" run.
     */
    public RefreshBooksTask(Context context,Handler handler){
        mContext = context;
        mHandler = handler;
        mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
    }
    public RefreshBooksTask(Context context,Handler handler,Map<String,TextBook> textBookLibrary,String userId,int bookStateType){
        mContext = context;
        mHandler = handler;
        mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        mTextBookLibrary = textBookLibrary;
        mUserId = userId;
        mBookStateType = bookStateType;
    }

    /**
     * Builds one shared, indeterminate progress dialog on first use that cannot be dismissed by
     * touching outside it; later calls return that same dialog and ignore the context passed.
     */
    public static ProgressDialog getDialog(Context context) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            mDialog.setMessage(context.getString(R.string.logining));
            mDialog.setIndeterminate(true);
            mDialog.setCanceledOnTouchOutside(false);
        }
        return mDialog;
    }

    /**
     * Returns the shared task, creating one only when none exists; onPostExecute clears it, so the
     * next call builds a fresh task, which matters because an AsyncTask instance can execute only
     * once.
     */
    public static RefreshBooksTask getInstance(Context context,Handler handler){
        if(instance == null){
            instance = new RefreshBooksTask(context,handler);
        }
        return instance;
    }

    public void set(Map<String,TextBook> textBookLibrary,String userId,int bookStateType){
        mTextBookLibrary = textBookLibrary;
        mUserId = userId;
        mBookStateType = bookStateType;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRuning = true;
    }
    @Override
    protected Void doInBackground(String... params) {
        // params[0] selects the mode; "1" also requires params[1] (center id) and params[2] (login
        // name), and any other value does no work but still reaches onPostExecute and the
        // listener.
        if (params[0].equals("0")) {
            // Must come first, because the certificate and authorization steps below read the
            // center id, center name and general key it loads.
            getLeancenterInf();
            ClientActiveSQLiteDatabase mClientActiveSQLiteDatabase = new ClientActiveSQLiteDatabase(mContext);
            mClientActiveSQLiteDatabase.getActiveInfo();
            mClientActiveSQLiteDatabase.close();
            // Missing preferences come back as empty strings, which are sent to the server
            // unchanged.
            String class_room_id = mSp.getString("landclass_server_id", "");
            mServerIP = mSp.getString("serverIP", "");
            String user_id = mSp.getString("user_id", "");
            String user_name = mSp.getString("user_name", "");
            reflashTextBook(mServerIP, class_room_id, mLearnCenterId, user_id);

            // getPersonCert runs before getCertsAndAuthorsFromCloud, so a status-1 response from
            // the second call replaces the key from the first before authorizations store it.
            getPersonCert(user_id, user_name, AndroidUtils.getDeviceId(mContext));
            getCertsAndAuthorsFromCloud();
        } else if (params[0].equals("1")) {
            getTheCert(params[1], params[2]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The listener is optional; without one the run simply ends.
        if (mReflashCompleteListener != null) {
            mReflashCompleteListener.onComplete(mUserId, mBookStateType);
        }
        isRuning=false;
        this.cancel(true);
        // Clearing the singleton lets getInstance create a new task for the next refresh.
        instance=null;
    }

    /**
     * Posts the user id, device id and login name; the callback receives the raw JSON and, on
     * status 1, replaces the stored user for that id and name. Each returned certificate is saved
     * and mirrored into an Authorize row that uses the certificate's user id as both user and
     * institutional user, its renew type as book type, a null key and empty main XML. The
     * collected uuids then go to checkBooksExist.
     */
    private void getPersonCert(final String userId, final String loginname, String udid) {
        HttpRequestAPI mHttpRequestAPI = new HttpRequestAPI();
        Map<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("userid", userId);
        paramsList.put("udid", udid);
        paramsList.put("loginname", loginname);
        BaseListClass<List<BookCert>> baseClass = mHttpRequestAPI.getPersonCertMessage(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, "userCenter/SingleVersion?itname=getPersonCert"), paramsList, new IHttpConnectingListener() {
            @Override
            public void returnData(JSONObject obj) {
                UserSQLiteDatabase mInstitutionalUserSQLiteDatabase=new UserSQLiteDatabase(mContext);
                User user = getInstitutionalUser(userId, loginname, obj);
                if (user !=null) {
                    mInstitutionalUserSQLiteDatabase.deleteInstitutionalUser(userId, loginname);
                    mInstitutionalUserSQLiteDatabase.insert(user);
                }
                mInstitutionalUserSQLiteDatabase.close();
            }
        });
        // No handler is passed here, unlike getTheCert, which hands mHandler to handleList.
        List<BookCert> certs = baseClass.handleList(null);
        if (certs != null) {
            BookCertSQLiteData mBookCertSQLiteData = new BookCertSQLiteData(mContext);
            AuthorizeSQLiteDatabase mAuthorSQLiteDatabase = new AuthorizeSQLiteDatabase(mContext);
            ArrayList<String> uuids = new ArrayList<String>();
            for (int i = 0; i < certs.size(); i++) {
                mBookCertSQLiteData.insertOrUpdate(certs.get(i));
                Authorize mAuthorize = new Authorize();
                mAuthorize.setBook_type(certs.get(i).getRenew_type());
                mAuthorize.setGeneralkey(null);
                mAuthorize.setInstitutionalUser_id(certs.get(i).getUser_id());
                mAuthorize.setIs_delete(0);
                mAuthorize.setMain_xml("");
                mAuthorize.setUser_id(certs.get(i).getUser_id());
                mAuthorize.setUuid(certs.get(i).getUuid());
                mAuthorSQLiteDatabase.insertOrUpdate(mAuthorize);
                uuids.add(certs.get(i).getUuid());
            }
            mBookCertSQLiteData.close();
            mAuthorSQLiteDatabase.close();
            checkBooksExist(uuids, userId);
        }
    }

    /**
     * Returns a user only when the JSON is non-null and "status" is 1, and sets mGeneralkey from
     * "secretKey" as a side effect. A missing "status" or "secretKey" throws, the exception is
     * caught, null is returned and mGeneralkey keeps its previous value.
     */
    public User getInstitutionalUser(String userID, String username, JSONObject obj) {
        try {
            if (obj != null && obj.getInt("status") == 1) {
                User user = new User();
                user.setUserID(userID);
                user.setName(username);
                // Type and sex are fixed at 1 for every user built from a cloud response.
                user.setType(1);
                mGeneralkey = obj.getString("secretKey");
                user.setGeneralKey(mGeneralkey);
                user.setSex(1);
                user.setTrueName(username);
                return user;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 刷新书籍
     *
     * @param ip
     * @param classroomId
     * @param learnCenterId
     * @param userId
     */
    private void reflashTextBook(String ip, String classroomId, String learnCenterId, String userId) {
        LearningCenterUtils learningCenterUtils = new LearningCenterUtils(mContext);

        learningCenterUtils.getEmaterialsFromLearningCenter(ip, classroomId, learnCenterId, userId);
    }

    /**
     * 获取调用教材sql和服务器交互
     */
    private void getTheCert(String user_id, String user_name) {
        // The two arguments are sent as the learning-center id and login name; type 0,
        // canActiveYear 0 and uuid "all" request every certificate of that type.
        HttpRequestAPI mHttpRequestAPI = new HttpRequestAPI();
        Map<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("learningCenterId", user_id);
        paramsList.put("learningCenterLoginname", user_name);
        paramsList.put("type", "0");
        paramsList.put("canActiveYear", "0");
        paramsList.put("uuid", "all");

        BaseListClass<List<BookCert>> baseClass = mHttpRequestAPI.getBookCertMessage(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, "userCenter/IT?itname=getBatchCertByType"), paramsList);

        List<BookCert> certs = baseClass.handleList(mHandler);
        {
            if (certs != null) {
                BookCertSQLiteData sqLiteData = new BookCertSQLiteData(mContext);
                int count = certs.size();
                for (int i = 0; i < count; i++) {
                    sqLiteData.insertOrUpdate(certs.get(i));
                    // Each saved certificate also triggers a metadata fetch when its book is
                    // missing from the in-memory library.
                    hasThisTextBook(certs.get(i).getUuid(), user_id);
                }
                sqLiteData.close();
            }
        }
    }

    /**
     * 判断是否存在这本教材
     */
    private void hasThisTextBook(String uuid, String userID) {


        // Only the caller's map is checked, not the textbook table, so a book stored in the
        // database but absent from the map is fetched again.
        if (!mTextBookLibrary.containsKey(uuid)) {
            HttpRequestAPI mHttpRequestAPI = new HttpRequestAPI();
            Map<String, String> vars = new HashMap<String, String>();
            vars.put("userId", userID);
            vars.put("uuid", uuid);
            BaseClass<TextBook> baseClass = mHttpRequestAPI.getTextBookMesssage(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, "userCenter/IT?itname=getDpubMsg"), vars);
            TextBook textBook = baseClass.handleE(mHandler);
            if (textBook != null) {
                TextBookSQLiteDatabase mBookNewSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
                // The map gains the book only when the database write reports success, which keeps
                // map and table in step.
                if (mBookNewSQLiteDatabase.insertOrUpdate(textBook)) {
                    mTextBookLibrary.put(uuid, baseClass.getE());
                }
                mBookNewSQLiteDatabase.close();
            }
        }
    }

    /**
     *刷新授权書籍
     */
    private void getCertsAndAuthorsFromCloud() {
        // Re-reads the same preferences as doInBackground so this method can run independently of
        // it.
        String class_room_id = mSp.getString("landclass_server_id", "");
        mServerIP = mSp.getString("serverIP", "");
        String user_id = mSp.getString("user_id", "");
        String user_name = mSp.getString("user_name", "");
        HttpRequestAPI mHttpRequestAPI = new HttpRequestAPI();
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("userId", user_id);
        vars.put("loginName", user_name);
        vars.put("type", "0");
        vars.put("udid", AndroidUtils.getDeviceId(mContext));
        // This callback stores the learning-center user (center id and name) rather than the
        // logged-in user that getPersonCert stores.
        BaseListClass<List<Authorize>> baseClass = mHttpRequestAPI.getAuthorizeMessage(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, "userCenter/IT?itname=getAuthorUserDpubs"), vars, user_id, new IHttpConnectingListener() {
            @Override
            public void returnData(JSONObject obj) {
                UserSQLiteDatabase mInstitutionalUserSQLiteDatabase=new UserSQLiteDatabase(mContext);
                User user = getInstitutionalUser(mLearnCenterId, mLearnCenterName, obj);
                if (user !=null) {
                    mInstitutionalUserSQLiteDatabase.deleteInstitutionalUser(mLearnCenterId, mLearnCenterName);
                    mInstitutionalUserSQLiteDatabase.insert(user);
                }
                mInstitutionalUserSQLiteDatabase.close();
            }
        });
        List<Authorize> authorizes = baseClass.handleList(null);

        if (authorizes != null) {
            BookCertSQLiteData mBookCertSQLiteData = new BookCertSQLiteData(mContext);
            AuthorizeSQLiteDatabase mAuthorSQLiteDatabase = new AuthorizeSQLiteDatabase(mContext);
            int count = authorizes.size();
            ArrayList<String> uuids = new ArrayList<String>();

            for (int i = 0; i < count; i++) {
                BookCert bookCert = new BookCert();
                // Main XML is built for the learning center with the device id; a null result is
                // stored as an empty string.
                String main_xml = Cloud.getMainXML(null, AndroidUtils.getDeviceId(mContext), authorizes.get(i).getUuid(), mLearnCenterId, 1);
                if (main_xml == null) {
                    main_xml = "";
                }
                // Book type 5 sets only renew type 5; type 3 also copies the date range, extension
                // and use time. Any other type leaves the renew type at its default.
                if (authorizes.get(i).getBook_type() == 5) {
                    bookCert.setRenew_type(5);
                } else if (authorizes.get(i).getBook_type() == 3) {
                    bookCert.setBegin_date(authorizes.get(i).getBegin_date());
                    bookCert.setCan_active_date(authorizes.get(i).getCan_active_date());
                    bookCert.setEnd_date(authorizes.get(i).getEnd_date());
                    bookCert.setEnd_date_extend(authorizes.get(i).getEnd_date_extend());
                    bookCert.setUse_time(authorizes.get(i).getUse_time());
                    bookCert.setRenew_type(3);
                }
                bookCert.setUuid(authorizes.get(i).getUuid());
                // The certificate belongs to the learning center, while the authorization below
                // records the logged-in user and the center as institutional user.
                bookCert.setUser_id(mLearnCenterId);
                bookCert.setMainxml(main_xml);
                // Each authorized book counts as one license with none used yet.
                bookCert.setSum_num(1);
                bookCert.setUse_num(0);
                mBookCertSQLiteData.insertOrUpdate(bookCert);
                authorizes.get(i).setUser_id(user_id);
                authorizes.get(i).setInstitutionalUser_id(mLearnCenterId);
                authorizes.get(i).setClass_room_id(class_room_id);
                // Takes whatever key the latest status-1 response or getLeancenterInf left in
                // mGeneralkey.
                authorizes.get(i).setGeneralkey(mGeneralkey);
                authorizes.get(i).setMain_xml(main_xml);
                mAuthorSQLiteDatabase.insertOrUpdate(authorizes.get(i));
                uuids.add(authorizes.get(i).getUuid());
            }
            // Runs while both tables are still open, unlike getPersonCert, which closes them
            // first.
            checkBooksExist(uuids, user_id);
            mAuthorSQLiteDatabase.close();
            mBookCertSQLiteData.close();
        }
    }

    /**
     * 检查这些书本是否在本地存在
     *
     * @param uuids
     */
    private void checkBooksExist(List<String> uuids, String _user_id) {
        // For each uuid not in the textbook table, fetches its metadata, downloads its cover and
        // inserts the book; uuids already stored are skipped. A null or empty list does nothing.
        // One parameter map is cleared and refilled for each request.
        String user_id = _user_id;
        if (uuids != null && uuids.size() != 0) {
            int length = uuids.size();

            TextBookSQLiteDatabase mBookNewSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
            HttpRequestAPI mHttpRequestAPI = new HttpRequestAPI();
            Map<String, String> vars = new HashMap<String, String>();
            for (int i = 0; i < length; i++) {
                if (!mBookNewSQLiteDatabase.isExists(uuids.get(i))) {

                    vars.clear();
                    vars.put("userId", user_id);
                    vars.put("uuid", uuids.get(i));
                    BaseClass<TextBook> baseClass = mHttpRequestAPI.getTextBookMesssage(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, "userCenter/IT?itname=getDpubMsg"), vars);
                    TextBook textBook = baseClass.handleE(null);
                    if (textBook != null) {
                        String url = textBook.getCoverUrl();
                        if (!(StringUtils.isEmpty(url))) {
                            // Covers go to a fixed directory on external storage, whatever the
                            // device's actual mount point.
                            String newTargetFile = "/mnt/sdcard/FounderClass/COVER"
                                    + File.separator;
                            try {
                                // loadImg takes the URL, target directory and book id and returns
                                // the local path that is stored as the cover.
                                newTargetFile = LoadImage.loadImg(textBook.getCoverUrl(), newTargetFile, textBook.getId());
                            } catch (Exception e) {
                                LogTag.i(TAG, "textbook_id=" + textBook.getId() + "获取教材封页图片出错。");
                                newTargetFile = "";
                                e.printStackTrace();
                            }
                            // If the download throws, the stored path is an empty string, not
                            // the bare cover directory.
                            textBook.setCoverLocal(newTargetFile);
                        } else {
                            // A book without a cover URL still gets an empty local cover path.
                            textBook.setCoverLocal("");
                        }
                        mBookNewSQLiteDatabase.insertBook(textBook);
                    }
                }
            }
            mBookNewSQLiteDatabase.close();
            // This empties the caller's list, so callers must not reuse it afterwards.
            uuids.clear();
            System.gc();
        }
    }

    /**
     * Reads the activation record for the center's cloud id and name, then takes the general key
     * from the local user stored under that id. With no activation record, all three fields keep
     * their previous values.
     */
    private void getLeancenterInf() {
        ClientActiveSQLiteDatabase mClientActiveSQLiteDatabase = new ClientActiveSQLiteDatabase(mContext);
        ActiveInfo activeInfo = mClientActiveSQLiteDatabase.getActiveInfo();
        mClientActiveSQLiteDatabase.close();
        if (activeInfo != null) {
            mLearnCenterId = activeInfo.getCloud_id();
            mLearnCenterName = activeInfo.getCloud_name();
            UserSQLiteDatabase udb = new UserSQLiteDatabase(mContext);
            User mUser = udb.query(mLearnCenterId);
            udb.close();
            if (mUser != null) {
                mGeneralkey = mUser.getGeneralKey();
            }
        }
    }

    /**
     * Called on the UI thread after either mode with the user id and state type.
     */
    public interface IReflashCompleteListener {
        public void onComplete(String user_id, int type);
    }

    /**
     * Must be set before execute() to get the completion callback.
     */
    public void setmReflashCompleteListener(IReflashCompleteListener mReflashCompleteListener) {
        this.mReflashCompleteListener = mReflashCompleteListener;
    }
}
