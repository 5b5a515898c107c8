/*
 * Builds and drives a grid of toolbar buttons. It loads the button table, filters it by user type
 * and lays the buttons out in the order saved in the private "data" preferences. Each tap becomes
 * a call on the PageTopMenu.ButtonOnClick callback. Every grid slot holds a pair {index into the
 * filtered list, state 0-3}, where the state picks one of four drawables in that button's row: 0/1
 * are off/on with text shown and 2/3 are off/on without text. picToState keeps on/off per button
 * and picToPos maps a button to its slot, both keyed by the row's first drawable, so outside state
 * changes can repaint the right tile; setmParent and setButtonOnClick must be called before layout
 * or taps.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.ButtonType;
import com.galvovex.dps.view.controlpanel.monitor.Monitorctivity;
import com.galvovex.dps.view.controlpanel.music.metronome.Metronome;
import com.galvovex.dps.view.controlpanel.music.piano.PianoActivity;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.notewidget.NoteWidgetView;

import java.util.ArrayList;

/**
 * 菜单控制view
 */
public class GeneralButtonGridView extends GridView implements IReplaceButtonCallback {
	/**
	 * Key of the saved slot order in the private "data" preferences: a comma-separated list of
	 * indices into showImagess, written by saveImageSequence.
	 */
	public  final static String HIDEMENUS_SEQUENCE = "hidemenus_sequence";
	public  final static String SHOW_ANNOTATION = "show_annotation";
	/**
	 * Read by initData with a default of true; when true, showNum becomes two rows of numPerLine
	 * slots.
	 */
	public  final static String SHOW_DOUBLE_ROWS = "show_double_rows";
	/**
	 * Read by initData with a default of true; it decides whether tiles use state columns 0/1 or
	 * 2/3.
	 */
	public  final static String SHOW_ICON_NAME_IN_TOOLBAR = "show_icon_name_in_toolbar";
	ArrayList<Integer> mBroadcast;// 互斥的广播和锁屏按钮
	private int longSelectedPosition; // 长点击item的位置
	int showNum;//controlbar显示按钮数
	/**
	 * Keyed by a row's column-0 drawable; the value is that button's grid slot, or -1 once another
	 * button takes its slot. The space button has a single key, so only the last slot it fills is
	 * remembered.
	 */
	SparseIntArray picToPos; // 图片ID - 下标 
	/**
	 * Keyed the same way as picToPos; lookups use get(key, false), so a missing key counts as off.
	 */
	SparseBooleanArray picToState; //图片ID - 状态 
	public int selectedPosition;//被点击的位置
	/**
	 * Key is the grid slot; value is {index into showImagess, state 0-3}. The state's parity is
	 * off/on and values 2-3 are the no-text variants.
	 */
	SparseArray<int[]> showImagesOrder;// 显示图标的位置和状态
	/**
	 * Rows of totleImages this user may see; the saved order stores indices into this list, not
	 * into totleImages.
	 */
	ArrayList<Integer[]> showImagess;// 可显示的按钮图片
	/**
	 * Columns 0-3 are the drawables for states 0-3; column 4 is the audience code checked by
	 * filterImages, and a 1 in column 6 limits taps on that button to a ReaderActivity context.
	 */
	private Integer[][] totleImages;//所有按钮：四种状态图片，显示范围(0全部用户，1仅非学生)，其他标记
	private boolean isDouble;// 是否为双显示，显示几行，
	private boolean isShowCharacters;// 状态栏是否显示汉字
	private MenusAdapter mMenusAdapter;
	private GeneralButtonBar mParent;
	private PageTopMenu.ButtonOnClick mButtonOnClick;
	private FrameLayout.LayoutParams mGridviewParams; //menuview布局
	private SettingView mSettingView;
	int numPerLine = 6;// 每行的个数
	/**
	 * Set to 1 when draft, camera, notes or either screen recording opens successfully, and back
	 * to -1 by the notes-off case or setCurrentClass.
	 */
	int mCurrentClass = -1; // 课堂工具状态，-1 空
	int mCurrentBroadcast = -1;// 当前开启的广播或锁屏按钮，-1 无
	/**
	 * Takes the callback's answer in the click handler; onItemClickListener reads it once to
	 * decide whether the tile flips, then resets it.
	 */
	private boolean isSuccess = false;      //按钮操作是否成功
	private int spaceBtn = 0; //空白按钮
	private Context mContext;
	
	public GeneralButtonGridView(Context context) {
		super(context);
		initialise(context);
	}

	public GeneralButtonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise(context);
	}

	public GeneralButtonGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialise(context);
	}

	/**
	 * initData runs first so the slot table is filled before the adapter is created with a
	 * reference to this view and attached.
	 */
	private void initialise(Context context) {
		mContext=context;
		initData();
		initView();
		mMenusAdapter = new MenusAdapter(context,this);//适配器
		setAdapter(mMenusAdapter);
	}

	/**
	 * 更新数据，方便设置完后及时更新数据
	 */
	public void updateData(){
		// Rebuilds every table from the preferences and Client state, so any on/off state held
		// only in memory is replaced.
		initData();
		if(mMenusAdapter!=null)
			mMenusAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Order matters: filterImages must fill showImagess before setImageSequence indexes it, and
	 * setDouble must set showNum before setImageSequence pads the grid. The maps are recreated on
	 * each call.
	 */
	private void initData() {
		picToPos = new SparseIntArray();
		picToState = new SparseBooleanArray();
		// Only lock, black screen, mute and broadcast are seeded here, from Client; every other
		// button starts off.
		initMonitorState(mContext);//要添加到monitor的广播锁屏中
		SharedPreferences sp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		
		showImagesOrder = new SparseArray<int[]>();
		isDouble = sp.getBoolean(SHOW_DOUBLE_ROWS, true);
		isShowCharacters = sp.getBoolean(SHOW_ICON_NAME_IN_TOOLBAR, true);
		totleImages = initTotleImages(); // 图片集合

		filterImages(); //过滤原始的图片
		setDouble(isDouble); // 设置grdiview是否显示两列。
		setImageSequence();
		initBroadMutex();//广播和锁屏
	}
	
	private void initView(){
	}

	/**
	 * 广播和锁屏不能同时开启
	 */
	private void initBroadMutex() {
		// Holds the lock and broadcast drawables, the two buttons that may not be on together;
		// mCurrentBroadcast tracks which one is on.
		mBroadcast = new ArrayList<Integer>();
		mBroadcast.add(R.drawable.generalbtn_lock_a);
		mBroadcast.add(R.drawable.generalbtn_broadcast_a);
	}
	
	/**
     * 是否显示控制栏双行，单行
     * @param isTure：true双行，false单行
     */
    public void setDouble(boolean isTure){
    	// Example: with numPerLine 6, two rows give showNum 12 and one row gives 6. Only the slot
    	// count changes here; updateGridviewLocation must run for columns and size to follow.
    	isDouble = isTure;
    	if(isDouble)
    		showNum = numPerLine*2;
    	else
    		showNum = numPerLine;
    }

    /**
     * 是否显示控制栏按钮文字
     * @param isTure：true显示，false不显示
     */
    public void setShowCharacters(boolean isTure){
    	// Only stores the flag; tiles keep their current state column until setImageSequence
    	// rebuilds them, as the settings listener does.
    	isShowCharacters = isTure;
    }

	/**
	 * Any saved index at or above showImagess.size() becomes 0, the space button, so a list saved
	 * for a wider user type shows blanks. Example: for a teacher, index 6 is the metronome row;
	 * for a student, filtering shifts rows so index 6 is the notes row, and the same saved list
	 * shows different buttons.
	 */
	public void setImageSequence() {
		String string = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE).getString(HIDEMENUS_SEQUENCE,
				"1,2,5,3,11,10,8,6,7,9,12,4,0,0");
		String[] idStrings = string.split(",");
		int length = idStrings.length;
		int num = 0;
		int size = showImagess.size();
		for (int i = 0; i < length; i++) {  //把保存的顺序放到show里面
			if (TypeConverter.parseInt(idStrings[i].trim()) < size) {
				num = TypeConverter.parseInt(idStrings[i].trim());
			} else {
				num = 0;
			}
			// The state starts as 1 or 0 from picToState; % 2 keeps it in 0-1, and 2 is added when
			// text is hidden.
			int []idState = new int[2];
			idState[0] = num;
			idState[1] = getStateByPic(num)?1:0;
			if (isShowCharacters)
				idState[1] = idState[1] % 2;
			else
				idState[1] = idState[1] % 2+2;
			showImagesOrder.put(i, idState);
			// Duplicate indices, such as the default trailing 0,0, leave this key pointing at the
			// last slot that used it.
			picToPos.put(showImagess.get(num)[0], i);
		}
		
		// Pads with {0, 0} space pairs only up to showNum, in state 0 even when text is hidden. A
		// saved list longer than showNum keeps all its slots; the default has 14 entries, more
		// than both 6 and 12.
		for (int i = showImagesOrder.size(); i < showNum; i++) {
			int []idState = new int[2];
			idState[0] = spaceBtn;
			showImagesOrder.put(i, idState);
		}
	}
	
	/**
	 * Saves indices only, never states, so a reload recomputes on/off from picToState. Example:
	 * slots {1,s},{2,s},{0,s} save as "1,2,0". Slots are read as keys 0 to size-1, so the keys
	 * must run from 0 without gaps; commit writes synchronously on the calling thread.
	 */
	private void saveImageSequence(){
		String strs="";
		for(int i=0;i<showImagesOrder.size();i++){
			strs += showImagesOrder.get(i)[0]+",";
		}
		strs = strs.substring(0, strs.length()-1);
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(HIDEMENUS_SEQUENCE, strs);
		editor.commit();
	}

	/**
	 * 根据用户类型过滤可显示的图片
	 *
	 */
	private void filterImages() {
		// mUserType must not be null. Students get only rows whose column 4 is 0, others also get
		// rows marked 1, and rows marked -1 (amplify and eraser) are left out for every user type;
		// with the table below a teacher sees 22 rows and a student 16.
		showImagess=new ArrayList<Integer[]>();
		if(DPSApplication.mUserType.equals("student")){//学生登录
			for(int i=0;i<totleImages.length;i++){
				if(totleImages[i][4]==0){//被收录
					showImagess.add(totleImages[i]);
				}
			}
		}else{
			for(int i=0;i<totleImages.length;i++){
				if(totleImages[i][4]==0||1==totleImages[i][4]){//被收录
					showImagess.add(totleImages[i]);
				}
			}
		}
	}
	/**
	 * 根据系统状态更新按钮的布尔状态值
	 *
	 * @param context
	 */
	private void initMonitorState(Context context) {
		// Keys are each row's column-0 drawable, the same keys picToPos and getStateByPic use.
		picToState.put(R.drawable.generalbtn_lock_a, Client.getTeacherLocked());  //锁屏
		picToState.put(R.drawable.generalbtn_black_a, Client.getTeacherBlackSreen()); //黑屏
		picToState.put(R.drawable.generalbtn_nosound_a, Client.getTeacherMuted());  //静音
		boolean isBroadcast = Client.getTeacherScreenBroadcastState();
		picToState.put(R.drawable.generalbtn_broadcast_a, isBroadcast);  //屏幕广播
		// mCurrentBroadcast is only set for an active broadcast here; the lock state from Client
		// sets it to nothing.
		if (isBroadcast) {
			mCurrentBroadcast=R.drawable.generalbtn_broadcast_a;
		}

	}
	    
    /**
     * 图片集合
     * @return 所有按钮的图片及标记
     */
    private Integer[][] initTotleImages(){
    	// Row order defines the indices after filtering, so inserting a row shifts what saved
    	// orders point to. Row 0 must stay the space button, because index 0 is both the fallback
    	// for bad saved indices and the padding value.
    	Integer[][] img = new Integer[][]{
    			{R.drawable.generalbtn_space_a,R.drawable.generalbtn_space_a,R.drawable.generalbtn_space,R.drawable.generalbtn_space,0,0,0},
    			{R.drawable.generalbtn_pen_a_un,R.drawable.generalbtn_pen_a,R.drawable.generalbtn_pen_un,R.drawable.generalbtn_pen,0,0,0},
    			{R.drawable.generalbtn_lock_a,R.drawable.generalbtn_lock_a_un,R.drawable.generalbtn_lock,R.drawable.generalbtn_lock_un,1,0,1},
    			{R.drawable.generalbtn_draft_a,R.drawable.generalbtn_draft_a,R.drawable.generalbtn_draft,R.drawable.generalbtn_draft,0,1,1},
    			{R.drawable.generalbtn_black_a,R.drawable.generalbtn_black_a_un,R.drawable.generalbtn_black,R.drawable.generalbtn_black_un,1,0,0},
    			{R.drawable.generalbtn_camera_a,R.drawable.generalbtn_camera_a,R.drawable.generalbtn_camera,R.drawable.generalbtn_camera,0,1,1},
    			{R.drawable.generalbtn_amplify_a,R.drawable.generalbtn_amplify_a_un,R.drawable.generalbtn_amplify,R.drawable.generalbtn_amplify_un,-1,0,0},
    			{R.drawable.generalbtn_metronome_a,R.drawable.generalbtn_metronome_a,R.drawable.generalbtn_metronome,R.drawable.generalbtn_metronome,0,0,0},
    			{R.drawable.generalbtn_screen_a,R.drawable.generalbtn_screen_a,R.drawable.generalbtn_screen,R.drawable.generalbtn_screen,0,0,0},
    			{R.drawable.generalbtn_nosound_a,R.drawable.generalbtn_nosound_a_un,R.drawable.generalbtn_nosound,R.drawable.generalbtn_nosound_un,1,0,0},
    			{R.drawable.generalbtn_monitor_a,R.drawable.generalbtn_monitor_a,R.drawable.generalbtn_monitor,R.drawable.generalbtn_monitor,1,0,0},
    			{R.drawable.generalbtn_eraser_a,R.drawable.generalbtn_eraser_a,R.drawable.generalbtn_eraser,R.drawable.generalbtn_eraser,-1,0,0},
    			{R.drawable.generalbtn_notes_a,R.drawable.generalbtn_notes_a,R.drawable.generalbtn_notes,R.drawable.generalbtn_notes,0,1,1},
    			{R.drawable.generalbtn_note_a,R.drawable.generalbtn_note_a,R.drawable.generalbtn_note,R.drawable.generalbtn_note,0,0,1},
    			{R.drawable.generalbtn_set_a,R.drawable.generalbtn_set_a,R.drawable.generalbtn_set,R.drawable.generalbtn_set,0,0,0},
    			{R.drawable.generalbtn_piano_a,R.drawable.generalbtn_piano_a,R.drawable.generalbtn_piano,R.drawable.generalbtn_piano,0,0,0},
    			{R.drawable.generalbtn_screenrecording_a_un,R.drawable.generalbtn_screenrecording_a_un,R.drawable.generalbtn_screenrecording_un,R.drawable.generalbtn_screenrecording_un,0,1,1},
    			{R.drawable.generalbtn_nosoundmonitor_a,R.drawable.generalbtn_nosoundmonitor_a,R.drawable.generalbtn_nosoundmonitor,R.drawable.generalbtn_nosoundmonitor,0,1,1},
    			{R.drawable.generalbtn_printscreen_a,R.drawable.generalbtn_printscreen_a,R.drawable.generalbtn_printscreen,R.drawable.generalbtn_printscreen,0,0,0},
    			{R.drawable.generalbtn_spot_a,R.drawable.generalbtn_spot_a_open,R.drawable.generalbtn_spot,R.drawable.generalbtn_spot_open,0,0,0},
     			{R.drawable.generalbtn_curtain_a,R.drawable.generalbtn_curtain_a_open,R.drawable.generalbtn_curtain,R.drawable.generalbtn_curtain_open,0,0,0},
     			{R.drawable.generalbtn_projection_a,R.drawable.generalbtn_projection_a,R.drawable.generalbtn_projection,R.drawable.generalbtn_projection,1,0,0},
     			{R.drawable.generalbtn_browser_a,R.drawable.generalbtn_browser_a,R.drawable.generalbtn_browser,R.drawable.generalbtn_browser,0,0,0},
     			{R.drawable.generalbtn_broadcast_a,R.drawable.generalbtn_broadcast_a_un,R.drawable.generalbtn_broadcast,R.drawable.generalbtn_broadcast_un,1,0,0}
    	};
    	return img;
    }   
    
    /**
     * 根据控制栏的方向设置gridview的大小、列数和边距
     */
    public void updateGridviewLocation(){ 
    	// The cast requires this view to sit in a FrameLayout with layout params already set, and
    	// mParent must have been given through setmParent.
    	mGridviewParams = (FrameLayout.LayoutParams)getLayoutParams(); 
    	mGridviewParams.leftMargin=AndroidUtils.transform(30);
    	mGridviewParams.rightMargin=AndroidUtils.transform(30);
    	mGridviewParams.topMargin=AndroidUtils.transform(30);
    	mGridviewParams.bottomMargin=AndroidUtils.transform(30);
    	
    	// Example: with numPerLine 6 and 50 per button, the long side is 6*50+30 = 330 units
    	// before AndroidUtils.transform.
    	int picWith = 50;
    	switch (mParent.getDir()) {
		// Directions 0 and 2 give a vertical bar: fixed height, two columns and width 120 when
		// isDouble or one column and width 76, and top/bottom margins of 80 and 55 swapped by
		// isLeft.
		case 0:
			mGridviewParams.height=AndroidUtils.transform(numPerLine*picWith+30);
			if(isDouble){
				mGridviewParams.width=AndroidUtils.transform(120);
				setNumColumns(2);
			}else{
				mGridviewParams.width=AndroidUtils.transform(76);
				setNumColumns(1);
			}
			if(mParent.isLeft){
				mGridviewParams.topMargin=AndroidUtils.transform(80);
				mGridviewParams.bottomMargin=AndroidUtils.transform(55);
			}else{
				mGridviewParams.topMargin=AndroidUtils.transform(55);
				mGridviewParams.bottomMargin=AndroidUtils.transform(80);
			}
			break;
		// Directions 1 and 3 give a horizontal bar of numPerLine columns with wrap-content height;
		// the 80/55 margins move to left and right.
		case 1:
			setNumColumns(numPerLine);
			mGridviewParams.width=AndroidUtils.transform(numPerLine*picWith+30);
			mGridviewParams.height=LayoutParams.WRAP_CONTENT;
			if(mParent.isLeft){
				mGridviewParams.leftMargin=AndroidUtils.transform(80);
				mGridviewParams.rightMargin=AndroidUtils.transform(55);
			}else{
				mGridviewParams.leftMargin=AndroidUtils.transform(55);
				mGridviewParams.rightMargin=AndroidUtils.transform(80);
			}
			break;
		case 2:
			mGridviewParams.height=AndroidUtils.transform(numPerLine*picWith+30);
			if(isDouble){
				mGridviewParams.width=AndroidUtils.transform(120);
				setNumColumns(2);
			}else{
				mGridviewParams.width=AndroidUtils.transform(76);
				setNumColumns(1);
			}
			if(mParent.isLeft){
				mGridviewParams.topMargin=AndroidUtils.transform(80);
				mGridviewParams.bottomMargin=AndroidUtils.transform(55);
			}else{
				mGridviewParams.topMargin=AndroidUtils.transform(55);
				mGridviewParams.bottomMargin=AndroidUtils.transform(80);
			}
			
			break;
		case 3:
			setNumColumns(numPerLine);
			mGridviewParams.width=AndroidUtils.transform(numPerLine*picWith+30);
			mGridviewParams.height=LayoutParams.WRAP_CONTENT;
			
			if(mParent.isLeft){
				mGridviewParams.leftMargin=AndroidUtils.transform(80);
				mGridviewParams.rightMargin=AndroidUtils.transform(55);
			}else{
				mGridviewParams.leftMargin=AndroidUtils.transform(55);
				mGridviewParams.rightMargin=AndroidUtils.transform(80);
			}
			break;
		// Any other direction keeps only the 30 margins and the current size and column count.
		default:
			break;
		}
    	setLayoutParams(mGridviewParams);
    }
    
    //按键实现动作
    public void setButtonOnClick(PageTopMenu.ButtonOnClick btnOnClick) {
		// Every click path calls this callback, so it must be set before the first tap.
		mButtonOnClick = btnOnClick;
	}

	public GeneralButtonBar getmParent() {
		return mParent;
	}

	public void setmParent(GeneralButtonBar mParent) {
		this.mParent = mParent;
	}

    /**
     * grdiview的item长按监听器
     * @param view  view
     * @param position  长按时grdiview的item位置
     */
	public void onItemLongClickListener(View view, int position) {
		// The slot is kept for changeImageview, which runs once the dialog reports a choice
		// through setButtonInt.
		longSelectedPosition = position;
		initReplaceDialog();
	}
    
    /**
     * grdiview的item点击监听器
     * @param view  view
     * @param position  点击时grdiview的item位置
     * @return 点击的标记，不可用时为-1
     */
    public int onItemClickListener(View view,int position){
    	// The slot's state picks which drawable is passed on, so the same button runs a different
    	// switch case when on or off.
    	selectedPosition = position;
    	int [] idState = showImagesOrder.get(position);
    	int pic = idState[0];
		int state = idState[1];
		int btnType = -1;
		// Buttons with a 1 in column 6 respond only inside ReaderActivity; other taps on them
		// return -1 and change nothing.
		if(mContext instanceof ReaderActivity||showImagess.get(idState[0])[6]==0){
			// Runs before the tap so an active laser pen is switched off first. If the tapped slot
			// is the pen itself, its array is edited in place but state was read above, so an on
			// pen reaches the pen_a case, reports no success, and ends off.
			handleSpecialOperations();// 特殊操作，关闭已打开的激光笔
			btnType = onItemImageClickListenter(showImagess.get(pic)[state]);
			if(isSuccess){
				// Flips parity inside the same text group. Example: state 2 gives 1-0+2 = 3, and
				// state 3 gives 1-1+2 = 2.
				int []id_State = {pic,1-state%2+state/2*2};
				showImagesOrder.put(position,id_State);//获取互补状态
				// Reset so the next tap starts from false.
				isSuccess = false;
			}
			mMenusAdapter.notifyDataSetChanged();
		}
		return btnType;
    }
    
    /**
     * item点击事件监听器
     * @param image     当前点击ID
     * @return          点击的标记
     */
	public int onItemImageClickListenter(int image) {
		// Matches the drawable, not the slot, and both images of a row's text pair lead to the
		// same case. btntype stays -1 for actions such as turning something off. Cases that make
		// no callback, like settings or an already open note widget, leave isSuccess unchanged.
		int btntype = -1;
		switch (image) {
		
			// 激光笔
			case R.drawable.generalbtn_pen_a_un:
			case R.drawable.generalbtn_pen_un:
				LogTag.i("按钮", "激光笔");
				btntype = ButtonType.PEN_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_pen_a_un, true);
				// Marked on whatever the callback answers, so handleSpecialOperations will try to
				// switch the pen off before the next tap.
				picToState.put(R.drawable.generalbtn_pen_a_un, true);
				mMenusAdapter.notifyDataSetChanged();//刷新 状态
				break;
			case R.drawable.generalbtn_pen_a:
			case R.drawable.generalbtn_pen:
				LogTag.i("按钮", "不适用激光笔" );
				// Reports no success so the tile is not flipped here; switching the pen off is
				// done by handleSpecialOperations.
				isSuccess = false;
				break;
			
			// 草稿
			case R.drawable.generalbtn_draft:
			case R.drawable.generalbtn_draft_a:
				LogTag.i("按钮", "草稿");
				btntype = ButtonType.DRAFT_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_draft_a, true);
				// Only a successful open records the class tool as active.
				if (isSuccess) {
					mCurrentClass = 1;
				}
				break;
			
			// 截屏
			case R.drawable.generalbtn_screen:
			case R.drawable.generalbtn_screen_a:
				LogTag.i("按钮", "截屏");
				btntype = ButtonType.CAP_SCREEN_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_screen_a, true);
				break;
			
			// 拍照
			case R.drawable.generalbtn_camera:
			case R.drawable.generalbtn_camera_a:
				LogTag.i("按钮", "拍照" );
				btntype = ButtonType.CAMERA_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_camera_a, true);
				if (isSuccess) {
					mCurrentClass = 1;
				}
				
				break;
				
			
			case R.drawable.generalbtn_set:
			case R.drawable.generalbtn_set_a:
				LogTag.i("按钮", "设置" );
				btntype = ButtonType.SET_BUTTON;
				// showSettingView toggles the dialog; isSuccess is not set here, so the tile does
				// not flip.
				showSettingView();
				break;
				
			
			case R.drawable.generalbtn_lock:
			case R.drawable.generalbtn_lock_a:
				LogTag.i("按钮", "锁屏" );
				btntype = ButtonType.LOCK_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_lock_a, true);
				
				// The on state is stored even when the callback fails, while mCurrentBroadcast
				// changes only on success.
				if (isSuccess) {
					mCurrentBroadcast = R.drawable.generalbtn_lock_a;//开启
				}
				picToState.put(R.drawable.generalbtn_lock_a, true);
				mMenusAdapter.notifyDataSetChanged();
				break;

				
			case R.drawable.generalbtn_lock_a_un:
			case R.drawable.generalbtn_lock_un:
				LogTag.i("按钮", "解屏" );
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_lock_a, false);
				if (isSuccess) {
					mCurrentBroadcast = -1;//关闭
				}
				picToState.put(R.drawable.generalbtn_lock_a, false);
				mMenusAdapter.notifyDataSetChanged();
				break;

			case R.drawable.generalbtn_notes:
			case R.drawable.generalbtn_notes_a:
				LogTag.i("按钮", "批注" );
				btntype = ButtonType.NOTES_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_notes_a, true);
				if (isSuccess) {
					mCurrentClass = 1;
				}
				break;

			case R.drawable.generalbtn_notes_a_un:
			case R.drawable.generalbtn_notes_un:
				LogTag.i("按钮", "不显示批注" );
				mCurrentClass = -1;
				isSuccess = true;
				break;

			case R.drawable.generalbtn_piano:
			case R.drawable.generalbtn_piano_a:
				LogTag.i("按钮", "钢琴" );
				btntype = ButtonType.PIANO_BUTTON;
				// Piano, monitor and metronome start an activity directly and always count as
				// success; their rows repeat one image for both states, so the flip has no visible
				// effect.
				Intent newIntent = new Intent(mContext, PianoActivity.class);
				mContext.startActivity(newIntent);
				isSuccess = true;
				break;

			case R.drawable.generalbtn_monitor:
			case R.drawable.generalbtn_monitor_a:
				LogTag.i("按钮", "监控" );
				btntype = ButtonType.MONITOR_BUTTON;
				Intent monitorIt = new Intent(mContext,Monitorctivity.class);
				mContext.startActivity(monitorIt);
				isSuccess = true;
				break;

			
			case R.drawable.generalbtn_metronome:
			case R.drawable.generalbtn_metronome_a:
				LogTag.i("按钮", "节拍器");
				btntype = ButtonType.METRONOME_BUTTON;
				Intent intent2 = new Intent(mContext,
						Metronome.class);
				mContext.startActivity(intent2);
				isSuccess = true;
				break;
			case R.drawable.generalbtn_projection:	
			case R.drawable.generalbtn_projection_a:
				//投影
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_projection_a, true);
				break;
			case R.drawable.generalbtn_projection_a_open:
			case R.drawable.generalbtn_projection_open:
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_projection_a, false);
				break;
				
				
				
			case R.drawable.generalbtn_amplify:
			case R.drawable.generalbtn_amplify_a:			
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_amplify_a, true);
				picToState.put(R.drawable.generalbtn_amplify_a, true);//保存状态
				LogTag.i("按钮", "放大" );
				mMenusAdapter.notifyDataSetChanged();//刷新 状态
				break;
			case R.drawable.generalbtn_amplify_a_un:
			case R.drawable.generalbtn_amplify_un:
				LogTag.i("按钮", "解除放大" );
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_amplify_a, false);
				picToState.put(R.drawable.generalbtn_amplify_a, false);
				mMenusAdapter.notifyDataSetChanged();
				break;
			case R.drawable.generalbtn_eraser:
			case R.drawable.generalbtn_eraser_a:
				LogTag.i("按钮", "橡皮" );
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_eraser_a, true);
				break;
				
			case R.drawable.generalbtn_note:
			case R.drawable.generalbtn_note_a:
				LogTag.i("按钮", "便签" );
				btntype = ButtonType.NOTE_BUTTON;
				// When the note widget is already open no call is made and isSuccess keeps its
				// previous value.
				if (!NoteWidgetView.NOTE_WIDGET_OPENED) {
					isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_note_a, true);
				} 
				break;
				
			case R.drawable.generalbtn_black:	
			case R.drawable.generalbtn_black_a:
				LogTag.i("按钮", "黑屏" );
				btntype = ButtonType.BLACK_BUTTON;
				picToState.put(R.drawable.generalbtn_black_a, true);
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_black_a, true);
				mMenusAdapter.notifyDataSetChanged();
				break;
			case R.drawable.generalbtn_black_a_un:
			case R.drawable.generalbtn_black_un:
				LogTag.i("按钮", "取消黑屏" );
				picToState.put(R.drawable.generalbtn_black_a, false);
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_black_a, false);
				mMenusAdapter.notifyDataSetChanged();
				break;
			case R.drawable.generalbtn_printscreen:	
			case R.drawable.generalbtn_printscreen_a:
				LogTag.i("按钮", "截图" );
				btntype = ButtonType.PRINTSCREEN_BUTTON;
				// Print screen toggles on its own picToState entry rather than on the tile state,
				// since its row repeats one image; a missing entry counts as off.
				if(!picToState.get(R.drawable.generalbtn_printscreen_a, false)){
					isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_printscreen_a, true);
					picToState.put(R.drawable.generalbtn_printscreen_a, true);
				}else{
					isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_printscreen_a, false);
					picToState.put(R.drawable.generalbtn_printscreen_a, false);
				}
				
				
				break;
				
			case R.drawable.generalbtn_browser:	
			case R.drawable.generalbtn_browser_a:
				//浏览器
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_browser_a, true);
				break;
			case R.drawable.generalbtn_nosound:
			case R.drawable.generalbtn_nosound_a:
				LogTag.i("按钮", "静音" );
				btntype = ButtonType.SILENT_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_nosound_a, true);
				picToState.put(R.drawable.generalbtn_nosound_a, true);
				mMenusAdapter.notifyDataSetChanged();
				break;
			case R.drawable.generalbtn_nosound_a_un:
			case R.drawable.generalbtn_nosound_un:
				LogTag.i("按钮", "解除静音" );
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_nosound_a, false);
				picToState.put(R.drawable.generalbtn_nosound_a, false);
				mMenusAdapter.notifyDataSetChanged();
				break;
				
			case R.drawable.generalbtn_screenrecording_a_un:
			case R.drawable.generalbtn_screenrecording_un:
				LogTag.i("按钮", "有声录屏" );
				btntype = ButtonType.SCREENRECORDING_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_screenrecording_a_un, true);
				if (isSuccess) {
					mCurrentClass = 1;
				}
				break;
				
			case R.drawable.generalbtn_nosoundmonitor:
			case R.drawable.generalbtn_nosoundmonitor_a:
				LogTag.i("按钮", "静音录屏" );
				btntype = ButtonType.SILENT_RECORDSCREEN_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_nosoundmonitor_a, true);
				if (isSuccess) {
					mCurrentClass = 1;
				}
				break;
				
			case R.drawable.generalbtn_spot:
			case R.drawable.generalbtn_spot_a:
				btntype = ButtonType.SPOT_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_spot_a, true);
				picToState.put(R.drawable.generalbtn_spot_a, true);
				break;
				
			case R.drawable.generalbtn_spot_a_open:
			case R.drawable.generalbtn_spot_open:
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_spot_a, false);
				picToState.put(R.drawable.generalbtn_spot_a, false);
				break;
				
			case R.drawable.generalbtn_curtain:
			case R.drawable.generalbtn_curtain_a:
				btntype = ButtonType.CURTAIN_BUTTON;
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_curtain_a, true);
				picToState.put(R.drawable.generalbtn_curtain_a, true);
				break;
				
			case R.drawable.generalbtn_curtain_a_open:
			case R.drawable.generalbtn_curtain_open:
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_curtain_a, false);
				picToState.put(R.drawable.generalbtn_curtain_a, false);
				break;
			case R.drawable.generalbtn_broadcast:
			case R.drawable.generalbtn_broadcast_a:
				LogTag.i("按钮", "屏幕广播" );
				// Stored before the callback, as with black screen; success also records broadcast
				// as the active one of the lock/broadcast pair.
				picToState.put(R.drawable.generalbtn_broadcast_a, true);//保存状态
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_broadcast_a, true);
				if (isSuccess) {
					mCurrentBroadcast = R.drawable.generalbtn_broadcast_a;//开启
				}
				mMenusAdapter.notifyDataSetChanged();//刷新 状态
				break;
			
			case R.drawable.generalbtn_broadcast_a_un:
			case R.drawable.generalbtn_broadcast_un:
				LogTag.i("按钮", "取消屏幕广播" );
				picToState.put(R.drawable.generalbtn_broadcast_a, false);
				isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_broadcast_a, false);
				if (isSuccess) {
					mCurrentBroadcast = -1;//关闭
				}
				mMenusAdapter.notifyDataSetChanged();
				break;

			// Unknown drawables return -1 and leave isSuccess unchanged.
			default:
				break;
			}
		return btntype;
	}
    
	/**
	 * 激光笔打开时，点击其他按钮关闭激光笔 
	 * 激光笔关闭时，点击其他按钮不影响
	 */
	private void handleSpecialOperations() {
		// Acts only when the pen is recorded on. The tile goes back to the off state of the
		// current text mode (0 or 2) in place, then the callback is told to switch the pen off;
		// its answer is ignored and the pen is marked off either way.
		if(picToState.get(R.drawable.generalbtn_pen_a_un,false)){
			int pos = picToPos.get(R.drawable.generalbtn_pen_a_un,-1);
			// -1 means the pen has no slot, so only the callback and the state map are updated.
			if(pos!=-1){
				if(isShowCharacters)
					showImagesOrder.get(pos)[1] = 0;
				else
					showImagesOrder.get(pos)[1] = 2;
			}
			mButtonOnClick.buttonClick(R.drawable.generalbtn_pen_a_un,false);
			picToState.put(R.drawable.generalbtn_pen_a_un,false);
		}
	}
	
    /**
     * 从弹窗上获取到的button值，新button值打开，旧button值转化为对应结果
     * @param pic  从弹窗上获取到的button值
     */
    private void changeImageview(int pic) {  
    	// pic is an index into showImagess. If the chosen button already has a slot, that slot
    	// becomes {0, 0}, a space button in state 0, so a button never appears twice. Example:
    	// choosing the button at slot 3 for a long press on slot 7 leaves slot 3 blank and slot 7
    	// showing it.
    	int pos = picToPos.get(showImagess.get(pic)[0],-1);
    	//清除该按钮原来的位置
    	if(pos!=-1){
    		int state = showImagesOrder.get(pos)[1];
    		showImagesOrder.put(pos, new int[2]);
    	}
    	//清除被替换按钮的位置
    	int poss= picToPos.indexOfValue(longSelectedPosition);
    	if(poss>=0) picToPos.put(picToPos.keyAt(poss), -1);
		//添加新值
        picToPos.put(showImagess.get(pic)[0],longSelectedPosition);
        // The new tile takes the button's stored on/off state in the current text mode.
        int state = getState(picToState.get(showImagess.get(pic)[0], false));
        int []id_State = {pic,state};
        showImagesOrder.put(longSelectedPosition, id_State);
        saveImageSequence();//位置改变后同步修改配置文件，下次进入获取配置也随之生效
    }
    
    /**
     * 获取状态是否为true(是否打开)
     * 根据是否显示文字，拼接相对应的状态值
     * @param bool 是否打开
     * @return 0,1,2,3
     */
    private int getState(Boolean bool){
    	// Example: on with text hidden gives 3; off with text shown gives 0.
    	if(bool){
    		if(isShowCharacters)
        		return 1;
        	else
        		return 3;
    	}else{
    		if(isShowCharacters)
        		return 0;
        	else
        		return 2;
    	}
    }
    
    /**
     * 初始化ReplaceBarDialog
     */
    private void initReplaceDialog(){
    	// The dialog gets the visible list, so its choices are indices into showImagess, and this
    	// view as the callback that receives the choice.
    	ReplaceBarDialog.getInstance(mContext,showImagess,this).show();
    }
    
    /**
     * 设置批注等按钮的状态
     * @param i  当前课堂工具状态
     */
    public void setCurrentClass(int i){
    	// Lets outside code set the class-tool flag that draft, camera, notes and screen recording
    	// set to 1 on success, then redraws.
    	mCurrentClass = i;
    	mMenusAdapter.notifyDataSetChanged();
    }
    
    //根据图片序号获取按钮的开关状态
    public boolean getStateByPic(int i){
    	// i is an index into showImagess; indices past the end count as off, and the lookup key is
    	// the row's column-0 drawable.
    	boolean state=false;
    	if(i>=showImagess.size()){
    		state=false;
    	}else{
    		int basePic = showImagess.get(i)[0];
			state =  picToState.get(basePic,false);
    	}
    	return state;
    }
    
    //双列竖排时，把gridview的位置转换为按钮序号
    public int updateBtnsPosition(int position){
    	// In a vertical two-column bar the grid fills row by row, so even grid positions are the
    	// first column (slots 0-5) and odd ones the second (slots 6-11). Example: position 4 gives
    	// 2, and position 5 gives 5/2+6 = 8. Other layouts return the position unchanged.
    	if(isDouble){
    		if(mParent.getDir()==0||mParent.getDir()==2){
    			if(position%2==0){
    				position = position/2;
    			}else{
    				position = position/2+numPerLine;
    			}
    		}
    	}
    	return position;
    }
    
    /**
     * 显示设置界面
     */
    private void showSettingView(){
    	// The dialog is created once and reused: later calls dismiss and save it if it is open, or
    	// show it and reload the stored values if it is closed.
    	if(mSettingView==null){
    		mSettingView = new SettingView(mContext);
    		mSettingView.setCancelable(true);
    		mSettingView.setCanceledOnTouchOutside(false);
    		mSettingView.show();
    		mSettingView.setOnSettingCompleteListener(new SettingView.IOnSettingComplete() {
				@Override
				public void complete() {
					mSettingView.saveNewValue();
				}
			});
    		mSettingView.setOnCheckedChangerListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					switch (buttonView.getId()) {
					case R.id.cbx_show_name_in_toolbar://是否显示文字
						
						// Text mode moves every state by 2, so the layout is refreshed and the
						// slot table is rebuilt from preferences and picToState.
						setShowCharacters(isChecked);
						updateGridviewLocation();
						setImageSequence();
						mMenusAdapter.notifyDataSetChanged();
						break;
					case R.id.cbx_show_double_row://双显示
						// Double rows change showNum and the layout only; the slot table is not
						// rebuilt, so no padding is added until setImageSequence runs again.
						setDouble(isChecked);
						updateGridviewLocation();
						mMenusAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			});
    		mSettingView.loadOldValue();
    	}else{
    		if(mSettingView.isShowing()){
    			mSettingView.dismiss();
    			mSettingView.saveNewValue();
    		}else{
    			mSettingView.show();
    			mSettingView.loadOldValue();
    		}
    	}
    	
    }

	@Override
	public void setButtonInt(int pic) {
		// Called by ReplaceBarDialog through IReplaceButtonCallback with the chosen showImagess
		// index; after the move and redraw the dialog is released through destory.
		changeImageview(pic);
		mMenusAdapter.notifyDataSetChanged();
		ReplaceBarDialog.destory();

	}
	
	/**
	 * 关闭所有工具点亮的按钮
	 */
	public void closeAll(){
		// Each button marked on and placed in a slot is switched off by simulating a tap on that
		// slot, which runs its off case and flips the tile; buttons without a slot are only marked
		// off. A tap that fails the ReaderActivity check in onItemClickListener leaves its button
		// on.
		for(int i=0;i<picToState.size();i++){
			if(picToState.get(picToState.keyAt(i))){
				int pos = picToPos.get(picToState.keyAt(i),-1);
				if(pos!=-1){
					onItemClickListener(null, pos);
				}else
					picToState.put(picToState.keyAt(i), false);
			}
			
		}
		mMenusAdapter.notifyDataSetChanged();
	}
	
	public void update(){
		mMenusAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 按钮的状态因为其他操作而改变时设置按钮的亮灭状态
	 * @param resid  按钮id
	 */
	public void notifyGeneralBtnForControlStateChanged(int resid) {
		// Maps ids of other control views to a button key and the on/off value to store. For an id
		// not listed the key stays 0, so false is stored under 0, which matches no slot because
		// resource ids are nonzero, and only a redraw follows.
		int key=0;
        boolean state=false;

        switch (resid){
            case R.id.img_home_screen_broadcast:// 屏幕广播中
            	key=R.drawable.generalbtn_broadcast_a;
            	state=true;
                break;
            case R.id.img_home_cancel_screen_broadcast:// 取消屏幕广播
            	key=R.drawable.generalbtn_broadcast_a;
            	state=false;
                break;
            case R.id.img_home_mute:
            	key=R.drawable.generalbtn_nosound_a;
            	state=false;
                break;
            case R.id.img_home_un_mute:
            	key=R.drawable.generalbtn_nosound_a;
            	state=true;     
                break;
            case R.id.img_home_black_screen:
            	key=R.drawable.generalbtn_black_a;
            	state=true;
                break;
            case R.id.img_home_un_black_screen:
            	key=R.drawable.generalbtn_black_a;
            	state=false;           	
                break;
            case R.id.img_home_un_lock:
            	key=R.drawable.generalbtn_lock_a;
          	state=false;
                break;
            default:
                break;
        }
         // Stored even when the button has no slot, so a later setImageSequence or replacement
         // shows the right state.
         picToState.put(key,state);//保存状态
        int pos = picToPos.get(key,-1);
        if(pos!=-1){
        	int []id_State = showImagesOrder.get(pos);
        	int pic=id_State[0],curstate = id_State[1];
        	// The tile flips only when its parity disagrees with the new state, keeping its text
        	// group. Example: state 2 with state true becomes 1-0+2 = 3.
        	if(curstate%2!=(state?1:0)){
        		int []new_id_State = {pic,1-curstate%2+curstate/2*2};
        		showImagesOrder.put(pos, new_id_State);
        	}
        }
        mMenusAdapter.notifyDataSetChanged();
    }	
}
