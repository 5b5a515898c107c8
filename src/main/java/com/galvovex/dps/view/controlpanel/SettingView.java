/*
 * A settings dialog for the reader that loads stored preferences from the private "data"
 * SharedPreferences into its checkboxes, radio buttons, two digit wheels and a brightness bar, and
 * writes them back on request. Callers run loadOldValue before showing it, which sets the window
 * parameters and the annotation baseline, and saveNewValue to store the choices on a background
 * thread. Saving compares old and new values to decide whether to post a page reload to the
 * handler and whether to start BroadcastService for a communication mode switch. Some choices take
 * effect at once through static flags on SymbolView and SlideLineControllView, or are passed on to
 * a listener set by the caller.
 */
package com.galvovex.dps.view.controlpanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.NumericWheelAdapter;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.OnWheelChangedListener;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.WheelView;
import com.galvovex.dps.view.controlpanel.service.SyncDataService;
import com.galvovex.dps.view.plugins.clickplay.SymbolView;
import com.galvovex.dps.view.plugins.slideline.SlideLineControllView;

/**
 * The context passed in must be an Activity, and a ReaderActivity for the reload message, since
 * both casts are made on it.
 */
public class SettingView extends Dialog{
    
    /**
     * Keys into the "data" preferences file; loadOldValue and saveNewValue must use the same keys
     * for stored values to be found again.
     */
    public static final String CLICKPLAY_BUOY = "clickplay_buoy";
    public static final String SHOW_ANNOTATION = "show_annotation";
    
    public static final String AUTO_SYNC_WHEN_INTO_OR_OUT_TEXTBOOK = "auto_sync_when_into_or_out_textbook";
    public static final String AUTO_SYNC_DURATION = "auto_sync_duration";
    public static final String COMMUNICATION_MODE = "communication_mode";
    public static final String SHOW_DOUBLE_ROWS = "show_double_rows";
    public static final String SHOW_ICON_NAME_IN_TOOLBAR = "show_icon_name_in_toolbar";
    public static final String SHOW_SLIDELINE_RANDOM_BUTTON = "show_slideline_random_button";
    // 定义消息类型
    protected static final int UPDATE_PAGEVIEW = 1;
    private CheckBox mCebxAutoSync;
    private CheckBox mCebxShowAnnotate;
    private CheckBox mCebxShowRandomButton;
    private CheckBox mCebxShowDoubleRow;
    private CheckBox mCebxShowIconName;
    private Button mBtnPerformSyncAtOnce;
    
    private LinearLayout mParent = null;
    NumericWheelAdapter mTenAdapter = null;
    NumericWheelAdapter mSingAdapter = null;
    
    private WheelView mWheelSingleBitView;
    private WheelView mWheelTenBitView;
    
    private Context mContext;
    private RadioButton mRabtnBuoySlide;
    private RadioButton mRabtnBuoySplash;
    private SeekBar mSeekBarBrightness;
    private ImageView mImgComplete;
    private RadioGroup mCommunicationGroup = null;
    private IOnSettingComplete mOnSettingComplete;
    /**
     * Mode read at load time, 1 for TCP and 0 for UDP; saveNewValue writes the key and starts
     * BroadcastService only when the checked mode differs from it.
     */
    private int mCommunicatinMode;
    
    private SharedPreferences mSp = null;
    private SharedPreferences.Editor mEditor = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * While true, the next progress change is forced to mCurrentBrightness instead of the value
     * passed in.
     */
    private boolean isFistSet = true;//第一次设置
    /**
     * Holds a bar position, not a raw level: the system level minus 30.
     */
    private int mCurrentBrightness = 225;
    private int mCurrentSyncDuration;
    /**
     * Holds the stored annotation flag from loadOldValue; saveNewValue XORs in the newly stored
     * flag, so it ends true only when the flag changed.
     */
    private boolean isShowAnnoBtnStateChanged = false;
    
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the dialog; the
     * worker thread in saveNewValue sends through it so the reload runs on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_PAGEVIEW:
                // 注解显示设置改变后重新加载正文数据
                ((ReaderActivity) mContext).reloadDerivedData();
                break;
            default:
                break;
            }
        };
    };
    
    public SettingView(Context context){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        mContext = context;
        mParent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.comman_button_setting, null);
        setContentView(mParent);
        initViews();
        // Every key lives in this private file, and the one editor is reused by every save.
        mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        mEditor = mSp.edit();
    }
    private void initViews() {
        mImgComplete = (ImageView) mParent.findViewById(R.id.img_setting_complete);
        mCebxAutoSync = (CheckBox) mParent.findViewById(R.id.cbx_auto_sync);
        mCebxShowAnnotate = (CheckBox) mParent.findViewById(R.id.cbx_show_annotate);
        mCebxShowDoubleRow = (CheckBox) mParent.findViewById(R.id.cbx_show_double_row);
        mCebxShowIconName = (CheckBox) mParent.findViewById(R.id.cbx_show_name_in_toolbar);
        mCebxShowRandomButton = (CheckBox) mParent.findViewById(R.id.cbx_show_random_button);
        mBtnPerformSyncAtOnce = (Button) mParent.findViewById(R.id.btn_perform_sync_at_once);
        mRabtnBuoySlide = (RadioButton) mParent.findViewById(R.id.rabtn_buoy_slide);
        mRabtnBuoySplash = (RadioButton) mParent.findViewById(R.id.rabtn_buoy_splash);
        mWheelSingleBitView = (WheelView) mParent.findViewById(R.id.wheelview_single_bit);
        mWheelTenBitView = (WheelView) mParent.findViewById(R.id.wheelview_ten_bit);
        mCommunicationGroup = (RadioGroup) mParent.findViewById(R.id.communicatin_group);
        // 同步间隔（分钟）的十位和个位
        mTenAdapter = new NumericWheelAdapter(0, 9);
        mSingAdapter = new NumericWheelAdapter(0, 9);
        mWheelTenBitView.setAdapter(mTenAdapter);
        mWheelSingleBitView.setAdapter(mSingAdapter);
        // The wheel listeners only log digits; the duration is read from the wheels when saving.
        mWheelTenBitView.addChangingListener(wheelChangedListener);
        mWheelSingleBitView.addChangingListener(wheelChangedListener);
        initBrightness();
        mImgComplete.setOnClickListener(vClickListener);
        mBtnPerformSyncAtOnce.setOnClickListener(vClickListener);
        mCebxShowIconName.setOnCheckedChangeListener(onCheckedChangeListener);
        mCebxShowDoubleRow.setOnCheckedChangeListener(onCheckedChangeListener);
        mRabtnBuoySlide.setOnCheckedChangeListener(onCheckedChangeListener);
        mRabtnBuoySplash.setOnCheckedChangeListener(onCheckedChangeListener);
        mCebxShowAnnotate.setOnCheckedChangeListener(onCheckedChangeListener);
        mCebxShowRandomButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }
    
    // 调节屏幕亮度
    private void initBrightness() {
        mSeekBarBrightness = (SeekBar) mParent.findViewById(R.id.seekbar_brightness_control);
        // The maximum of 225 plus the 30 offset keeps the level inside the 0 to 255 system range.
        mSeekBarBrightness.setMax(225);
        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 停止滑动Seekbar调用
            // 返回:progress=0~225:亮度等级为30~255
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                final int value = sb.getProgress() + 30;
                // The system-wide level is written only when the finger lifts; while dragging,
                // only the window override in onProgressChanged changes.
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
            }
            
            // 开始滑动Seekbar调用,注意：此时还没拖动
            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }
            
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromTouch) {
                // The change fired by setCurrentProgress itself is forced to the stored system
                // level. Other changes use the dragged value.
                if (isFistSet) {
                    mSeekBarBrightness.setProgress(mCurrentBrightness);
                    progress = mCurrentBrightness;
                    isFistSet = false;
                } else {
                    mSeekBarBrightness.setProgress(progress);
                }
                
                // Window brightness is a 0 to 1 fraction: progress 100 gives 130 / 255 ≈ 0.51.
                // layoutParams must already be set by loadOldValue, or this line fails on null.
                float brightness = (progress + 30) / 255.0f;
                layoutParams.screenBrightness = brightness;
                ((Activity) mContext).getWindow().setAttributes(layoutParams);
            }
        });
        
    }
    
    // 用当前系统亮度初始化亮度进度条
    public void setCurrentProgress() {
        // setProgress below fires onProgressChanged at once when the value differs, and this flag
        // makes it apply mCurrentBrightness; no callback fires if the position is unchanged.
        isFistSet = true;
        try {
            mCurrentBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // When the setting is missing, the exception is only printed and the field keeps its
            // previous value.
            e.printStackTrace();
        }
        // Example: system level 155 gives bar position 125.
        mCurrentBrightness -= 30;
        mSeekBarBrightness.setProgress(mCurrentBrightness);
        // Cleared again because no callback runs, and so nothing clears it, when the position did
        // not change.
        isFistSet = false;
    }
    
    public void loadOldValue() {
        // Fetched once and kept; the same object is edited and reapplied on every brightness
        // change.
        if (layoutParams == null) {
            layoutParams = ((Activity) mContext).getWindow().getAttributes();// 获得当前窗口的参数
        }
        setCurrentProgress();
        mCebxAutoSync.setChecked(mSp.getBoolean(AUTO_SYNC_WHEN_INTO_OR_OUT_TEXTBOOK, false));
        mCebxShowAnnotate.setChecked(mSp.getBoolean(SHOW_ANNOTATION, true));
        mCebxShowDoubleRow.setChecked(mSp.getBoolean(SHOW_DOUBLE_ROWS, true));
        mCebxShowIconName.setChecked(mSp.getBoolean(SHOW_ICON_NAME_IN_TOOLBAR, true));
        mCebxShowRandomButton.setChecked(mSp.getBoolean(SHOW_SLIDELINE_RANDOM_BUTTON, false));
        // Default 1 selects TCP; any other stored value selects UDP.
        mCommunicatinMode = mSp.getInt(COMMUNICATION_MODE, 1);
        if (mCommunicatinMode == 1) {
            ((RadioButton) mParent.findViewById(R.id.rabtn_tcp)).setChecked(true);
        } else {
            ((RadioButton) mParent.findViewById(R.id.rabtn_udp)).setChecked(true);
        }
        boolean clickPlayBuoy = mSp.getBoolean(CLICKPLAY_BUOY, true);
        // Both setChecked calls fire the checked listener, each leaving SymbolView.BUOY_SLIDE
        // equal to clickPlayBuoy, which saveNewValue later writes back.
        mRabtnBuoySlide.setChecked(clickPlayBuoy);
        mRabtnBuoySplash.setChecked(!clickPlayBuoy);
        
        mCurrentSyncDuration = mSp.getInt(AUTO_SYNC_DURATION, 10);
        // Each wheel index is its digit: 25 gives ten index 2 and single index 5. Only the last
        // two digits are shown.
        int shiWeiIndex = mCurrentSyncDuration / 10 % 10;
        int geWeiIndex = mCurrentSyncDuration % 10;
        mWheelSingleBitView.setCurrentItem(geWeiIndex);
        mWheelTenBitView.setCurrentItem(shiWeiIndex);
        // Baseline for the change check in saveNewValue: false XOR the stored flag leaves the
        // stored flag itself.
        isShowAnnoBtnStateChanged = false;
        isShowAnnoBtnStateChanged ^= mSp.getBoolean(SHOW_ANNOTATION, true);
    }
    
    public void saveNewValue() {
        // Starts a new thread on each call; widget states are read from it, and the reload is
        // handed back through mHandler.
        new Thread() {
            
            @Override
            public void run() {
                mEditor.putBoolean(SHOW_ANNOTATION, mCebxShowAnnotate.isChecked());
                mEditor.putBoolean(AUTO_SYNC_WHEN_INTO_OR_OUT_TEXTBOOK, mCebxAutoSync.isChecked());
                // The two digits recombine: wheels at 1 and 0 store 10, so the saved range is 0 to
                // 99.
                mEditor.putInt(AUTO_SYNC_DURATION, mWheelTenBitView.getCurrentItem() * 10 + mWheelSingleBitView.getCurrentItem());
                mEditor.putBoolean(SHOW_DOUBLE_ROWS, mCebxShowDoubleRow.isChecked());
                mEditor.putBoolean(SHOW_ICON_NAME_IN_TOOLBAR, mCebxShowIconName.isChecked());
                mEditor.putBoolean(SHOW_SLIDELINE_RANDOM_BUTTON, mCebxShowRandomButton.isChecked());
                // The buoy choice comes from the static flag the radio listener keeps, not from
                // the buttons directly.
                mEditor.putBoolean(CLICKPLAY_BUOY, SymbolView.BUOY_SLIDE);
                int communicationMode = getCommunicationGroupCheckedIndex();
                if (communicationMode != mCommunicatinMode) {
                    mEditor.putInt(COMMUNICATION_MODE, communicationMode);
                }
                // commit is synchronous, so the re-read below sees the newly written annotation
                // flag.
                mEditor.commit();
                // Example: stored true at load and false now gives true ^ false = true, so a
                // reload is posted; an unchanged flag gives false.
                isShowAnnoBtnStateChanged ^= mSp.getBoolean(SHOW_ANNOTATION, true); 
                if (isShowAnnoBtnStateChanged) {
                    Message msg = new Message();
                    msg.what = UPDATE_PAGEVIEW;
                    mHandler.sendMessage(msg);
                }
                
                if (communicationMode != mCommunicatinMode) {
                    // The service receives the ordinal of TEACHER_SWITCH_COMMUNICATION_MODE as its
                    // command.
                    Intent intent=new Intent(mContext,BroadcastService.class);
                    intent.putExtra("broadcast_service", BroadcastCommand.TEACHER_SWITCH_COMMUNICATION_MODE.ordinal());
                    mContext.startService(intent);   
                }
            }
        }.start();
    }
    
    // 1：TCP，0：UDP
    private int getCommunicationGroupCheckedIndex() {
        // Falls back to 1 when no button is checked, since getCheckedRadioButtonId then returns -1
        // and matches neither case.
        int result = 1;
        switch (mCommunicationGroup.getCheckedRadioButtonId()) {
        case R.id.rabtn_tcp:
            result = 1;
            break;
        case R.id.rabtn_udp:
            result = 0;
            break;
        }
        return result;
    }
    
    /**
     * Returns the inflated root, the same view set as the dialog content.
     */
    public LinearLayout getView(){
        return mParent;
    }
    public void setOnSettingCompleteListener(IOnSettingComplete l){
        mOnSettingComplete = l;
    }
    
    View.OnClickListener vClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_setting_complete:
                // The completion listener must be set before this tap, as it is called without a
                // null check.
                mOnSettingComplete.complete();
                dismiss();
                // Reset so that, after the dialog is reopened, the next progress change snaps to
                // the stored level.
                isFistSet = true;
                break;
            // 立即同步
            case R.id.btn_perform_sync_at_once:
                Intent intent = new Intent(mContext, SyncDataService.class);
                intent.putExtra("sync_command", 0);
                mContext.startService(intent);
                break;
            }
        }
    };
    /**
     * 添加CheckedChange事件监听器
     */
    private CompoundButton.OnCheckedChangeListener cebxChangeListener;
    
    /**
     * 设置CheckedChange事件监听器
     * 
     * @param l
     */
    public void setOnCheckedChangerListener(
            CompoundButton.OnCheckedChangeListener l) {
        this.cebxChangeListener = l;
    }
    
    OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Only logs the digit chosen; nothing is stored until saveNewValue.
            switch (wheel.getId()) {
            case R.id.wheelview_ten_bit:
                LogTag.i("88", "十位=" + mWheelTenBitView.getCurrentItem());
                break;
            case R.id.wheelview_single_bit:
                LogTag.i("88", "个位=" + mWheelSingleBitView.getCurrentItem());
                break;
            }
        }
    };
    
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fired both by user taps and by setChecked in loadOldValue, so the static flags also
            // follow the loaded values.
            switch (buttonView.getId()) {
            case R.id.rabtn_buoy_slide:
                // Both buoy buttons write this one static flag, so it always means "slide chosen",
                // whichever button fires.
                SymbolView.BUOY_SLIDE = isChecked;
                break;
                
            case R.id.rabtn_buoy_splash:
                SymbolView.BUOY_SLIDE = !isChecked;
                break;
                
            case R.id.cbx_show_double_row:
            case R.id.cbx_show_name_in_toolbar:
                // 转发给外部设置的cebxChangeListener
                if (cebxChangeListener != null) {
                    cebxChangeListener.onCheckedChanged(buttonView, isChecked);
                }
                break;
            case R.id.cbx_show_random_button:
                // Sets the static flag on SlideLineControllView right away, before any save.
                SlideLineControllView.SHOW_RANDOM_BUTTON = isChecked;
                break;
            }
        }
    };
    /**
     * Callback run when the complete image is tapped, just before the dialog is dismissed.
     */
    public interface IOnSettingComplete{
        public void complete();
    }
}
