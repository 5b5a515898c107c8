/*
 * Runs the reader's top toolbar. It inflates a row of buttons into this hidden overlay and sends
 * every click through one shared listener. Each button either calls the host's ButtonOnClick,
 * opens a lazily built dialog or popup, starts an activity, or sends a command to
 * BroadcastService. Several buttons remove message 0 from the host Handler when they open a panel,
 * and the panel's dismiss or cancel callback posts it again after KEEP_SHOW_TIME. setHandler and
 * setAllButtonClick must be called before any click, and the context must be a ReaderActivity for
 * most buttons.
 */
package com.galvovex.dps.view.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.ButtonType;
import com.galvovex.dps.view.dialog.AskQuestionDialog;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.glossary.GlossaryActivity;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.menu.outline.MenuDropDialog;
import com.galvovex.dps.view.menu.preview.BrowseActivity;
import com.galvovex.dps.view.menu.search.MenuSearchDialog;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.screenshot.ScreenShotManager;

/**
 * 说明: 界面顶部菜单
 */
public class PageTopMenu extends FrameLayout {
	/**
	 * Built on the first screenshot-manager click; later clicks only show it again and reload it.
	 */
	private ScreenShotManager mScreenShotManager;
	private EducationRecordDialog eRecordDialog;

	private LayoutInflater layoutInflater;
	/**
	 * Milliseconds since the epoch of the latest touch that reached onTouchEvent; public so other
	 * code can read it.
	 */
	public long touchTime;
	private Context context;
	private RelativeLayout btnViews;// 工具条
	private Button btnQuestion;// 问题申报
	private Button btnSendBroadCast;// 锁屏广播
	private Button btnSetSliecne;// 允许沉默广播
	private Button btnReturn;// 返回按钮
	private Button btSlidbar;// 目录
	private Button btnBrowse;// 预览
	private Button btnScrrenShot;// 截屏
	private Button btnScrrenShotManager;// 截屏管理
	private Button btnEducationRecord;// 教育笔记
	private Button mBookmark; // 书签
	private Button mBtnGlossary; // 词典
	private Button search;
	
	private BitmapDrawable bitmapDrawable;
	/**
	 * Lock toggle: false means the next click sends TEACHER_LOCK_SCREEN.
	 */
	private boolean hasBroadcast;
	/**
	 * Mute toggle: false means the next click sends TEACHER_CANCEL_MUTE.
	 */
	private boolean hasSetSlience = false;

	/**
	 * Null until setHandler is called, but several click cases use it without a null check.
	 */
	private Handler mHandler;
	private ButtonOnClick allButtonOnClick;
	private Cover mCover;
	/**
	 * These dialogs are created on first use and reused on later clicks.
	 */
	private MenuDropDialog muDropDialog = null;
	private MenuSearchDialog mSearchDialog = null;
	private BookMarkView mBookmarkDialog = null;
	private AskQuestionDialog mAskQuestionDialog = null;
	/**
	 * Brightness from 0 to 255, read when the brightness dialog opens; the Cancel button restores
	 * it.
	 */
	private int lightNum = 100 ; // 亮度
	
    /**
     * Reused buffer for the search button's on-screen x and y.
     */
    private int[] location = new int[2];
	
	/**
	 * 构造函数
	 * 
	 * @param mContext
	 *            Context
	 * @param cover
	 *            Cover
	 */
	public PageTopMenu(Context mContext, Cover cover) {
		super(mContext);
		context = mContext;
		mCover = cover;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so initViews supplies the layout params when adding it.
		btnViews = (RelativeLayout) layoutInflater.inflate(R.layout.page_top_menu, null);
		btnQuestion = (Button) btnViews.findViewById(R.id.question);
		btnQuestion.setOnClickListener(onClickListener);
		btnSendBroadCast = (Button) btnViews.findViewById(R.id.sendbraodcast);
		btnSendBroadCast.setOnClickListener(onClickListener);
		btnSetSliecne = (Button) btnViews.findViewById(R.id.setSlienceBroadcast);
		btnReturn = (Button) btnViews.findViewById(R.id.return_page);
		btnReturn.setOnClickListener(onClickListener);
		btnSetSliecne.setOnClickListener(onClickListener);
		btSlidbar = (Button) btnViews.findViewById(R.id.slidbar);
		btSlidbar.setOnClickListener(onClickListener);
		btnBrowse = (Button) btnViews.findViewById(R.id.browseview);
		btnBrowse.setOnClickListener(onClickListener);
		btnScrrenShot = (Button) btnViews.findViewById(R.id.screenShot);
		btnScrrenShot.setOnClickListener(onClickListener);
		btnScrrenShotManager = (Button) btnViews
				.findViewById(R.id.screenShotManager);
		btnScrrenShotManager.setOnClickListener(onClickListener);

		btnEducationRecord = (Button) btnViews.findViewById(R.id.education_record);
		btnEducationRecord.setOnClickListener(onClickListener);
		
		mBookmark = (Button) btnViews.findViewById(R.id.mark);
		mBookmark.setOnClickListener(onClickListener);
		
		mBtnGlossary = (Button) btnViews.findViewById(R.id.btn_glossary);
		mBtnGlossary.setOnClickListener(onClickListener);
        
        search = (Button) btnViews.findViewById(R.id.search);
        search.setOnClickListener(onClickListener);
		
		// The "glossary_has_load" flag in the "data" preferences is read only here, so a later
		// change shows up only in a newly built menu.
		if(context.getSharedPreferences("data", Context.MODE_PRIVATE).
				getBoolean("glossary_has_load", false)) {
			mBtnGlossary.setVisibility(View.VISIBLE);
		} else {
			mBtnGlossary.setVisibility(View.GONE);
		}
		

		// Attaches the toolbar and starts hidden.
		initViews();
	}

	public Cover getCover() {
		return mCover;
	}

	public void setCover(Cover cover) {
		this.mCover = cover;
	}
	
	/**
	 * Returns the education record dialog, or null before the first education-record click.
	 */
	public EducationRecordDialog getEducationRecordDialog()
	{
		if(eRecordDialog!=null)
		{
			return eRecordDialog;
		}
		else
		{
			return null;
		}
	}

	private void initViews() {
		addView(btnViews, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Stays invisible until showView is called.
		this.setVisibility(INVISIBLE);
	}

	/**
	 * 显示顶部菜单操作
	 */
	public void showView() {
		// The view is made visible before the push-in animation starts.
		this.setVisibility(View.VISIBLE);
		Animation startAnimation = AnimationUtils.loadAnimation(context,
				R.anim.push_top_in);
		startAnimation(startAnimation);
	}

	/**
	 * 清除顶部菜单操作
	 */
	public void clearView() {
		Animation clearAnimation = AnimationUtils.loadAnimation(context,
				R.anim.push_top_out);
		// The push-out animation is started before the view is hidden.
		startAnimation(clearAnimation);
		this.setVisibility(View.INVISIBLE);

	}

	public boolean onTouchEvent(MotionEvent event) {
		// Records the time, then leaves event handling to FrameLayout.
		touchTime = System.currentTimeMillis();
		LogTag.i("View", touchTime + "");
		return super.onTouchEvent(event);
	}

	/**
	 * 释放内存
	 */
	public void releaseResource() {
		if (bitmapDrawable != null) {
			bitmapDrawable.getBitmap().recycle();
		}
		// The field is nulled, so a second call skips this block.
		if (btnViews != null) {
			btnViews.destroyDrawingCache();
			btnViews.clearAnimation();
			btnViews = null;
		}
	}

	/**
	 * Shared by every toolbar button and chosen by view id. btnType keeps -1 for buttons that have
	 * no ButtonType, and it is passed to readButtonInfo after the switch.
	 */
	ButtonOnClickListener onClickListener = new ButtonOnClickListener() {
		@Override
		public void onClick(View v) {
			int btnType = -1;
			// The intent is null at the start of each click, so the broadcast cases always build a
			// new one.
			Intent intent = null;
			switch (v.getId()) {
			// 返回按钮
			case R.id.return_page:
				// Return is handed to the host with open set to true.
				allButtonOnClick.buttonClick(v.getId(), true);
				break;
			// 词典按钮
			case R.id.btn_glossary:
				// Removes message 0 from the host handler before the glossary activity starts.
				mHandler.removeMessages(0);
				Intent glossaryIntent = new Intent(context,
						GlossaryActivity.class);
				context.startActivity(glossaryIntent);
				break;

			// 广播按钮
			case R.id.sendbraodcast:
				if (intent == null) {
					intent = new Intent(context, BroadcastService.class);
				}

				// 教师发出锁屏pad解锁广播
				if (hasBroadcast) {
					// The command is sent as the enum ordinal under "broadcast_service", so the
					// receiver depends on BroadcastCommand's order. Example: on the first click
					// hasBroadcast is false, so lock is sent, the lock icon is shown and the flag
					// becomes true; the second click sends unlock.
					intent.putExtra(BroadcastTypeKey, BroadcastCommand.TEACHER_UNLOCK_SCREEN.ordinal());
					btnSendBroadCast.setBackgroundResource(R.drawable.unlock);
				} else {
					// 教师发出pad锁屏广播
					intent.putExtra(BroadcastTypeKey, BroadcastCommand.TEACHER_LOCK_SCREEN.ordinal());
					btnSendBroadCast.setBackgroundResource(R.drawable.lock);
				}
				hasBroadcast = !hasBroadcast;
				context.startService(intent);
				break;

			// 允许沉默广播按钮
			case R.id.setSlienceBroadcast:
				if (intent == null) {
					intent = new Intent(context, BroadcastService.class);
				}

				// 教师发出允许沉默广播
				if (hasSetSlience) {
					intent.putExtra(BroadcastTypeKey, BroadcastCommand.TEACHER_MUTE.ordinal());
					btnSetSliecne.setBackgroundResource(R.drawable.sound_on);
					hasSetSlience = false;
				} else {
					// 教师发出取消允许沉默广播
					intent.putExtra(BroadcastTypeKey, BroadcastCommand.TEACHER_CANCEL_MUTE.ordinal());
					btnSetSliecne.setBackgroundResource(R.drawable.sound_off);
					hasSetSlience = true;
				}
				context.startService(intent);
				break;

			//问题申报
		        case R.id.question:
		   	if (mAskQuestionDialog == null) {
		   	    mAskQuestionDialog = new AskQuestionDialog(context);   
		   	}
		   	// The same dialog instance is shown on every click.
		   	mAskQuestionDialog.show();
		    break;
			// 书签
			case R.id.mark:
				btnType = ButtonType.BOOKMARK_BUTTON;
				// Removes message 0 while the bookmark popup is open; its dismiss listener posts
				// it again after 3 seconds.
				mHandler.removeMessages(0);
				if (mBookmarkDialog == null) {
					mBookmarkDialog = new BookMarkView(context);
					mBookmarkDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							mHandler.sendEmptyMessageDelayed(0, KEEP_SHOW_TIME);
						}
					});
				}
				// The cast throws ClassCastException if the context is not a ReaderActivity.
				ReaderLayout rea = ((ReaderActivity) context)
						.getReaderLayout();
				if (rea != null) {
					Page page = rea.getPage();
					if (rea != null && page != null) {
						// Anchored to the clicked button and opened for the current page index;
						// nothing is shown when the reader has no page.
						mBookmarkDialog.show(v, page.getIndex());
					}
				}
				break;

			// 预览
			case R.id.browseview:
				btnType = ButtonType.THUMBNAV_BUTTON;
				showBrowseActivity();
				break;

			// 目录
			case R.id.slidbar:
				btnType = ButtonType.CATALOG_BUTTON;
				mHandler.removeMessages(0);
				// With no title images a toast is shown and the switch ends without opening the
				// dialog, but readButtonInfo still receives CATALOG_BUTTON.
				if (mCover.getTitleImages().isEmpty()) {
					Toast.makeText(context, "目录为空", Toast.LENGTH_SHORT).show();
					break;
				} else {
					if (muDropDialog == null) {
						// Built with the cover held at that moment; a later setCover does not
						// reach an existing dialog.
						muDropDialog = new MenuDropDialog(PageTopMenu.this, context,
								mCover, R.style.dialog);
						// Touching outside cancels the dialog, which fires the cancel listener
						// that posts message 0 again.
						muDropDialog.setCanceledOnTouchOutside(true);
						muDropDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mHandler.sendEmptyMessageDelayed(0, KEEP_SHOW_TIME);
							}
						});
					}
				}
				muDropDialog.show();
				break;
			case R.id.screenShotManager:
				// Unlike the bookmark and record cases, the reader layout and page are not
				// null-checked here.
				showScreenShotManager(((ReaderActivity) context)
						.getReaderLayout().getPage().getIndex());
				break;

			case R.id.education_record:
				btnType = ButtonType.RECORD_BUTTON;
				ReaderLayout r = ((ReaderActivity) context)
						.getReaderLayout();
				if (r != null) {
					Page page = r.getPage();
					if (r != null && page != null) {
						showEducationRecordDialog(page.getIndex());
					}
				}

				break;
			case R.id.search:
				mHandler.removeMessages(0);
				// The coordinates are used only when the popup is first built, so it keeps its
				// first position.
				v.getLocationOnScreen(location);

				if(mSearchDialog == null) {
				    mSearchDialog = new MenuSearchDialog(PageTopMenu.this,
						location[0], location[1], context, mCover);
				}
				
				mSearchDialog.showPopupWindow();
				break;
				
			default:
				break;
			}
			// Runs for every button, including the catalog case that ended early.
			readButtonInfo(btnType);
		}
	};
	
	/**
	 * 3000 ms before message 0 is posted again after a panel closes.
	 */
	private static final int KEEP_SHOW_TIME = 3 * 1000;
	
	

    /**
	 * 显示教育笔记
	 * 
	 * @param index
	 *            当前页
	 */
	private void showEducationRecordDialog(int index) {
		// Removes message 0 while the record dialog is open.
		mHandler.removeMessages(0);
		if (eRecordDialog == null) {
			eRecordDialog = new EducationRecordDialog(context);
			eRecordDialog
					.registOnDismissListener(new EducationRecordDialog.onDialogDismissListener() {

						@Override
						public void onDialogDismiss() {
							mHandler.sendEmptyMessageDelayed(0, KEEP_SHOW_TIME);
						}
					});

		}
		// Opens the dialog for the given page, whether it was just built or reused.
		this.eRecordDialog.show(index);
	}

	/**
	 * 界面中接口
	 * 
	 * @param btnButtonOnClick
	 *            ButtonOnClick
	 */
	public void setAllButtonClick(ButtonOnClick btnButtonOnClick) {
		this.allButtonOnClick = btnButtonOnClick;
	}

	/**
	 * 界面中按钮点击接口
	 */
	public interface ButtonOnClick {
		public boolean buttonClick(int buttonId, boolean open);
	}

	/**
	 * 调用预览界面
	 * 
	 * 
	 */
	public void showBrowseActivity() {
		// Passes the current pager index as "indexPage", fades between screens, then finishes the
		// reader activity.
		Intent mIntent = new Intent((ReaderActivity) context,
				BrowseActivity.class);
		mIntent.putExtra("indexPage",
				((ReaderActivity) context).getCurrentPagerIndex());

		((ReaderActivity) context).startActivity(mIntent);
		((ReaderActivity) context).overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
		((Activity) context).finish();
	}

	private static final String BroadcastTypeKey = "broadcast_service";

	/**
	 * The first call builds the manager with a green background, inflates screenshotmanager_view
	 * into it and adds it full-screen over the activity content. Later calls only make it visible,
	 * set the new page and reload the images.
	 */
	protected void showScreenShotManager(int pageNum) {
		if (mScreenShotManager == null) {
			mScreenShotManager = new ScreenShotManager(context, pageNum);
			mScreenShotManager.setBackgroundColor(Color.GREEN);
			ReaderActivity readerActivity = (ReaderActivity) context;
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			LinearLayout screenshot = (LinearLayout) layoutInflater.inflate(
					R.layout.screenshotmanager_view, null);
			LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			screenshot.setLayoutParams(params2);
			mScreenShotManager.addView(screenshot);
			mScreenShotManager.InitScreenShotManager(screenshot);
			readerActivity.addContentView(mScreenShotManager, params);
		} else {
			mScreenShotManager.setVisibility(View.VISIBLE);
			mScreenShotManager.setPageNum(pageNum);
			mScreenShotManager.reLoadImages_PageChange();
		}
	}
	
	 /**
	  * Acts only on changes made by the user, so the setProgress call in addScreenLightAdjust does
	  * not trigger setLight.
	  */
	 private SeekBar.OnSeekBarChangeListener seekListener =
		        new SeekBar.OnSeekBarChangeListener() {
		        
		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progress,
		            boolean fromUser) {
		            if (fromUser) {
		            	 Integer tmpInt = seekBar.getProgress();
		            	 setLight(tmpInt);
		            }
		        }
		        
		        @Override
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		        
		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
		        }
		    };
	
/**
 * The dialog is shown first, and the seek bar inside it is set up afterwards. OK only closes it
 * and keeps the brightness already applied; Cancel writes back the lightNum read when the dialog
 * opened.
 */
public void addScreenLightAdjust(){
		
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 View view = LayoutInflater.from(context).inflate(R.layout.screenlight, null);
		 // Fixed size of 400 by 200 pixels, centered.
		 FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams( 400, 200, Gravity.CENTER);
		 view.setLayoutParams(layoutParams);
		 alertDialogBuilder.setTitle("亮度调节");
		 alertDialogBuilder.setPositiveButton("确定",
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog,int id) {
		                        dialog.cancel();
		                    }
		                });
		 alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog,
                   int id) {
            setLight(lightNum);
            dialog.cancel();
               }
           });
		 alertDialogBuilder.setView(view);
		 alertDialogBuilder.show();
		 // Automatic brightness is switched to manual so that manual values take effect; neither
		 // button switches it back.
		 if(isAutoBrightness(context.getContentResolver()))
		 {
			 stopAutoBrightness();
		 }
		 SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);
		 // Matches the system brightness range of 0 to 255; a missing setting is read as 255.
		 seekBar.setMax(255);
		 lightNum =  Settings.System.getInt(context.getContentResolver(),
				 Settings.System.SCREEN_BRIGHTNESS,255);
		 seekBar.setProgress(lightNum);
		 seekBar.setOnSeekBarChangeListener(seekListener);
		
		
	}
	


public void setLight(int tmpInt){

	 // Writes the system-wide setting, which needs the WRITE_SETTINGS permission, then reads it
	 // back for the window.
	 android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, tmpInt);

	 int brightness = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	 android.view.WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
	 
	 // Example: 128 gives 0.502, which is applied to this window. 20 gives 0.078, which is not
	 // above 0.1, so the window keeps its old value while the system setting becomes 20. A failed
	 // read gives -1, which is also skipped.
	 Float tmpFloat = Float.valueOf(brightness / (float) 255);
	 if (0.1 < tmpFloat && tmpFloat <= 1) {
	 lp.screenBrightness = Float.valueOf(brightness / (float) 255);
	 }
	 ((Activity) context).getWindow().setAttributes(lp);
	  }

/**
 * Returns false when the mode setting does not exist, because the exception is caught.
 */
public boolean isAutoBrightness(ContentResolver aContentResolver) {
	 boolean automicBrightness = false;
	 try {
		 automicBrightness = Settings.System.getInt(aContentResolver, 
		 Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	 } catch (Settings.SettingNotFoundException e) {
	     e.printStackTrace();
	 }
	 return automicBrightness;
	  }
/**
 * Sets the system brightness mode to manual.
 */
public void stopAutoBrightness() {
	 Settings.System.putInt(context.getContentResolver(), 
	 Settings.System.SCREEN_BRIGHTNESS_MODE,
	Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	  }
	
	/**
	 * 
	 * @param handler
	 *            Handler
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
}
