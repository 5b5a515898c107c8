/*
 * Collects the app's shared constants: storage folders built by concatenating onto one base path,
 * request paths for the cloud platform and the /api service, setting keys with default host:port
 * values, preference keys, user-type, day-of-week and media-type codes, and a few layout numbers.
 * Final fields holding constant expressions are copied into the classes that use them at compile
 * time, so changing a value here reaches other classes only when they are recompiled too.
 */
package com.galvovex.dps.utils;


public class Constant {
    public static final String APPID = "com.galvovex.Class";

    /**
     * These flags are compile-time constants; code that tests them may have the untaken branch
     * removed, so flipping one means rebuilding every class that reads it.
     */
    public static final boolean isCloudVersion = true;
    public static final boolean isOpenShareState = true;
    public static final boolean isOpenSyncState = true;
    public static final boolean DecodeExfc = true;
    public static final boolean DecodeRes = true;

    /**
     * Absolute root for the folders below, which are formed by string concatenation, e.g. DATAPATH
     * becomes "/mnt/sdcard/FounderClass/data" and SERVERPATH
     * "/mnt/sdcard/FounderClass/data/server.info". Some entries end with a slash and some do not,
     * so a caller appending a file name must check which form it has.
     */
    public static final String BASEPATH = "/mnt/sdcard/FounderClass";
    public static final String DATAPATH = BASEPATH + "/data";
    public static final String CACHEPATH = BASEPATH + "/Cache";
    public static final String SERVERPATH = DATAPATH + "/server.info";
    public static final String BOOKMARKPATH = BASEPATH + "/Bookmark";
    public static final String COURSE_PATH = BASEPATH + "/Course";
    public static final String STUDENT_CENTER_BASE_PATH = BASEPATH + "/StudentCenter/";
    public static final String DOWNLOADSPATH = BASEPATH + "/downloads";
    public static final String STUDENT_CHART = BASEPATH + "/Chart/chart.html";
    /**
     * Unlike its neighbours this path is not final, so any class may reassign it at runtime and
     * readers see the current value rather than a compiled-in copy.
     */
    public static String AUDIO_CONGIG_PATH = DATAPATH + "/audio/midi_config/gm.dls";
    public static final String CLICK_PLAY_RECORD_DIR = DATAPATH + "/record";
    public static final String AirPlay_ROOT = DATAPATH + "/airplay/";
    public static final String TMPMATERIAL = BASEPATH + "/Materials/";
    public static final String FILEPATH = "FILEDATA";
    public static final String TMP_DATA = DATAPATH + "/3DShotTmp/";
    public static final String EDUCATIONRECORDPATH = DATAPATH + "/educationrecord/";
    public static final String STATISTICPATH = BASEPATH + "/Statistic";
    public static final String COURSEITEM = "CourseItem";
    public static final String TEXTBOOK_DOWNLAOD_DPUBS = BASEPATH + "/download_dpub";
    public static final String TEXTBOOK_DPUBPATH = BASEPATH + "/dpub";
    public static final String TEXTBOOK_COVER = BASEPATH + "/COVER";
    /**
     * Begins and ends with a slash and is not derived from BASEPATH.
     */
    public static final String FounderPath = "/FounderClass/Update/";



    /**
     * Written out in full rather than built from BASEPATH, so these two follow a change to
     * BASEPATH only if edited by hand; USER_ICON_PATH is USER_DATA plus "Icon/".
     */
    public static final String USER_DATA =  "/mnt/sdcard/FounderClass/UserInfos/";
    public static final String USER_ICON_PATH = "/mnt/sdcard/FounderClass/UserInfos/Icon/";
    public static final String Default_Annotation_Name = "bak_annotation.png";
    public static final String RESOURCES = "Resources";
    /**
     * Starts with a slash so it can follow a folder name that has none; DPUBNAME likewise carries
     * its leading dot, so "book" + DPUBNAME gives "book.dpub".
     */
    public static final String BOOKCOVER = "/JournalSummary/CoverLow.jpg";
    public static final String EMATERIAL_COVER = "ematerial";
    public static final int DPUBNUM = 10;
    public static final String DPUBNAME = ".dpub";
    public static final String CLIENT_UPGRADE = "/api?method=clientUpgrade";

    public static final String CLOUDPLATFORMS_AUTHORESBYUSER = "userCenter/IT?itname=authoResByUser";
    public static final String CLOUDPLATFORMS_BINDUUID = "userCenter/SingleVersion?itname=bindUuid";
    public static final String CLOUDPLATFORMS_GETAUTHORUSERDPUBS = "userCenter/IT?itname=getAuthorUserDpubs";
    public static final String CLOUDPLATFORMS_GETBATCHCERTBYTYPE = "userCenter/IT?itname=getBatchCertByType";
    public static final String CLOUDPLATFORMS_GETDPUBMSG = "userCenter/IT?itname=getDpubMsg";
    public static final String CLOUDPLATFORMS_GETMAINXML = "userCenter/SingleVersion?itname=getMainXML";
    public static final String CLOUDPLATFORMS_GETPERSONCERT = "userCenter/SingleVersion?itname=getPersonCert";
    public static final String CLOUDPLATFORMS_LOGIN = "userCenter/SingleVersion?itname=login";

    /**
     * These request paths begin with a slash, unlike the cloud-platform paths above, and pick the
     * operation through the method query parameter.
     */
    public static final String GET_ALL_STUDENT_FROM_GRADE = "/api?method=getStudentsByTid";
    public static final String GET_COHORT_LIST = "/api?method=getCohortList";
    public static final String GET_DICIPLINELIST = "/api?method=getDiciplineList";
    public static final String GET_EMATERIAL_BYSERVERID = "/api?method=getEmaterialsByServerId";
    public static final String GET_SINGLE_COURSE = "/api?method=getSingleCourse";
    public static final String GET_TIMERTABLE = "/api?method=getTimeTable";
    public static final String IS_CLIENT_ACTIVED = "/api?method=isClientActive";
    public static final String REQUEST_CLIENT_ACTIVE = "/api?method=clientActive";
    public static final String REQUEST_DEVICE_ACTIVATE = "/api?method=deviceActive";
    public static final String REQUEST_DEVICE_LIST = "/api?method=deviceList";
    public static final String REQUEST_IS_DEVICE_ACTIVE = "/api?method=isDeviceActive";
    public static final String REQUEST_LOGIN_URL = "/api/?method=userAuth";
    public static final String REQUEST_SERVERS_LIST = "/api?method=serverList";
    public static final String REQUEST_UPLOAD_USERICON = "/api?method=userAvatarUpdate";

    /**
     * Fields whose values are lower-case names are key strings used to look settings up; the
     * DEFAULT_ fields and the *_DEFAULT_IP fields are host:port values. Formater.formatIPNoPort
     * keeps only the text before the first colon, so passing DEFAULT_CLOUD_STORAGE_IP yields just
     * its host part.
     */
    public static final String CLOUD_PLATFORM_IP_ADDRESS = "cloud_platform_ip_address";
    public static final String CLOUD_STORAGE_IP_ADDRESS = "cloud_storage_ip_address";
    public static final String DEFAULT_CLOUDPLATFORMS_PORT = "80";
    public static final String DEFAULT_CLOUDPLATFORMS_URL = "203.0.113.167:8000";
    public static final String DEFAULT_CLOUD_STORAGE_IP = "203.0.113.168:8084";
    /**
     * Same port as the one already embedded in DEFAULT_CLOUD_STORAGE_IP; the two are separate
     * strings, so editing one leaves the other unchanged.
     */
    public static final String DEFAULT_CLOUD_STORAGE_PORT = "8084";
    public static final String DEFAULT_LEARNING_CENTER_PORT = "80";

    public static final String CLASS_SERVER_ID = "landclass_server_id";
    public static final String CLASS_SERVER_NAME = "landclass_server_name";
    public static final String LIBRARY_SERVER_IS_OPEN = "library_server_is_open";
    public static final String LIBRARY_SERVER_NAME = "library_server_name";
    public static final String LIBRARY_SERVER_URL = "library_server_url";
    public static final String MESSAGE_SERVER_IS_OPEN = "message_server_is_open";
    public static final String MESSAGE_SERVER_NAME = "message_server_name";
    public static final String MESSAGE_SERVER_RECEIVE_DEFAULT_IP = "203.0.113.168:5556";
    public static final String MESSAGE_SERVER_RECEIVE_IP_ADDRESS_KEY = "message_server_receive_ip_address";
    public static final String MESSAGE_SERVER_SEND_DEFAULT_IP = "203.0.113.168:5555";
    public static final String MESSAGE_SERVER_SEND_IP_ADDRESS_KEY = "message_server_send_ip_address";
    public static final String MESSAGE_SERVER_URL = "message_server_url";
    public static final String SERVER_IP = "serverIP";

    public static final int HTTP_MSG_TOAST = 1010;

    /**
     * PREFS_NAME differs from SHAREDPREFERENCE_DATA below, which is the store name
     * DeleteDataManager passes to getSharedPreferences when it sets FIRST_LOAD_DATA.
     */
    public static final String LAST_USERNAME = "last_username";
    public static final String LAST_USERPASSWORD = "last_password";
    public static final String PREFS_NAME = "user_info";

    public final static String DEFAULT_DISCIPLINE = "0";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_TYPE = "user_type";
    public static final String USER_NAME = "user_name";
    public static final String USER_TRUE_NAME = "user_true_name";
    public static final String USER_ID = "user_id";
    public static final String USERID = "userid";
    public static final String USER_LONGIN_TIME = "user_login_time";
    public static final String COURSE_NAME = "course_name";
    public static final String CLASS_ID = "class_id";
    public static final String USER_ICON = "userIcon";
    public static final String DEVICEID = "deviceid";
    public static final String DEVICEIDNAME = "deviceid_name";

    /**
     * Lower-case values compared as strings; equals is case-sensitive, so "Teacher" would not
     * match TYPE_TEACHER.
     */
    public final static String TYPE_STUDENT = "student";
    public final static String TYPE_TEACHER = "teacher";
    public final static String TYPE_OTHER = "other";

    public final static String GET_NEW_MESSAGE ="/api?method=getNewMessage";
    /**
     * Day codes follow java.util.Calendar's DAY_OF_WEEK numbering, Sunday 1 through Saturday 7, so
     * they compare directly with Calendar.get(Calendar.DAY_OF_WEEK); they are declared out of
     * order.
     */
    public static final int SUNDAY = 1;
    public static final int MONDAY = 2;
    public static final int TUSDAY = 3;
    /**
     * Not final, so any class may change it at runtime; readers get the current value, starting
     * from 0.
     */
    public static  int LAYOUT_ID = 0;
    public static final int FRIDAY = 6;
    public static final int THURSDAY = 5;
    public static final int WEDNESDAY = 4;
    public static final int SATURDAY = 7;
    public static final int COURSE_ACTIVITY = 1;
    public static final int TEACHING_MATERIAL_ACTIVITY = 2;
    public static final String SHAREDPREFERENCE_DATA = "data";
    public static final String FIRST_LOAD_DATA = "first_load_data";
    public static final String COURSE_ID = "courseId";
    public static final String DEFAULT_DATABUS_NAME = "方正互动课堂";
    /**
     * DEFAULT_BOOK_GROUP is the name DeleteDataManager.switchCourse gives the group row with id 0
     * when it rebuilds the bookgroup table; it is placed inside single quotes in that SQL, so it
     * must contain no quote character.
     */
    public static final String DEFAULT_BOOK_GROUP = "数字教材";
    public static final String ALLCOURSE = "所有科目";
    public static final String HOMEWORK_NAME = "我的作业";
    public static final String TEST_NAME = "我的测验";
    public static final String NO_BIND = "没有找到该设备";

    /**
     * Media kind codes 0 to 4 are consecutive but QUIZZIP jumps to 11, so the set cannot be
     * treated as a dense range or an array index.
     */
    public static final int PICTURE = 0;
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;
    public static final int PPT = 3;
    public static final int TEXT = 4;
    public static final int QUIZZIP = 11;

    /**
     * Key strings rather than values; the side that stores an entry under one of these names and
     * the side that reads it must use the same constant.
     */
    public static final String EMATERIALIDS = "ematerial_ids";
    public static final String TEACHING_RESOURCE_TEXTBOOK_IDS = "teaching_resource_textbook_ids";
    public static final String OPEN_FLOW_ACTIVITY_JUMP_WHICH_ACTIVITY = "openflowActivityJumpWhichActivity";
    public static final String PAGE_INDEX_EXTRA = "pagerIndex";
    public static final String PAGE_SCROLL_Y = "scrollY";
    public static final String QUESTION_ATTEMPT = "question_attempt";
    public static final String QUIZ_ATTEMPT = "quiz_attempt";
    public static final String QUIZ_ID = "quiz_id";
    public static final String SELECT_BOOK_ID = "booksID";
    public static final String STUDENT_EXAMINATION = "examination";
    public static final String STUDENT_HOMEWORK = "homework";
    public static final String TEXTBOOK_ID = "bookID";
    public static final String TEXTBOOK_NAME = "book_name";

    /**
     * A negative spacing value; PERCENTAGE_OF_SCREEN is the fraction 0.6 written as a double
     * literal cast to float.
     */
    public static final int CONVER_FLOW_SPACING = -20;
    public static final float PERCENTAGE_OF_SCREEN = (float) 0.6;

}
