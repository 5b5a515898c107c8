/*
 * Connects a teacher device to a ZMQ message processor, turns teacher control commands into framed
 * JSON messages for a class, and handles what students and the LC send back. The constructor
 * builds a join request from the class, the teacher and the class's students in the local
 * database, and start() must run after it so the processor connects with that request and gets the
 * listener. Incoming type 2 messages either go out again as local broadcasts for the monitor,
 * score and LC screens, or make the client re-send a lock, mute or black-screen command to a
 * student who no longer matches it. The teacherlocked, teacherMuted and teacherBlackScreen flags
 * are set in doCommand and read by the sync methods, so every restriction command must pass
 * through doCommand for re-syncing to work.
 */
package com.galvovex.dps.core.broadcast.zmq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galvovex.cebx.internal.utils.JsonBinder;
import com.galvovex.dps.core.broadcast.AbsLocalReceiver;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.msg.Message;
import com.galvovex.dps.core.broadcast.msg.Msg;
import com.galvovex.dps.core.broadcast.msg.UserState;
import com.galvovex.dps.core.broadcast.msg.ZmqMsg;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.db.business.StudentSQLiteDatabase;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.monitor.Monitorctivity;
import com.galvovex.dps.view.controlpanel.monitor.SHashMap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ZMQTeacherClient extends ZMQClient {

    /**
     * Bundle and Intent key for raw screen bytes, used both when reading the teacher's frame in
     * doCommand and when passing a student's screen on to the monitor page.
     */
    public static final String SCREEN_DATA = "screen_data";
	private static final String TAG = "ZMQTeacherClient";
    /**
     * Static, so it is shared by all instances; true while screen broadcast frames go out as type
     * "04" pictures rather than "02" commands.
     */
    public static boolean broadcasting = false;
    /**
     * Maps student ID to its index in the database list from the constructor, until
     * TEACHER_MONITOR replaces it; callers only test it for membership, so students absent from it
     * have their state messages ignored.
     */
    private HashMap<String, Integer> mSutendtMap = new HashMap<String, Integer>();
    private JsonBinder mJsonBinder = null;
    /**
     * Join request handed to mProcesser.connect in start(); built once in the constructor, so
     * students added later are not in it.
     */
    private String mRequestString;
    /**
     * Dispatches on the ZMQ message type from the processor: 3 is only logged, 2 carries data, and
     * any other type is dropped.
     */
    private IZMQReceiveListener izmqReceiveListener = new IZMQReceiveListener() {

        @Override
        public void receiveMessage(int zmqType, byte[] message) {
            switch (zmqType) {
                case 3:
                    LogTag.i(TAG, "REQ:" + new String(message));
                    break;
                case 2: {
                    // The text after the last "contentData": key, minus the final character, is
                    // forwarded; for {"a":1,"contentData":{"x":2}} that gives {"x":2}, which
                    // assumes contentData is the last field of the outer object.
                    if (checkMessageFromLC(message)) {// Process message from LC.
                        String StrMessage = new String(message);
                        int start = StrMessage.lastIndexOf("contentData\":") + "contentData\":".length();
                        String subMessage = StrMessage.substring(start, StrMessage.length() - 1);

                        Intent it = new Intent("com.galvovex.dps.activity.absActivity.loacl_receiver");
                        it.putExtra("com.galvovex.dps.activity.absactivity.command_type", AbsLocalReceiver.COMMAND_PUBLISH_MESSAGE_FROM_LC);
                        it.putExtra("message_from_learning_center", subMessage);
                        mContext.sendBroadcast(it);
                    } else {// Process message from Student.
                        ZmqMsg msg = new ZmqMsg(message);
                        // Skips messages that fail to parse into a Msg or whose role is 0.
                        if (msg.getMsg() != null && msg.getMsg().getRole() != 0) {
                            Message messageZ = msg.getMsg().getMessage();
                            if (messageZ != null) {
                                switch (messageZ.getType()) {
                                    case Message.TYPE_STUDENT_STATE_CHANGE: {//Receive Student sync message.
                                        if (Monitorctivity.inMonitorState) {// Monitor page is showing, so forward the sync message to it.
                                            notifyMonitorChangeState(message, messageZ);
                                        } else {// Re-send the teacher's restrictions the student no longer follows.
                                            matchSyncInfoByChangeState(message, messageZ);
                                        }
                                    }
                                    break;
                                    case Message.TYPE_COMMIT_STUDENT_STATE: {
                                        if (Monitorctivity.inMonitorState) {// 监控页面显示时转发消息。
                                            // Handed to mHandler so notifyMonitor runs on the
                                            // looper thread the Handler was created on, not on the
                                            // processor's callback thread.
                                            android.os.Message msgt = new android.os.Message();
                                            msgt.what = 1;
                                            msgt.obj = messageZ;
                                            mHandler.sendMessage(msgt);
                                        } else {
                                            // 老师要发消息让学生状态同步。
                                            matchSyncInfo(messageZ);
                                        }
                                    }
                                    break;
                                    case Message.TYPE_COMMIT_STUDENT_SCREEN: {// 学生画面。
                                        // Screen types 1, 2 and 4 are forwarded and any other type
                                        // is dropped; both paths return from receiveMessage
                                        // instead of breaking, which is fine because nothing
                                        // follows the switch.
                                        switch (messageZ.getScreenType()) {
                                            case 1:
                                            case 2:
                                            case 4: {
                                                Intent it = new Intent("com.galvovex.dps.monitor.broadcast.student.screen");
                                                Bundle bundle = new Bundle();
                                                bundle.putByteArray(SCREEN_DATA, msg.getImageBuffer());
                                                bundle.putString("monitor.student_id", messageZ.getUserID());
                                                bundle.putLong("screen_time_created", messageZ.getTimeCreated());
                                                bundle.putInt("screen_type", messageZ.getScreenType());
                                                // 给监控页面广播。
                                                bundle.putString("user_true_name",
                                                        messageZ.getUserName());
                                                it.putExtras(bundle);
                                                // Limits the broadcast to receivers in this app's
                                                // own package.
                                                it.setPackage(mContext.getPackageName());
                                                mContext.sendBroadcast(it);
                                            }
                                            return;
                                            default:
                                                return;
                                        }
                                    }
                                    case Message.TYPE_COMMIT_SCORE: {
                                        // 成功评分
                                        Intent itscore = new Intent("com.galvovex.receive.student.score.action");
                                        itscore.putExtra("screenID", messageZ.getScreenID());
                                        itscore.putExtra("scoreValue", messageZ.getScore());
                                        itscore.putExtra("userName", messageZ.getScoreUserName());
                                        itscore.putExtra("userID", messageZ.getScoreUserID());
                                        // Scores from students always carry an empty comment.
                                        itscore.putExtra("comment", "");
                                        itscore.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(itscore);
                                    }
                                    break;
                                    case Message.TYPE_STUDENT_QUESTION:// 学生提问。
                                        showQuestion(messageZ);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that builds the
     * client; only what == 1 is handled.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {

                // 通知监控界面。
                notifyMonitor((Message) msg.obj);
            }
        }
    };

    public ZMQTeacherClient(Context context) {
        super(context);

        LogTag.i(TAG);
        // mUserID and mCohortID must already be set by the superclass constructor, because both
        // headers and the request string are built from them here.
        mSingleHeader = "teacherid=" + mUserID + ";classid=" + mCohortID;
        mMutiHeader = "teacherid=000000000000000000000000000000000000" + ";classid=" + mCohortID;
        mJsonBinder = JsonBinder.buildNonDefaultBinder();

        StudentSQLiteDatabase db = new StudentSQLiteDatabase(context);
        ArrayList<Student> mStudents = new ArrayList<Student>();
        // Fills mStudents in place with the students of this class.
        db.getStudentsByGradeID(mCohortID, mStudents);
        JSONArray jsonarray = new JSONArray();
        jsonarray.put(mCohortID);
        jsonarray.put(mUserID);
        int size = mStudents.size();
        for (int i = 0; i < size; i++) {
            Student student = mStudents.get(i);
            String studentID = student.getStudentId();
            jsonarray.put(studentID);
            mSutendtMap.put(studentID, i);
        }
        String strr = jsonarray.toString();
        // Example: class "c1", teacher "t1" and students "s1","s2" give
        // 0000000["c1","t1","s1","s2"], and mSutendtMap becomes {s1=0, s2=1}.
        mRequestString = "0000000" + strr;
        // Created last, after the request string, so start() has both ready.
        mProcesser = new MsgProcesser();
    }

    @Override
    public void send(Msg msg) {
    }

    @Override
    public void doCommand(BroadcastCommand cmd, Intent data) {
        // Cases that read extras need a non-null Intent; only TEACHER_CANCEL_FOR_SCREEN checks
        // data for null. Type "01" frames hold JSON only, and "02"/"04" frames add a length and an
        // optional binary payload (see formatMessage).
        switch (cmd) {
            // 老师黑屏。
            case TEACHER_BLACK_SCREEN: {
                // The flag is set before sending so that matchSyncInfo will re-send the black
                // screen to students who report they are not blacked out.
                teacherBlackScreen = true;
                String userIDb = data.getStringExtra("user_id");
                mProcesser.sendCommand(mCohortID,
                        formatMessage(getBlackScreenMessage(true), "01", userIDb, null));
            }
            break;
            // 老师取消黑屏。
            case TEACHER_CANCEL_BLACK_SCREEN: {
                teacherBlackScreen = false;
                mProcesser.sendCommand(mCohortID,
                        formatMessage(getBlackScreenMessage(false), "01", null, null));
            }
            break;
            case TEACHER_MUTE: {
                // 老师全体禁音。
                teacherMuted = true;
                String userIDm = data.getStringExtra("user_id");
                mProcesser.sendCommand(
                        mCohortID,
                        formatMessage(getSlienceMessage(true),
                                "01", userIDm, null));
            }
            break;
            // 老师取消全体禁音。
            case TEACHER_CANCEL_MUTE: {
                mProcesser.sendCommand(mCohortID,
                        formatMessage(getSlienceMessage(false), "01", null, null));
                teacherMuted = false;
            }
            break;
            case TEACHER_MONITOR: {
                // 监控学生。
                SHashMap map = (SHashMap) data.getSerializableExtra("com.galvovex.dps.view.controlpanel.monitor.hashmap");
                // Replaces the student map from the constructor with the monitor page's map, even
                // when that map is empty; the monitor request is sent only when it has entries.
                mSutendtMap = map.getHashMap();
                if (mSutendtMap.size() != 0) {
                    mProcesser.sendCommand(mCohortID,
                            formatMessage(getMonitorMsg(), "01", null, null));
                }
            }
            break;
            case TEACHER_REQUEST_PICTRUE: {
                // 请求学生截屏。
                final int screenType = data.getIntExtra("screen_type", 1);
                final String userID = data.getStringExtra("user_id");
                // Sends to the single student when a user_id is given, otherwise to the whole
                // class; screenType defaults to 1 if the extra is missing.
                final String s = userID == null ? mCohortID : userID;
                mProcesser.sendCommand(s,
                        formatMessage(requestStudentScreen(screenType), "01", userID, null));
            }
            break;
            case TEACHER_LOCK_SCREEN: {
                teacherlocked = true;
                String userIDl = data.getStringExtra("user_id");
                mProcesser.sendCommand(
                        mCohortID,
                        formatMessage(
                                getSyncMessage(true,
                                        ReaderPageView.PAGE_NUM_INDEX),
                                "01", userIDl, null));
            }
            break;
            case TEACHER_UNLOCK_SCREEN: {
                teacherlocked = false;
                mProcesser.sendCommand(
                        mCohortID,
                        formatMessage(
                                getSyncMessage(false,
                                        ReaderPageView.PAGE_NUM_INDEX),
                                "01", null, null));
            }
            break;
            case TEACHER_FOR_SCREEN: {
                String userID = data.getStringExtra("user_id");
                mProcesser.sendCommand(
                        mCohortID,
                        formatMessage(requestStudentScreen(2), "01", userID, null));
            }
            break;
            case TEACHER_CANCEL_FOR_SCREEN: {
                String userID = null;
                if (data != null) {
                    userID = data.getStringExtra("user_id");
                }
                mProcesser.sendCommand(
                        mCohortID,
                        formatMessage(requestStudentScreen(3), "01", userID, null));
            }
            break;
            case TEACHER_REQUEST_SCORE: {
                String studentName = data.getStringExtra("studentName");
                String screenID = data.getStringExtra("screenID");
                String screenPath = "/mnt/sdcard/FounderClass/data/screen/" + screenID + ".png";
                // Reads the saved screenshot for screenID; if it cannot be decoded nothing is sent
                // and teacherRequestScore stays unchanged.
                Bitmap bt = BitmapFactory.decodeFile(screenPath);
                if (bt != null) {
                    mProcesser.sendCommand(
                            mCohortID,
                            formatMessage(getScoreMessage(screenID, studentName), "02", null,
                                    Bitmap2Bytes(bt)));
                    teacherRequestScore = true;
                }
            }
            break;
            case TEACHER_CANCEL_SCORE: {
                mProcesser.sendCommand(mCohortID,
                        formatMessage(cancelScoreMessage(), "01", null, null));
                teacherRequestScore = false;
            }
            break;
            case TEACHER_SCREEN_BROADCAST: {
                // teacherScreenBroadcastOpend drives a small state machine. Opening: the first
                // frame finds broadcasting false and goes out as a "02" command with the image,
                // then broadcasting turns true and later frames go out as "04" pictures. Closing:
                // broadcasting is cleared first, so a "02" command with no payload is sent and
                // broadcasting stays false.
                if (!teacherScreenBroadcastOpend) {
                    broadcasting = false;
                }
                if (broadcasting) {
                    byte[] data1 = data.getByteArrayExtra(SCREEN_DATA);
                    mProcesser.sendPicture(mCohortID,
                            formatMessage(getBroadcastScreen(teacherScreenBroadcastOpend), "04", null,
                                    data1));

                } else {
                    if (teacherScreenBroadcastOpend) {
                        byte[] data1 = data.getByteArrayExtra(SCREEN_DATA);
                        mProcesser.sendCommand(
                                mCohortID,
                                formatMessage(getBroadcastScreen(teacherScreenBroadcastOpend), "02", null,
                                        data1));
                    } else {
                        mProcesser.sendCommand(
                                mCohortID,
                                formatMessage(getBroadcastScreen(teacherScreenBroadcastOpend), "02", null,
                                        null));
                    }
                }
                broadcasting = teacherScreenBroadcastOpend;
            }
            break;
            case TEACHER_CANCEL_ALL_STATE:
                mProcesser.sendCommand(mCohortID,
                        formatMessage(getCancelAllStateMessage(), "01", null, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        // mMessageSendIP must be "host:port"; "server:5555" gives host "server" and port 5555.
        // With no colon, substring throws, and a port that is not a number makes parseInt throw.
        String ip = mMessageSendIP.substring(0, mMessageSendIP.indexOf(':'));
        String port = mMessageSendIP.substring(mMessageSendIP.indexOf(':') + 1, mMessageSendIP.length());
        int iport = Integer.parseInt(port);
        mProcesser.connect("Teacher", ip, iport, mRequestString);
        // The listener is set after connect, so anything the processor delivers before this line
        // is not seen by izmqReceiveListener.
        mProcesser.setOnZMQReceiveListener(izmqReceiveListener);

        Log.i("vgjni", "start teacher client\n");
    }

    @Override
    public void stop() {
    }

    @Override
    public void destory() {
        // The processor is destroyed before the superclass is torn down.
        mProcesser.destroy();
        super.destory();
    }

    /**
     * This and the builders below each wrap one teacher Message in a Msg tagged with the TEACHER
     * role and this class ID, ready for formatMessage.
     */
    public Msg getScoreMessage(String screenID, String studentName) {
        Msg msg = new Msg();
        msg.setRole(Msg.ROLE.TEACHER);
        msg.setClassroomID(mCohortID);
        Message message = new Message();
        message.setType(Message.TYPE_REQUEST_SCORE);
        message.setScreenID(screenID);
        message.setUserName(studentName);
        msg.setMessage(message);
        return msg;
    }

    private Msg getCancelAllStateMessage() {
        Msg msg = new Msg();
        msg.setRole(Msg.ROLE.TEACHER);
        msg.setClassroomID(mCohortID);

        Message message = new Message();
        message.setType(Message.TYPE_CANCEL_ALL_STATE);
        msg.setMessage(message);
        return msg;
    }

    public Msg getBroadcastScreen(boolean open) {
        Msg msg = new Msg();
        msg.setRole(Msg.ROLE.TEACHER);
        msg.setClassroomID(mCohortID);

        Message message = new Message();
        message.setType(Message.TYPE_SCREEN_BROADCAST);
        message.setBroadcastScreen(open);
        msg.setMessage(message);
        return msg;
    }

    public Msg cancelScoreMessage() {
        Msg msg = new Msg();
        msg.setRole(Msg.ROLE.TEACHER);
        msg.setClassroomID(mCohortID);

        Message message = new Message();
        message.setType(Message.TYPE_CANCEL_SCORE);
        msg.setMessage(message);
        return msg;
    }

    // 学生状态和老师同步。
    private void matchSyncInfo(Message msg) {
        // Called when a student commits its full state. The textbook counts as in sync only if its
        // ID is non-empty, equals the stored "bookID", and the page equals
        // ReaderPageView.PAGE_NUM_INDEX. Example: stored "b1", student on "b1" page 5, teacher
        // page 7, gives out of sync, so the lock is sent again if the teacher has locked.
        UserState userState = msg.getUserState();
        // 同步教材；
        String textbookID = userState.getTextbookID();
        String currentTextBookID = mSharedPreferences.getString("bookID", "");
        boolean textBookState = true;
        if ("".equals(textbookID) || (!currentTextBookID.equals(textbookID))
                || userState.getPageNum() != ReaderPageView.PAGE_NUM_INDEX) {
            textBookState = false;
        }

        String studentID = msg.getUserID();
        if (teacherlocked && !textBookState) {
            Intent itL = new Intent();
            itL.putExtra("user_id", studentID);
            // Going through doCommand sends the command again with the same frame as the teacher's
            // original, and sets the flag again on the way.
            doCommand(BroadcastCommand.TEACHER_LOCK_SCREEN, itL);
        }
        // muteState
        boolean mute = userState.getMuteState();
        if (teacherMuted && !mute) {
            Intent itM = new Intent();
            itM.putExtra("user_id", studentID);
            doCommand(BroadcastCommand.TEACHER_MUTE, itM);
        }
        boolean blackScreen = userState.getBlackScreen();
        if (teacherBlackScreen && !blackScreen) {
            Intent itB = new Intent();
            itB.putExtra("user_id", studentID);
            doCommand(BroadcastCommand.TEACHER_BLACK_SCREEN, itB);
        }
    }

    // 学生状态发生改变时，根据msg。
    private void matchSyncInfoByChangeState(byte[] message, Message msg) {
        String studentID = msg.getUserID();
        UserState userState = msg.getUserState();
        // Only students in mSutendtMap are handled; unknown IDs are ignored.
        Integer studentPosition = mSutendtMap.get(msg.getUserID());
        if (studentPosition != null) {
            // The raw text is searched for field names in a fixed order and only the first match
            // is acted on, so a message naming both muteState and blackScreen re-syncs mute only.
            String stateMsg = new String(message);
            if (stateMsg.contains("muteState")) {
                boolean mute = userState.getMuteState();
                if (teacherMuted && !mute) {
                    Intent itM = new Intent();
                    itM.putExtra("user_id", studentID);
                    doCommand(BroadcastCommand.TEACHER_MUTE, itM);
                }
            } else if (stateMsg.contains("textbookID")) {
                String textbookID = userState.getTextbookID();
                String currentTextBookID = mSharedPreferences.getString("bookID", "");
                boolean textBookState = true;
                if (("".equals(textbookID) || !currentTextBookID.equals(textbookID))) {//loss condition:"userState.getPageNum() != ReaderPageView.PAGE_NUM_INDEX".
                    textBookState = false;
                }
                if (teacherlocked && !textBookState) {
                    Intent itL = new Intent();
                    itL.putExtra("user_id", studentID);
                    doCommand(BroadcastCommand.TEACHER_LOCK_SCREEN, itL);
                }
            } else if (stateMsg.contains("pageNum")) {
                // In this method the page is checked only for pageNum messages, separately from
                // the textbook ID.
                boolean pageSynced = userState.getPageNum() == ReaderPageView.PAGE_NUM_INDEX;
                if (teacherlocked && !pageSynced) {
                    Intent itL = new Intent();
                    itL.putExtra("user_id", studentID);
                    doCommand(BroadcastCommand.TEACHER_LOCK_SCREEN, itL);
                }
            } else if (stateMsg.contains("blackScreen")) {
                boolean blackScreen = userState.getBlackScreen();
                if (teacherBlackScreen && !blackScreen) {
                    Intent itB = new Intent();
                    itB.putExtra("user_id", studentID);
                    doCommand(BroadcastCommand.TEACHER_BLACK_SCREEN, itB);
                }
            }
        }
    }

    // 学生登录更新监控页面，显示学生状态。根据change state。
    private void notifyMonitorChangeState(byte[] message, Message msg) {
        String stateMsg = null;
        try {
            // Decoded as UTF-8 here, while the listener decodes with the platform default charset.
            stateMsg = new String(message, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UserState userState = msg.getUserState();
        Integer studentPosition = mSutendtMap.get(msg.getUserID());
        if (studentPosition != null) {
            Intent it = new Intent("com.galvovex.dps.monitor.broadcast.student.state");
            Bundle bundle = new Bundle();
            bundle.putString("monitor.student_id", msg.getUserID());
            // Keys are tested in this order and only the first match sets a flag; loginState wins
            // over all the others.
            if (stateMsg.contains("loginState")) {
                // 登陆
                bundle.putBoolean("state_logined", userState.getLoginState());
            } else if (stateMsg.toString().contains("syncState")) {
                // 锁屏
                bundle.putBoolean("state_lock", userState.getSyncState());
            } else if (stateMsg.toString().contains("muteState")) {
                // 静音
                bundle.putBoolean("state_mute", userState.getMuteState());
            } else if (stateMsg.toString().contains("courseID")) {
                // 同步教材
            } else if (stateMsg.toString().contains("textbookID")) {
                String textbookID = userState.getTextbookID();
                String currentTextBookID = mSharedPreferences.getString("bookID", "");
                boolean textBookState = true;
                if (("".equals(textbookID) || !currentTextBookID.equals(textbookID))) {//lose condition:"userState.getPageNum() != ReaderPageView.PAGE_NUM_INDEX"
                    textBookState = false;
                }
                // 同步教材
                bundle.putBoolean("state_textbook_sync", textBookState);
            } else if (stateMsg.toString().contains("pageNum")) {
                // 同步教材
                bundle.putBoolean("state_textbook_sync", userState.getPageNum() == ReaderPageView.PAGE_NUM_INDEX);
            } else if (stateMsg.toString().contains("blackScreen")) {
                // 黑屏
                bundle.putBoolean("state_blackscreen", userState.getBlackScreen());
            }

            it.putExtras(bundle);
            mContext.sendBroadcast(it);
        }
    }

    // 学生登录更新监控页面，显示学生状态。
    private void notifyMonitor(Message msg) {
        // Sends a full snapshot of the student's state, unlike notifyMonitorChangeState, which
        // sends one field at a time.
        Intent it = new Intent("com.galvovex.dps.monitor.broadcast.student.state");
        Bundle bundle = new Bundle();
        try {
            UserState userState = msg.getUserState();
            Integer studentPosition = mSutendtMap.get(msg.getUserID());
            if (studentPosition != null) {
                bundle.putString("monitor.student_id", msg.getUserID());
                // 锁屏
                bundle.putBoolean("state_lock", userState.getSyncState());
                // 静音
                bundle.putBoolean("state_mute", userState.getMuteState());
                // 登陆
                bundle.putBoolean("state_logined", userState.getLoginState());
                // 同步教材
                String textbookID = userState.getTextbookID();
                String currentTextBookID = mSharedPreferences.getString("bookID", "");
                // Textbook sync is true only when the ID is non-empty, matches the stored
                // "bookID", and the page matches PAGE_NUM_INDEX.
                bundle.putBoolean("state_textbook_sync", ("".equals(textbookID) || !currentTextBookID.equals(textbookID)) ?
                        false :
                        (userState.getPageNum() == ReaderPageView.PAGE_NUM_INDEX));
                // 黑屏
                bundle.putBoolean("state_blackscreen", userState.getBlackScreen());
                it.putExtras(bundle);
                mContext.sendBroadcast(it);
            }
        } catch (Exception e) {
            LogTag.error(TAG, "notifyMonitor 出错！");
            e.printStackTrace();
        }
    }

    /**
     * Builds the wire frame: "type=" and the type, then for "02"/"04" the UTF-8 byte length of the
     * JSON padded to at least five digits, then the JSON, then any payload bytes. Example: type
     * "02" with 123 bytes of JSON and an image gives type=0200123{...} followed by the image
     * bytes; type "01" gives type=01{...}.
     */
    private byte[] formatMessage(Msg msg, String type, String studentID, byte[] btByte) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("type=").append(type);

        String msgStr = mJsonBinder.toJson(msg);
        if ("02".equals(type) || "04".equals(type)) {

            try {
                // The length counts UTF-8 bytes, not characters, so the receiver can split the
                // JSON from the binary payload that follows.
                buffer.append(String.format("%05d", msgStr.getBytes("utf-8").length));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        buffer.append(msgStr);
        LogTag.i(TAG, "老师发出的消息：" + buffer.toString());
        byte[] headMsg = null;
        try {
            headMsg = buffer.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if ("02".equals(type) || "04".equals(type)) {
            if (btByte != null) {
                // The payload goes straight after the JSON with no separator; the length prefix is
                // what marks the boundary.
                byte[] bufferB = new byte[headMsg.length + btByte.length];
                System.arraycopy(headMsg, 0, bufferB, 0, headMsg.length);
                System.arraycopy(btByte, 0, bufferB, headMsg.length, btByte.length);
                headMsg = bufferB;
            } else {
                byte[] bufferB = new byte[headMsg.length];
                System.arraycopy(headMsg, 0, bufferB, 0, headMsg.length);
                headMsg = bufferB;
            }
        }
        return headMsg;
    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50 trades image quality for a smaller payload; any alpha channel is
        // lost.
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return baos.toByteArray();
    }
}
