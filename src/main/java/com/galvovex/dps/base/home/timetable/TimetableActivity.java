/*
 * Shows one week of lessons as a grid of twelve periods by seven weekdays for a chosen grade,
 * class and subject, and opens a course when a published lesson is tapped. onCreate reads the user
 * and server from preferences and loads subjects and the user's classes from the local database
 * into lists that back three spinners. It then runs TimetableTask, which asks the server for the
 * selected date's timetable and falls back to the database when that yields null. The result is
 * filed into two static maps keyed by grade, class, weekday and period, one with the subject
 * appended, and the static ItemAdapter reads them while drawing each row. Redraws and course
 * opening go through the static mHandler so they run on the main thread, and picking a date starts
 * a request only when the week changes.
 */
package com.galvovex.dps.base.home.timetable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.base.home.timetable.calendar.DateWidget;
import com.galvovex.dps.base.home.timetable.course.CourseActivity;
import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.business.CourseSQLiteData;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.business.TimetableSQLiteData;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.db.entity.Course;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.db.entity.TimetableItem;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.LogTag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DateWidget.onDateChange so the calendar popup reports a picked day through
 * dateChange.
 */
public class TimetableActivity extends AbsActivity implements DateWidget.onDateChange
{
    private final static String TAG = "TimetableActivity";

    /**
     * Message codes handled by mHandler: redraw the grid, rebind the spinners, start CourseTask,
     * and show one of two publish-state dialogs.
     */
    private final static int UPDATE_TIMETABLE = 0;

    private final static int UPDATE_DISCIPLINE = 1;

    private final static int OPEN_COURSE = 2;

    private final static int UNPUBLISH_REMIND = 3;

    private final static int OTHER_PUBLISH_REMIND = 4;

    private ArrayAdapter mAdapterDiscipline;

    private ArrayAdapter mAdapterGrade;

    private ArrayAdapter mAdapterClass;

    /**
     * Selected day in milliseconds since the epoch. It starts at the current time and changes only
     * in dateChange. Both the server request and the database lookup use it.
     */
    private long mTimeSelected;

    private HttpRequestAPI mHttpRequest = null;

    private Calendar mCurrentCalendar = null;

    private Context mContext;

    private TextView mDaySelectedTextView;

    private TextView mWeekDaySelectedTextView;

    private ImageView mHouseImageView;

    private ImageView mRefreshButton;

    private ImageView mDateButton;

    private Button mReturnButton;

    private DateWidget mDateWidget;

    /**
     * Base address read from preferences. Requests append "/api?method=..." to it, and
     * HttpUtils.checkNetwork is given it before each request.
     */
    private String mServerIP;

    /**
     * The user's cohorts with "班" appended to each class name, so class names here match the
     * spinner text and the map keys built in restoreTimetableMap.
     */
    private List<Cohort> mCohortList;

    /** 已请求过的周（年#周） **/
    private static ArrayList<String> mWeekRequested;

    /**
     * Set by setDateAndWeekText and read right after in dateChange: true when the newly selected
     * day needs a fresh request because its week differs from the one last loaded.
     */
    private static boolean isWeekRequested;

    /**
     * Backing lists for the three spinners. Each ArrayAdapter wraps the list itself, so the lists
     * are changed in place and the adapters notified rather than replaced.
     */
    private static ArrayList<String> mDisciplinese;

    private static ArrayList<String> mGrade;

    private static ArrayList<String> mClass;

    /**
     * Current spinner choices. They are static because the static ItemAdapter reads them to build
     * lookup keys, so they outlive one activity instance and initData does not reset them.
     */
    private static String mDisciplineSelected;

    private static String mGradeSelected;

    private static String mClassSelected;

    /**
     * Created on the main thread in initHandler; adapter click listeners and TimetableTask post to
     * it.
     */
    static Handler mHandler;

    /**
     * Lesson lookup by "grade#class#weekday#period", e.g. "7#3班#2#4" for period 4 on weekday 2. A
     * later item with the same key overwrites an earlier one.
     */
    private static HashMap<String, TimetableItem> mTimetableMap;

    /**
     * Same keys with "#" and the subject name appended, read when a single subject is selected.
     */
    private static HashMap<String, TimetableItem> mTimetableMapWithDiscipline;

    private static String mUserId;

    private static int mUserType = 1;// 0为教师

    private ItemAdapter mTimetableAdapter;

    /**
     * Week number whose data was last requested, compared in setDateAndWeekText to decide whether
     * a new request is needed.
     */
    private int mcurrentWeekOfYear;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable);
        mContext = this;
        // initData must come before initViews, because setDateAndWeekText inside initViews reads
        // mWeekRequested and initSpinner wraps the lists created in initData.
        initData();
        initViews();

        // The handler must exist before initViewData, because initDiciplineData posts
        // UPDATE_DISCIPLINE through mHandler. The task starts after initViewData, because its
        // result files the lessons under the classes that initClassAndGradeData lists.
        initHandler();
        initViewData();
        TimetableTask timetableTask = new TimetableTask();
        timetableTask.execute();
    }

    private void initData()
    {
        mCurrentCalendar = Calendar.getInstance();
        mCurrentCalendar.setTime(new Date());
        mcurrentWeekOfYear = mCurrentCalendar.get(Calendar.WEEK_OF_YEAR);// 获得当前的周的序数
        // Starts at now, so the first request loads the current day's timetable.
        mTimeSelected = System.currentTimeMillis();
        mHttpRequest = new HttpRequestAPI();
        // Missing preferences give an empty server address, an empty user id and user type 1.
        SharedPreferences mSharedPreference = getSharedPreferences("data", MODE_PRIVATE);
        mServerIP = mSharedPreference.getString("serverIP", "");
        mUserId = mSharedPreference.getString("user_id", "");
        mUserType = mSharedPreference.getInt("user_type", 1);
        mCohortList = new ArrayList<Cohort>();
        // These static collections are replaced on every onCreate, so data from an earlier
        // instance is dropped.
        mWeekRequested = new ArrayList<String>();
        mDisciplinese = new ArrayList<String>();
        mGrade = new ArrayList<String>();
        mClass = new ArrayList<String>();
        mTimetableMap = new HashMap<String, TimetableItem>();
        mTimetableMapWithDiscipline = new HashMap<String, TimetableItem>();
    }

    private void initViewData()
    {
        initDiciplineData();
        initClassAndGradeData();
    }

    /**
     * Rebuilds mCohortList from the database cohorts of mUserId, collects the distinct grades in
     * first-seen order, selects the first grade and fills the class list for it. Example: cohorts
     * (grade 7, class 1), (8, 2), (7, 3) give grades [7, 8], grade 7 selected and classes [1班,
     * 3班]. With no cohorts the grade selection keeps its previous value.
     */
    private void initClassAndGradeData()
    {
        mCohortList.clear();
        CohortSQLiteData cohortSQLiteData = new CohortSQLiteData(this);
        List<Cohort> cohortList = cohortSQLiteData.getAllCohortByUserId(mUserId);
        int i;
        if (cohortList != null)
        {
            for (i = 0; i < cohortList.size(); i++)
            {
                // The "班" suffix is added once here; updateClassData and the map keys use this
                // suffixed name.
                mCohortList.add(new Cohort(cohortList.get(i).getId(), cohortList.get(i).getClassName() + "班", cohortList
                        .get(i).getGrade()));
            }
        }
        if (mCohortList != null)
        {
            for (i = 0; i < mCohortList.size(); i++)
            {
                if (!mGrade.contains(mCohortList.get(i).getGrade()))
                {
                    mGrade.add(mCohortList.get(i).getGrade());
                }
            }
            if (mGrade != null && mGrade.size() > 0)
            {
                mGradeSelected = mGrade.get(0);
            }
            updateClassData();
        }
    }


    /**
     * Refills mClass with the classes of mGradeSelected in cohort order and selects the first.
     * Setting mClassSelected here matters because the grade listener's setSelection(0) gives no
     * selection callback when the class spinner already sits at position 0. If the grade has no
     * classes, mClassSelected keeps its previous value.
     */
    private void updateClassData()
    {
        if (mClass != null)
        {
            mClass.clear();
            for (int i = 0; i < mCohortList.size(); i++)
            {
                Cohort cohort = mCohortList.get(i);
                if (mGradeSelected != null && mGradeSelected.equals(cohort.getGrade()))
                {
                    mClass.add(cohort.getClassName());
                }
            }
            if (mClass != null && mClass.size() > 0)
            {
                mClassSelected = mClass.get(0);
            }
        }
    }

    private void initViews()
    {
        mTimetableAdapter = new ItemAdapter(this);
        ListView lvTimetable = (ListView) findViewById(R.id.lvTimetable);
        // A cache color hint of 0 keeps the list background transparent while scrolling.
        lvTimetable.setCacheColorHint(0);
        lvTimetable.setAlwaysDrawnWithCacheEnabled(true);
        lvTimetable.setDividerHeight(0);
        lvTimetable.setAdapter(mTimetableAdapter);

        mHouseImageView = (ImageView) findViewById(R.id.tag);
        mDaySelectedTextView = (TextView) findViewById(R.id.tvDate);
        initButton();
        initSpinner();
        // Shows the starting date and highlights its weekday header; it also records the current
        // week in mWeekRequested.
        setDateAndWeekText();
        // 教师才显示发布状态
        if ("teacher".equals(DPSApplication.mUserType))
        {
            // This check uses the application's string user type, not the integer mUserType read
            // from preferences.
            findViewById(R.id.state02).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.state02).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One click listener serves the back, date and refresh buttons, dispatching on the view id.
     */
    private void initButton()
    {
        mDateButton = (ImageView) findViewById(R.id.ibChooseDate);
        mReturnButton = (Button) findViewById(R.id.ibRetrun);
        mRefreshButton = (ImageView) findViewById(R.id.ibRefresh);

        android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.ibRetrun:
                        finish();
                        break;

                    case R.id.ibChooseDate:
                        popCalendar();
                        break;

                    case R.id.ibRefresh:
                    {
                        // A new task is built each time because an AsyncTask instance can run only
                        // once. Refresh reloads the current mTimeSelected whatever the week.
                        TimetableTask timetableTask = new TimetableTask();
                        timetableTask.execute();
                    }
                    break;

                    default:
                        break;
                }

            }

            // Reuses one DateWidget across openings but builds a new PopupWindow each time. A
            // background drawable, here fully transparent, is set so the window can be dismissed
            // by touching outside it.
            private void popCalendar()
            {
                if (mDateWidget == null)
                {
                    mDateWidget = new DateWidget(TimetableActivity.this);
                    mDateWidget.setDateChangeListener(TimetableActivity.this);
                }
                PopupWindow canlendarWindow = new PopupWindow(mDateWidget.generateContentView(),
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                canlendarWindow.setFocusable(true);
                canlendarWindow.setOutsideTouchable(true);
                ColorDrawable cd = new ColorDrawable(0x0);
                canlendarWindow.setBackgroundDrawable(cd);
                canlendarWindow.showAsDropDown(mDateButton);

            }
        };
        mDateButton.setOnClickListener(onClickListener);
        mReturnButton.setOnClickListener(onClickListener);
        mRefreshButton.setOnClickListener(onClickListener);
    }

    /**
     * Binds a new ArrayAdapter over each backing list and attaches the selection listeners. It
     * runs twice at start: once from initViews while the lists are still empty, and again on
     * UPDATE_DISCIPLINE after initViewData has filled them.
     */
    private void initSpinner()
    {
        Spinner spinnerDiscipline = (Spinner) findViewById(R.id.discipline_spinner);
        Spinner spinnerGrade = (Spinner) findViewById(R.id.grade_spinner);
        Spinner spinnerClass = (Spinner) findViewById(R.id.class_spinner);

        mAdapterDiscipline = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mDisciplinese);
        mAdapterGrade = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mGrade);
        mAdapterClass = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mClass);

        mAdapterDiscipline.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAdapterGrade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAdapterClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerDiscipline.setAdapter(mAdapterDiscipline);
        spinnerGrade.setAdapter(mAdapterGrade);
        spinnerClass.setAdapter(mAdapterClass);

        initSpinnerClick(spinnerDiscipline, spinnerGrade, spinnerClass);
    }

    private void initSpinnerClick(Spinner spinnerDiscipline, Spinner spinnerGrade, Spinner spinnerClass)
    {

        AdapterView.OnItemSelectedListener SpinnerDisciplineSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id)
            {
                // Changing the subject only switches which map renderItemText reads, so a redraw
                // is enough and no reload happens.
                mDisciplineSelected = mDisciplinese.get(position);
                mTimetableAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView parent)
            {}
        };
        AdapterView.OnItemSelectedListener SpinnerGradeSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id)
            {
                // Choosing a grade rebuilds the class list for it, moves the class spinner to its
                // first entry and redraws the grid from the maps already loaded.
                mGradeSelected = mGrade.get(position);
                mClass.clear();
                updateClassData();
                mAdapterClass.notifyDataSetChanged();
                ((Spinner) findViewById(R.id.class_spinner)).setSelection(0);
                mTimetableAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView parent)
            {}
        };


        AdapterView.OnItemSelectedListener SpinnerClassSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id)
            {
                // A class change only alters the lookup key, so the grid is redrawn without a new
                // request.
                mClassSelected = mClass.get(position);
                mTimetableAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView parent)
            {}
        };

        spinnerDiscipline.setOnItemSelectedListener(SpinnerDisciplineSelectedListener);
        spinnerGrade.setOnItemSelectedListener(SpinnerGradeSelectedListener);
        spinnerClass.setOnItemSelectedListener(SpinnerClassSelectedListener);

        spinnerDiscipline.setVisibility(View.VISIBLE);
        spinnerGrade.setVisibility(View.VISIBLE);
        spinnerClass.setVisibility(View.VISIBLE);
    }

    /**
     * Fills mDisciplinese from the database and, only if a subject exists, puts "所有科目" at the
     * front and selects it. That label is the value renderItemText compares against to read the
     * unfiltered map. With no subjects mDisciplineSelected keeps its previous value, and while it
     * is null renderItemText fills no cell.
     */
    public void getDiciplineList()
    {
        DisciplineSQLiteData displineData = new DisciplineSQLiteData(getApplicationContext());
        ArrayList<Discipline> disciplineseList = displineData.getDisciplineList();
        displineData.close();

        if (disciplineseList != null && disciplineseList.size() > 0)
        {
            for (int i = 0; i < disciplineseList.size(); i++)
            {
                Discipline discipline = disciplineseList.get(i);
                mDisciplinese.add(discipline.getName());
            }
            mDisciplinese.add(0, "所有科目");
            mDisciplineSelected = mDisciplinese.get(0);
        }
    }

    /**
     * 
     * 请求某一天（周）的课表数据
     * 
     * @return 课表数据；网络不可用时为null
     */
    public List<TimetableItem> requestTimetableData()
    {
        // The request takes the date in whole seconds: 1500000000123 ms becomes "1500000000".
        String timeSelected = mTimeSelected / 1000 + "";
        List<TimetableItem> timetableList = null;
        // Without a reachable server the method returns null, which TimetableTask reads as a
        // network failure and answers with the database copy.
        if (HttpUtils.checkNetwork(mServerIP))
        {
            // 从服务器获取课表
            Map<String, String> paramsList = new HashMap<String, String>();
            paramsList.put("user_id", mUserId);
            paramsList.put("search_date", timeSelected);
            // The millisecond value is passed to the API helper as well as the seconds parameter.
            timetableList = mHttpRequest.getTimetableMessage(mContext, mTimeSelected, mServerIP
                    + "/api?method=getTimeTable", paramsList);
        }
        return timetableList;
    }

    /**
     * 
     * 从数据库获取课表数据
     * 
     */
    public void getTimetablesFromDB()
    {
        if (mTimetableMap != null)
        {
            mTimetableMap.clear();
            mTimetableMapWithDiscipline.clear();
        }
        TimetableSQLiteData timetableData = new TimetableSQLiteData(this);

        // Reloads the maps from the local database for mTimeSelected without contacting the
        // server. restoreTimetableMap clears both maps too, so an empty or null result leaves the
        // grid blank.
        List<TimetableItem> timetableList = timetableData.getTimetablesFromDB(mTimeSelected);
        restoreTimetableMap(timetableList);
    }

    /**
     * 
     * 重新保存课表数据到mTimetableMap
     * 
     * @param timetableList
     */
    private void restoreTimetableMap(List<TimetableItem> timetableList)
    {
        // Both maps are emptied first so lessons from the previously loaded week do not linger; a
        // null list leaves them empty.
        mTimetableMap.clear();
        mTimetableMapWithDiscipline.clear();
        LogTag.i(TAG, "/***add  mTimetableMap****/");
        if (timetableList != null)
        {
            for (int i = 0; i < timetableList.size(); i++)
            {
                TimetableItem timetableItem = timetableList.get(i);
                // A lesson whose cohort id matches none of the user's cohorts is skipped, since
                // its key needs the grade and class name.
                Cohort aCohort = getCohortById(timetableItem.getCohortid());
                if (aCohort != null)
                {
                    // Example: grade 7, class "3班", weekday 2, period 4 gives "7#3班#2#4"; with
                    // subject X the second key is "7#3班#2#4#X".
                    String classPostion = aCohort.getGrade() + "#" + aCohort.getClassName() + "#"
                            + timetableItem.getWeekday() + "#" + timetableItem.getClassnode();
                    String classPostionWithDiscipline = classPostion + "#" + timetableItem.getDisciplinename();
                    printTimetableLog(classPostion, timetableItem);
                    mTimetableMap.put(classPostion, timetableItem);
                    mTimetableMapWithDiscipline.put(classPostionWithDiscipline, timetableItem);
                }
            }
            LogTag.i(TAG, "mTimetableMap.size()=" + mTimetableMap.size());
        }
    }

    /**
     * Linear search of mCohortList by id, returning null when none matches. It calls equals on
     * each cohort's id, so cohort ids must be non-null.
     */
    private Cohort getCohortById(String aCohortid)
    {
        Cohort tCohort = null;
        for (int i = 0; i < mCohortList.size(); i++)
        {
            tCohort = mCohortList.get(i);
            if (tCohort.getId().equals(aCohortid))
            {
                return tCohort;
            }
        }
        return null;
    }


    /**
     * 
     * 线程间传递用handler
     * 
     */
    private void initHandler()
    {
        // Created in onCreate, so the handler is bound to the main thread's looper and every case
        // below runs on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case UPDATE_TIMETABLE:
                    {
                        LogTag.i("timetable", "update timetable");
                        mTimetableAdapter.notifyDataSetChanged();

                    }
                        break;
                    case UPDATE_DISCIPLINE:
                        // Rebinds the spinners once initViewData has filled their lists.
                        initSpinner();
                        break;

                    case OPEN_COURSE:
                    {
                        // Limit -1 keeps trailing empty fields, so "12##@@5##@@" still yields
                        // three parts (course id, ematerial ids, course name) and CourseTask can
                        // read params[2].
                        String[] params = msg.obj.toString().split("##@@", -1);
                        CourseTask courseTask = new CourseTask();
                        courseTask.execute(params);
                    }

                        break;
                    case UNPUBLISH_REMIND:
                        showPublishDialog(R.string.course_unpublished);
                        break;

                    case OTHER_PUBLISH_REMIND:
                        showPublishDialog(R.string.course_other_published);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows a one-button dialog for a string resource id, used for the two lesson states that
     * cannot be opened.
     */
    public void showPublishDialog(int message)
    {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog publishDialog = dialogBuilder.create();
        publishDialog.show();
    }

    /**
     * 
     * 课表请求异步线程
     * 
     */
    class TimetableTask extends AsyncTask<String, Void, Message>
    {

        /**
         * Each task instance runs once, so the progress dialog is created on every run.
         */
        private ProgressDialog dialog = null;

        /**
         * Result codes carried in the returned Message's what; obj holds the timetable list in
         * both cases.
         */
        private static final int MSG_CORRECT = 0;

        private static final int MSG_INTERNET_EXCEPTION = 1;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (dialog == null)
            {
                dialog = new ProgressDialog(TimetableActivity.this);
                dialog.setMessage(getString(R.string.is_flashing));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        @Override
        protected Message doInBackground(String... params)
        {
            Message msg = new Message();

            // Runs off the main thread: the server is tried first and, when it yields null, the
            // same day is read from the local database so the grid still shows stored lessons.
            List<TimetableItem> timetableList = requestTimetableData();

            if (timetableList == null)
            {
                msg.what = MSG_INTERNET_EXCEPTION;
                timetableList = new TimetableSQLiteData(TimetableActivity.this).getTimetablesFromDB(mTimeSelected);// 网络异常，本地缓存
            }
            else
            {
                msg.what = MSG_CORRECT;// 直接向前台传递MSG_CORRECT，代表成功获取到课表数据
            }
            msg.obj = timetableList;
            return msg;
        }

        @Override
        protected void onPostExecute(Message result)
        {
            super.onPostExecute(result);
            switch (result.what)
            {
                case MSG_INTERNET_EXCEPTION:

                    showToast("网络异常！");
                    break;
                case MSG_CORRECT:
                    break;
            }
            // On the main thread the maps are rebuilt from whichever list was obtained before
            // UPDATE_TIMETABLE is posted, so the redraw sees the new data.
            restoreTimetableMap((List<TimetableItem>) result.obj);
            dialog.dismiss();
            mHandler.sendEmptyMessage(UPDATE_TIMETABLE);// 更新界面
        }
    }

    /**
     * 
     * 将当前日期、星期设置在表头
     * 
     */
    private void setDateAndWeekText()
    {
        try
        {

            // The selected time is formatted for the header and then parsed back, giving the day's
            // midnight for the weekday and week calculations. A ParseException only skips the week
            // bookkeeping; the date text is already set.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

            String day = format.format(mTimeSelected);
            mDaySelectedTextView.setText(day);

            Calendar cal = Calendar.getInstance();
            Date date = format.parse(day);
            cal.setTime(date);
            // 判断要显示的日期是否是要访问服务器,以显示星期或免于重复访问
            int weekDay = cal.get(Calendar.DAY_OF_WEEK);// 获取指定日期转换成星期

            setWeekColor(weekDay);
            int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);

            // DAY_OF_WEEK 1 is Sunday; decrementing files it with the preceding Monday-to-Saturday
            // days, matching the grid's Monday-first columns.
            if (weekDay == 1)
            {
                weekOfYear--;// 周日属于上周处理
            }
            StringBuilder yearAndWeek = new StringBuilder();
            yearAndWeek.append(cal.get(Calendar.YEAR));
            yearAndWeek.append("#");
            yearAndWeek.append(weekOfYear);
            // Decides whether dateChange must request data. Example: week 20 loaded; a day in week
            // 21 adds "year#21" and requests; going back to a week-20 day finds its key but 20
            // differs from 21, so it requests again because the maps hold only one week; another
            // week-20 day then needs no request.
            if (!mWeekRequested.contains(yearAndWeek.toString()))
            {
                mcurrentWeekOfYear = weekOfYear;
                mWeekRequested.add(yearAndWeek.toString());
                isWeekRequested = true;
            }
            else
            {
                if (mcurrentWeekOfYear != weekOfYear)
                {
                    isWeekRequested = true;
                    mcurrentWeekOfYear = weekOfYear;
                }
                else
                {
                    isWeekRequested = false;
                }

            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Resets the previously highlighted weekday header to black, then finds the header for weekDay
     * (tv1 Monday through tv7 Sunday) and colors it blue. On the first call there is no previous
     * header to reset.
     */
    private void setWeekColor(int weekDay)
    {
        if (mWeekDaySelectedTextView != null)
        {
            mWeekDaySelectedTextView.setTextColor(Color.BLACK);
        }
        switch (weekDay)
        {
            case Calendar.SUNDAY:
                mWeekDaySelectedTextView = (TextView) findViewById(R.id.tv7);
                break;
            case Calendar.MONDAY:
                mWeekDaySelectedTextView = (TextView) findViewById(R.id.tv1);
                break;
            case Calendar.TUESDAY:
                mWeekDaySelectedTextView = (TextView) findViewById(R.id.tv2);
                break;
            case Calendar.WEDNESDAY:
                mWeekDaySelectedTextView = (TextView) findViewById(R.id.tv3);
                break;
            case Calendar.THURSDAY:
                mWeekDaySelectedTextView = (TextView) findViewById(R.id.tv4);
                break;
            case Calendar.FRIDAY:
                mWeekDaySelectedTextView = (TextView) findViewById(R.id.tv5);
                break;
            case Calendar.SATURDAY:
                mWeekDaySelectedTextView = (TextView) findViewById(R.id.tv6);
                break;

            default:
                break;
        }
        mWeekDaySelectedTextView.setTextColor(Color.BLUE);
    }

    /**
     * 
     * 跳转到course界面
     * 
     */
    public void openCourse(String[] data)
    {
        // Expects the array built by CourseTask: [0] course id, [1] material ids from the server
        // or database, [2] the lesson's ematerial ids, [3] course name. A null [2] is sent as an
        // empty string; the other extras may be null.
        Intent intent = new Intent(this, CourseActivity.class);
        intent.putExtra("course_name", data[3]); // 课程名
        intent.putExtra("courseId", data[0]); // 课程ID
        intent.putExtra("ematerial_ids", data[1]); // 原文ID
        intent.putExtra("teaching_resource_textbook_ids", (data[2] == null ? "" : data[2])); // 教材ID
        startActivity(intent);
    }


    /**
     * 获取服务器课程资源数据
     * 
     * @return 课程的资源ID；网络异常或获取失败时为null
     */
    public String requestCourseData(String courseId)
    {
        // Returns null both when the server is unreachable and when the API helper returns no
        // course; CourseTask treats either as a failure and falls back to getCourseDataFromDB.
        String materialIds = null;
        if (HttpUtils.checkNetwork(mServerIP))
        {
            Map<String, String> paramsList = new HashMap<String, String>();
            paramsList.put("course_id", courseId);
            Course courseInfo = mHttpRequest.getCourseMessage(mContext, mServerIP + "/api?method=getSingleCourse",
                    paramsList);
            if (courseInfo != null)
            {
                materialIds = courseInfo.getMaterial_ids();
            }
        }
        return materialIds;
    }

    public String getCourseDataFromDB(String courseId)
    {
        // Offline counterpart: the material ids of the locally stored course, or null if the
        // course is not stored.
        String materialIds = null;
        CourseSQLiteData courseData = new CourseSQLiteData(mContext);
        Course courseInfo = courseData.getCourse(courseId);
        if (courseInfo != null)
        {
            materialIds = courseInfo.getMaterial_ids();
        }
        return materialIds;
    }

    private void initDiciplineData()
    {
        // The message is queued, not handled at once, so initSpinner runs after onCreate returns,
        // when initClassAndGradeData has filled the grade and class lists as well.
        getDiciplineList();
        mHandler.sendEmptyMessage(UPDATE_DISCIPLINE);
    }

    @Override
    public void dateChange(long time)
    {
        // Called by DateWidget with the picked day. The header and highlighted weekday always
        // update, but a server request starts only when setDateAndWeekText reports that the week
        // must be reloaded, since the maps already hold the loaded week.
        mTimeSelected = time;
        setDateAndWeekText();
        if (isWeekRequested)
        {
            TimetableTask timetableTask = new TimetableTask();
            timetableTask.execute();
        }
    }

    /**
     * Loads the maps from the database and posts a redraw, with no server request.
     */
    private void initTimetableData()
    {
        getTimetablesFromDB();
        mHandler.sendEmptyMessage(UPDATE_TIMETABLE);
    }


    /**
     * Nothing extra is saved; onCreate rebuilds the selection lists, maps and date from
     * preferences, the database and a new request.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Header backgrounds are cleared and reapplied so the drawables are loaded again from
        // resources under the new configuration.
        mHouseImageView.setBackgroundColor(0);
        mDaySelectedTextView.setBackgroundColor(0);
        mHouseImageView.setBackgroundResource(R.drawable.table_house);
        mDaySelectedTextView.setBackgroundResource(R.drawable.table_date);

    }

    public void showToast(String alertVlaue)
    {
        // Long toast, used for the network failure notices.
        Toast.makeText(this, alertVlaue, Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches a course's material ids off the main thread and then opens CourseActivity. Its input
     * is the three parts split from the OPEN_COURSE message: course id, the lesson's ematerial ids
     * and course name.
     */
    class CourseTask extends AsyncTask<String, Void, String[]>
    {
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (dialog == null)
            {
                dialog = new ProgressDialog(TimetableActivity.this);
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        @Override
        protected String[] doInBackground(String... params)
        {
            // Reorders the input into the layout openCourse expects; only [1] comes from the
            // network and may be null.
            String[] datas = new String[4];
            datas[0] = params[0];
            datas[1] = requestCourseData(params[0]);
            datas[2] = params[1];
            datas[3] = params[2];
            return datas;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            dialog.dismiss();

            // On a server failure the toast is shown and the database copy is used; CourseActivity
            // is opened even if that copy is null too.
            if (result[1] == null)
            {
                showToast("网络异常！");
                result[1] = getCourseDataFromDB(result[0]);
            }
            openCourse(result);
        }
    }

    /**
     * 
     * 课程表的适配器
     * 
     */
    public static class ItemAdapter extends BaseAdapter
    {
        /**
         * Row labels for periods one to twelve; the row count and each row's period number
         * (position + 1) come from this array.
         */
        private static final String classnum[] = {"第一节", "第二节", "第三节", "第四节", "第五节", "第六节", "第七节", "第八节", "第九节", "第十节",
                "第十一节", "第十二节"};

        private LayoutInflater inflater = null;

        public ItemAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return classnum == null || classnum.length == 0 ? 0 : classnum.length;
        }

        @Override
        public Object getItem(int position)
        {
            return classnum == null || classnum.length == 0 ? null : classnum[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * View-holder reuse: a row view is inflated once and its eight cells are cached in the
         * tag, so a recycled row must be fully reset by renderTimetableItem before it shows
         * another period.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder vItem;

            if (convertView == null)
            {
                vItem = new ViewHolder();
                // The cast requires timetable_item's root to be a LinearLayout.
                convertView = (LinearLayout) inflater.inflate(R.layout.timetable_item, null);
                vItem.txClassNum = (TextView) convertView.findViewById(R.id.tvClassNum);

                vItem.txMon = (TextView) convertView.findViewById(R.id.tv1);
                vItem.txTus = (TextView) convertView.findViewById(R.id.tv2);
                vItem.txWen = (TextView) convertView.findViewById(R.id.tv3);
                vItem.txThu = (TextView) convertView.findViewById(R.id.tv4);
                vItem.txFri = (TextView) convertView.findViewById(R.id.tv5);
                vItem.txSat = (TextView) convertView.findViewById(R.id.tv6);
                vItem.txSun = (TextView) convertView.findViewById(R.id.tv7);

                convertView.setTag(vItem);
            }
            else
            {
                vItem = (ViewHolder) convertView.getTag();
            }
            Log.i("1122", "position=" + position);

            renderTimetableItem(position, vItem);

            return convertView;
        }

        /**
         * 
         * 课表格子的显示
         * 
         * @param position
         * @param vItem
         */
        private void renderTimetableItem(int position, ViewHolder vItem)
        {
            // 交错显示
            if (position % 2 == 0)
            {
                // Resetting every cell's background here also removes the publish-state drawable a
                // recycled row may carry. Rows alternate white and gray by position parity, and
                // cells alternate table_1 and table_2 across each row.
                vItem.txClassNum.setBackgroundResource(R.drawable.table_left_white);
                vItem.txMon.setBackgroundResource(R.drawable.table_1_white);
                vItem.txTus.setBackgroundResource(R.drawable.table_2_white);
                vItem.txWen.setBackgroundResource(R.drawable.table_1_white);
                vItem.txThu.setBackgroundResource(R.drawable.table_2_white);
                vItem.txFri.setBackgroundResource(R.drawable.table_1_white);
                vItem.txSat.setBackgroundResource(R.drawable.table_2_white);
                vItem.txSun.setBackgroundResource(R.drawable.table_1_white);
            }
            else
            {
                vItem.txClassNum.setBackgroundResource(R.drawable.table_left_gray);
                vItem.txMon.setBackgroundResource(R.drawable.table_1_gray);
                vItem.txTus.setBackgroundResource(R.drawable.table_2_gray);
                vItem.txWen.setBackgroundResource(R.drawable.table_1_gray);
                vItem.txThu.setBackgroundResource(R.drawable.table_2_gray);
                vItem.txFri.setBackgroundResource(R.drawable.table_1_gray);
                vItem.txSat.setBackgroundResource(R.drawable.table_2_gray);
                vItem.txSun.setBackgroundResource(R.drawable.table_1_gray);
            }
            vItem.txClassNum.setText(classnum[position]);

            // 课程信息
            for (int i = 1; i <= 7; i++)
            {
                // The null is only a placeholder; renderItemBackground chooses the cell from i
                // itself.
                TextView textView = null;
                // 清空文本内容和点击状态
                renderItemBackground(vItem, i, textView);

                // Clearing before filling matters because a recycled row keeps the previous
                // period's text; a cell with no lesson stays blank and not clickable.
                renderItemText(position, vItem, i);
            }
        }

        /**
         * 
         * 设置字体内容
         * 
         * @param position
         * @param vItem
         * @param i
         */
        private void renderItemText(int position, ViewHolder vItem, int i)
        {
            // Until a subject is selected, mDisciplineSelected is null and no cell is filled.
            if (mTimetableMap != null && mDisciplineSelected != null)
            {
                TimetableItem timetableItem;
                if (mDisciplineSelected.equals("所有科目"))
                {
                    // Row position counts from 0 and periods from 1: position 2 in column 3 for
                    // grade 7, class "3班" looks up "7#3班#3#3".
                    String key = mGradeSelected + "#" + mClassSelected + "#" + i + "#" + (position + 1);

                    timetableItem = mTimetableMap.get(key);
                    printTimetableLog(key, timetableItem);
                }
                else
                {

                    // A specific subject reads the subject-keyed map, so only lessons of that
                    // subject appear.
                    timetableItem = mTimetableMapWithDiscipline.get(mGradeSelected + "#" + mClassSelected + "#" + i + "#"
                            + (position + 1) + "#" + mDisciplineSelected);

                }
                if (timetableItem != null)
                {
                    TextView textItem = null;
                    // A lesson whose weekday value is i is shown in column i, with 1 as Monday and
                    // 7 as Sunday.
                    switch (i)
                    {
                        case 1:
                            textItem = vItem.txMon;
                            break;
                        case 2:
                            textItem = vItem.txTus;
                            break;
                        case 3:
                            textItem = vItem.txWen;
                            break;
                        case 4:
                            textItem = vItem.txThu;
                            break;
                        case 5:
                            textItem = vItem.txFri;
                            break;

                        case 6:
                            textItem = vItem.txSat;
                            break;

                        case 7:
                            textItem = vItem.txSun;
                            break;

                        default:
                            break;

                    }
                    // A course id equal to the string "null" marks a lesson with no published
                    // course; tapping it only shows the unpublished notice.
                    if (timetableItem.getCourseid().equals("null"))
                    {
                        textItem.setText(timetableItem.getDisciplinename());
                        textItem.setTextColor(Color.BLACK);
                        textItem.setBackgroundResource(R.drawable.table_scheduled);// 此段时间教师没有发布
                        textItem.setClickable(true);
                        textItem.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                mHandler.sendEmptyMessage(UNPUBLISH_REMIND);
                            }
                        });
                    }
                    else if (!timetableItem.getUserpublishid().equals(mUserId) && (mUserType == 0))
                    {
                        // Only a teacher (mUserType 0) sees a lesson published by someone else as
                        // locked; for other users every published lesson falls through to the
                        // openable branch.
                        textItem.setText(timetableItem.getDisciplinename());
                        textItem.setTextColor(Color.BLACK);
                        textItem.setBackgroundResource(R.drawable.table_other);// 其他老师发布
                        textItem.setClickable(true);
                        textItem.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                mHandler.sendEmptyMessage(OTHER_PUBLISH_REMIND);
                            }
                        });
                    }
                    else
                    {
                        textItem.setText(timetableItem.getDisciplinename());
                        textItem.setTextColor(Color.BLACK);
                        textItem.setBackgroundResource(R.drawable.table_published);
                        textItem.setClickable(true);
                        textItem.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // Fields are joined with "##@@" for the OPEN_COURSE handler, which
                                // splits them back into course id, ematerial ids and course name.
                                String data = timetableItem.getCourseid() + "##@@" + timetableItem.getEmaterialids()
                                        + "##@@" + timetableItem.getCoursename();
                                // The click is posted to the handler because this static adapter
                                // holds no reference to the activity that runs CourseTask.
                                mHandler.sendMessage(Message.obtain(mHandler, OPEN_COURSE, data));
                            }
                        });
                    }
                }
            }
        }


        /**
         * 
         * 清空格子的文本并取消点击
         * 
         * @param vItem
         * @param i
         * @param textView
         */
        private void renderItemBackground(ViewHolder vItem, int i, TextView textView)
        {
            switch (i)
            {
                case 1:
                    textView = vItem.txMon;
                    break;
                case 2:
                    textView = vItem.txTus;
                    break;
                case 3:
                    textView = vItem.txWen;
                    break;
                case 4:
                    textView = vItem.txThu;
                    break;
                case 5:
                    textView = vItem.txFri;
                    break;

                case 6:
                    textView = vItem.txSat;
                    break;

                case 7:
                    textView = vItem.txSun;
                    break;
            }
            // Clearing clickable also keeps a listener left from an earlier bind from firing,
            // since the listener itself is not removed.
            textView.setClickable(false);
            textView.setText("");
        }

        /**
         * Cells of one row: the period label and the seven day cells tv1 to tv7.
         */
        class ViewHolder
        {
            TextView txClassNum = null;

            TextView txMon = null;

            TextView txTus = null;

            TextView txWen = null;

            TextView txThu = null;

            TextView txFri = null;

            TextView txSat = null;

            TextView txSun = null;
        }

    }

    /**
     * Debug logging of one map entry; a null item is skipped, and a course id that is null, empty
     * or "null" in any case is logged as "null".
     */
    private static void printTimetableLog(String classPostion, TimetableItem timetableItem)
    {
        if (timetableItem != null)
        {
            if (timetableItem.getCourseid() != null && !timetableItem.getCourseid().equalsIgnoreCase("null")
                    && !timetableItem.getCourseid().equals(""))
            {
                LogTag.i(TAG, " timetableItem={" + classPostion + ", couseId=" + timetableItem.getCourseid()
                        + ", couseName=" + timetableItem.getCoursename() + ", disciplineName="
                        + timetableItem.getDisciplinename() + ", isUserpublished="
                        + timetableItem.getUserpublishid().equals(mUserId) + ", isTeacher=" + (mUserType == 0) + "}");
            }
            else
            {
                LogTag.i(TAG, " timetableItem={" + classPostion + ", couseId=" + "null" + ", couseName="
                        + timetableItem.getCoursename() + ", disciplineName=" + timetableItem.getDisciplinename()
                        + ", isUserpublished=" + timetableItem.getUserpublishid().equals(mUserId) + ", isTeacher="
                        + (mUserType == 0) + "}");
            }
        }
    }
}
