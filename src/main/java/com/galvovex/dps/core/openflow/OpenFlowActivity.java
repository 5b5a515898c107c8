/*
 * Shows a journal's page thumbnails as a cover flow over a background image, with a navigation
 * strip and a back-to-shelf button stacked in one FrameLayout. onStart reads the page direction
 * from the journal service. If a fixed direction does not match the current screen orientation, it
 * only shows a rotate tip image; otherwise it loads the Cover, sets the orientation, builds the
 * views and selects the page index passed in the intent. Two listeners keep the navigation strip
 * and the cover flow in step through the Cover's lookup maps, and clicking a page opens
 * ReaderActivity at that position. onStop and onConfigurationChanged detach the views,
 * onConfigurationChanged calls onStart again to rebuild them, and onDestroy recycles bitmaps and
 * empties the Cover's collections.
 */
package com.galvovex.dps.core.openflow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.core.openflow.view.CoverFlowView;
import com.galvovex.dps.core.openflow.view.CoverImageAdapter;
import com.galvovex.dps.core.openflow.view.MyBookShelfView;
import com.galvovex.dps.core.openflow.view.NavigationView;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * OpenFlow（封面流）显示页面
 * 
 * 
 */
public class OpenFlowActivity extends AbsActivity 
{
	private static final String TAG = "OpenFlowActivity";
	private FrameLayout mFrameLayout;
	private CoverFlowView mCoverFlowView;
	private JournalService mJournalService;
	private Cover mCover;
	/**
	 * Wraps bmp, the decoded background; both are dropped in releaseResources.
	 */
	private BitmapDrawable mBackGroundImage;
	private Bitmap bmp;
	private CoverImageAdapter mCoverImageAdapter;
	private MyBookShelfView mBookShelfView;
	private NavigationView mNavigationView;
	/**
	 * Comes from the intent extra "statusBarHeight" (default 48) and is subtracted from the screen
	 * height when sizing the thumbnails.
	 */
	private int statusBarHeight;
	/** OpenFlow的显示方向,0代表竖版，1代表横版,2代表横竖版OpenFlow */
	private int mPageDirection;
	/**
	 * Set only when the orientation does not match: true when a landscape-only flow is opened in
	 * portrait, which selects the vertical rotate tip image.
	 */
	private boolean isRotateTip;
	/**
	 * Created in onCreate, set to null in onConfigurationChanged for fixed-direction flows, and
	 * recreated on demand by initRotateTipView.
	 */
	private ImageView imageViewRotateTip;
	private ProgressDialog mProgressIndicator;
	private static final int HANDLER_LOADING = 0;
	private static final int HANDLER_FINISHED = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * dialog is shown and hidden on that thread.
	 */
	private Handler mLoadHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_LOADING:
				{

					mProgressIndicator.show();
					break;
				}
				case HANDLER_FINISHED:
				{

					mProgressIndicator.hide();
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 路由监听器，重写子类的onItemClick方法
	 */
	NavigationView.NavigationListener navigationListener = new NavigationView.NavigationListener()
	{
		// 在该方法中高亮显示CoverFlowView的当前页
		public void onItemClick(int position)
		{
			// Reads the page index stored under "KEY_" plus the navigation position, e.g. position
			// 3 reads "KEY_3"; the value is unboxed into an int, so the entry must exist.
			HashMap<String, Integer> map = mCover.getImagePageNumMap();
			// 获取点中的路由内容页
			int selectedPage = map.get("KEY_" + position);
			// 把选中的页面设定为当前CoverFlowView的第selectedPage页
			mCoverFlowView.setSelection(selectedPage, true);
			// Makes the adapter redraw its items after the selection moves.
			mCoverImageAdapter.notifyDataSetChanged();
		}
	};

	/** 当CoverFlowView选中项改变时，更新路由的选中项 **/
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{

			// Maps an adapter position to a navigation item in three hops: position plus one gives
			// a nav id, the nav id gives a page id, and "PAGE_" plus the page id gives the
			// navigation index as text. For example, position 4 reads key 5, which might give page
			// id 3, and "PAGE_3" might give "2", so item 2 is highlighted. When the first maps are
			// empty, pageID stays 0 and "PAGE_0" is looked up; a blank or missing result leaves
			// the strip unchanged.
			HashMap<Integer, String> pageNavNumMap = mCover.getPageNavNumMap();
			HashMap<String, Integer> navPageNumMap = mCover.getNavPageNumMap();
			HashMap<String, String> navPageNumItemMap = mCover.getNavPageNumItemMap();
			String navId = "";
			int pageID = 0;
			if(pageNavNumMap != null && pageNavNumMap.isEmpty() == false)
			{
				navId = pageNavNumMap.get(position + 1);
			}
			if(navPageNumMap != null && navPageNumMap.isEmpty() == false && navId != null)
			{
				// The null check on navId guards the first lookup, but the nav id must still be a
				// key here, because the result is unboxed.
				pageID = navPageNumMap.get(navId);
			}
			if(navPageNumItemMap != null && navPageNumItemMap.isEmpty() == false)
			{
				String selectedPage = navPageNumItemMap.get("PAGE_" + pageID);
				if(StringUtils.isNotBlank(selectedPage))
				{
					// Integer.valueOf throws NumberFormatException if the stored text is not a
					// number.
					mNavigationView.setSelectPosition(Integer.valueOf(selectedPage));
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent)
		{

		}

	};

	/**
	 * 在OpenFlow中点中某页，跳转到阅读页面ReaderActivity的该页
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			gotoReaderActivity(position);
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Root container; the cover flow, the navigation strip, the shelf button and the rotate
		// tip are all added to it in turn.
		mFrameLayout = new FrameLayout(this.getApplicationContext());
		imageViewRotateTip = new ImageView(this.getApplicationContext());
		CebxEngine cebxEngine = Configuration.getCebxEngine();
		mJournalService = cebxEngine.getJournalService();
		setContentView(mFrameLayout);
		
		//打开Window加速
		Build build = new Build();
		String str=new String("Transformer Prime TF201");
		String str2=new String("GT-N8000");
		// Hardware acceleration is requested on every device model except the two listed.
		if(!Build.MODEL.equals(str)&&!Build.MODEL.equals(str2))
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	/**
	 * 在OnStart中初始化和加载提示框、各个组件和数据源
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		statusBarHeight = getIntent().getIntExtra("statusBarHeight", 48);
		// When rotation is needed, only the tip image is shown; no Cover is loaded and no other
		// view is built.
		boolean isNeedTip = judgeWhetherRotateScreen();
		if(isNeedTip == true)
		{
			initRotateTipView(isRotateTip);
		}
		else
		{
			/**
			 * 得到横版或竖版的Cover
			 */
			mCover = mJournalService.getCover(mPageDirection == 2 ? AndroidUtils
					.isOrientationPortrait(this) : mPageDirection == 0);
			/**
			 * 根据OpenFlow竖版、横版调用不同的屏幕显示方法，以OpenFlow支持自动旋转屏幕功能。
			 */
			if (mPageDirection == 1)
			{
				// 设置为横版OpenFlow
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else if (mPageDirection == 0)
			{
				// 设置为竖版OpenFlow
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			else
			{// 设置横竖版OpenFlow
				// Direction 2 follows the sensor in both orientations, so the layout is rebuilt
				// through onConfigurationChanged.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			
			// 初始化NavigationView
			int width = this.getResources().getDisplayMetrics().widthPixels;
			mNavigationView = new NavigationView(this.getApplicationContext(), width, mCover);
			// 初始化NavigationView的监听器
			mNavigationView.addListener(navigationListener);

			// 得到CoverFlowView的背景图片
			InputStream is = null;
			// The background resource follows the actual current orientation, not the configured
			// direction.
			if (AndroidUtils.isOrientationPortrait(this))
			{
				is = this.getResources().openRawResource(R.drawable.scroll_page_bk_day_v);
			}
			else
			{
				is = this.getResources().openRawResource(R.drawable.scroll_page_bk_day_h);
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			// A sample size of 2 decodes at half width and half height, a quarter of the pixels;
			// purgeable lets the system drop the pixel data under memory pressure.
			opt.inSampleSize = 2;
			bmp = BitmapFactory.decodeStream(is, null, opt);
			mBackGroundImage = new BitmapDrawable(bmp);
			// Clearing the callback removes the drawable's reference to a host view; it is cleared
			// again after setBackgroundDrawable installs the frame as host.
			mBackGroundImage.setCallback(null);
			// 资源回收设置
			try
			{
				// The stream is closed once decoding is done; a failure to close is only logged.
				is.close();
			}
			catch (IOException e)
			{
				LogTag.i(TAG, "读写CoverFlow的背景图片时异常" + e.getMessage());
			}
			// 把背景图片设置给CoverFlow
			mFrameLayout.setBackgroundDrawable(mBackGroundImage);
			// 资源回收设置
			mFrameLayout.getBackground().setCallback(null);

			// 初始化CoverFlowView
			mCoverFlowView = new CoverFlowView(this.getApplicationContext());

			// 构建CoverFlowView的Adapter
			int[] imageSize = getRenderImageSize(this.getApplicationContext());
			int imageId = 0;
			boolean isVertical = AndroidUtils.isOrientationPortrait(this
					.getApplicationContext());
			if (isVertical == true)
			{
				// 竖版显示后设置该值，使得图片能够正常显示在中心
				int hSpaceWidth = (int) (imageSize[1] * 4 / 5
						* (1 - Math.cos(30.0d / 180 * Math.PI)));
				// cos 30° is about 0.866. For a 400x800 image: hSpace = 640 * 0.134 = 85 and
				// vSpace = 400 * 0.134 = 53, so the spacing is 85 - 53 - 20 = 12.
				int vSpaceWidth = (int) (imageSize[0]
						* (1 - Math.cos(30.0d / 180 * Math.PI)));
				mCoverFlowView.setSpacing(hSpaceWidth - vSpaceWidth + (-20));
				imageId = R.drawable.defalut_page_v;
			}
			else
			{
				// 横版显示后设置该值，使其能够正常显示在中心
				mCoverFlowView.setSpacing(-20);
				imageId = R.drawable.defalut_page_h;
			}

			// The page to select at start comes from the "pagerIndex" extra and defaults to the
			// first page.
			int index = getIntent().getIntExtra("pagerIndex", 0);
			mCoverImageAdapter = new CoverImageAdapter(this.getApplicationContext(),
					mCover.getPageNumber(), imageId, mCover.getImagepaths(), imageSize[0],
					imageSize[1]);
			mCoverFlowView.setAdapter(mCoverImageAdapter);

			//设置CoverFlowView监听器
			mCoverFlowView.setOnItemClickListener(onItemClickListener);
			mCoverFlowView.setOnItemSelectedListener(itemSelectedListener);
			// 定位到用户所点击的页
			mCoverFlowView.setSelection(index, true);
			// Views added later draw on top: the cover flow at the bottom, then the navigation
			// strip, then the shelf button.
			mFrameLayout.addView(mCoverFlowView);
			mFrameLayout.postInvalidate();
			// 把NavigationView放到Activity中显示
			mFrameLayout.addView(mNavigationView);
			initBookShelf();
			mFrameLayout.addView(mBookShelfView);
		}
	}

	/**
	 * 初始化书架带回按钮
	 */
	private void initBookShelf()
	{
		// Builds the shelf button whose click leaves through returnToShelf, the same path the back
		// key takes.
		mBookShelfView = new MyBookShelfView(this.getApplicationContext());
		mBookShelfView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnToShelf();
			}
		});
		
	}

	/**
	 * 计算CoverFlowView中图片的显示尺寸
	 */
	private int[] getRenderImageSize(Context context)
	{
		// Starts from 60% of the screen width and of the height minus the status bar. In portrait
		// on an 800x1280 screen with 48 status: width 480 becomes 384, and a 768x1024 view size
		// gives height 1024 * 384 / 768 = 512, scaled by 5/4 to 640. In landscape on 1280x800:
		// height (752 * 0.6) = 451, 451 * 4 / 5 = 360, and a 1024x768 view size gives width 1024 *
		// 360 / 768 = 480.
		int imageWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
		int imageHeight = (int) ((getResources().getDisplayMetrics().heightPixels-statusBarHeight) * 0.6f);
		boolean isVertical = AndroidUtils.isOrientationPortrait(this
				.getApplicationContext());

		if (isVertical == true)
		{
			// 竖版
			// 指定图片宽高比例--竖
			int[] size = mJournalService.getVerticalViewSize();

			imageWidth = imageWidth * 4 / 5;
			imageHeight = size[1] * imageWidth / size[0];
			imageHeight = imageHeight * 5 / 4;
		}
		else
		{
			// 指定图片宽高比例--横
			int[] size = mJournalService.getHorizontalViewSize();

			imageWidth = size[0] * (imageHeight * 4 / 5) / size[1];

		}
		int[] result = new int[] { imageWidth, imageHeight };

		return result;
	}

	/**
	 * @return true 需要旋转屏幕显示提示语 false不需要旋转屏幕	 */
	private boolean judgeWhetherRotateScreen()
	{
		// 获的CoverFlowView的显示方向
		mPageDirection = mJournalService.getPageDirection();
		// Direction 0 is portrait-only, 1 landscape-only and 2 both; true is returned only for a
		// fixed direction that does not match the current orientation, and any other value gives
		// false.
		boolean isNeedRotate = false;
		switch (mPageDirection)
		{
			// CoverFlowView横版
			case 1:
			{
				if (AndroidUtils.isOrientationPortrait(this))
				{
					// isRotateTip为true：显示竖版提示语，否则，显示横版提示语;
					isRotateTip = true;
					isNeedRotate = true;
				}
				break;
			}
			// CoverFlowView竖版
			case 0:
			{
				if (AndroidUtils.isOrientationLandscape(this))
				{
					// isRotateTip为true：显示竖版提示语，否则，显示横版提示语;
					isRotateTip = false;
					isNeedRotate = true;
				}
				break;
			}
			// CoverFlowView横竖版
			case 2:
			{
				isNeedRotate = false;
				break;
			}
		}
		return isNeedRotate;
	}

	/**
	 * 暂停时执行一次垃圾回收
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// Requests a garbage collection every time the screen is paused.
		System.gc();


	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}


	/**
	 * 释放在OpenFlow中需要占用大内存的资源
	 */
	public void releaseResources()
	{
		LogTag.i(TAG, "释放OpenFlow的资源");
		// Views are detached and the background cleared before the bitmaps are recycled, so no
		// attached view draws a recycled bitmap.
		mFrameLayout.removeView(mNavigationView);
		if (mNavigationView != null)
		{
			mNavigationView.destoryBitmap();
			mNavigationView = null;
		}
		mFrameLayout.removeView(mCoverFlowView);
		mFrameLayout.setBackgroundDrawable(null);
		mFrameLayout.removeView(mBookShelfView);
		if (mBookShelfView != null)
		{

			mBookShelfView.deleteBitmap();
			mBookShelfView.destroyDrawingCache();
			mBookShelfView = null;
		}
		if ((mBackGroundImage != null) && !(mBackGroundImage.getBitmap().isRecycled()))
		{
			mBackGroundImage.getBitmap().recycle();
		}
		mBackGroundImage = null;
		if ((bmp != null) && (!bmp.isRecycled()))
		{
			bmp.isRecycled();
			bmp = null;
		}
		if (mCoverFlowView != null)
		{
			mCoverFlowView.setAdapter(null);
			mCoverFlowView = null;
		}
		if (mCoverImageAdapter != null && mCoverImageAdapter.isEmpty() == false)
		{
			mCoverImageAdapter.removeAllItems();
			mCoverImageAdapter = null;
		}
		// Each Cover collection is emptied and unset so the page data can be collected; the
		// accessors must return non-null collections here, and the next onStart fetches a new
		// Cover.
		mCover.getImagepaths().clear();
		mCover.setImagepaths(null);
		mCover.getImagePageNumMap().clear();
		mCover.setImagePageNumMap(null);
		mCover.getNavigationText().clear();
		mCover.setNavigationText(null);
		mCover.getNavPageNumItemMap().clear();
		mCover.setNavPageNumItemMap(null);
		mCover.getNavPageNumMap().clear();
		mCover.setNavPageNumMap(null);
		mCover = null;
		mFrameLayout.destroyDrawingCache();
		System.gc();
	}

	/**
	 * 移除各组件，在OnStart中重新添加
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		// The next onStart builds new instances of these views and adds them again.
		mFrameLayout.removeView(mNavigationView);
		mFrameLayout.removeView(mBookShelfView);
		mFrameLayout.removeView(mCoverFlowView);

	}

	/**
	 *  在此处添加释放内存方法,释放在OpenFlow耗用资源多的内存
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogTag.i(TAG, "onDestory()");
		try
		{
			// Anything thrown while releasing is caught and printed, so onDestroy always returns
			// normally once super has run.
			releaseResources();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * 显示图片解析错误提示框
	 */
	public void showAlertDialog()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("数据包错误，请您检查数据包无误后再使用，谢谢!");
		// The dialog cannot be cancelled; its only button finishes the activity.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * 跳转到阅读页面ReaderActivity
	 * 
	 * @param position
	 */
	private void gotoReaderActivity(int position)
	{
		Intent intent = new Intent(OpenFlowActivity.this, ReaderActivity.class);
		Bundle extras = new Bundle();
		// The reader receives the clicked position as "pagerIndex" and the "bookID" forwarded from
		// this activity's own intent; finishing afterwards removes this screen from the back
		// stack.
		extras.putInt("pagerIndex", position);
		String bookId = getIntent().getStringExtra("bookID");
		intent.putExtra("bookID", bookId);
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}

	public Context getTheContext()
	{
		// Returns the activity itself, whereas the views here are built with the application
		// context.
		return this;
	}

	public void returnToShelf()
	{

		// Records the reading duration as now minus resourceUpdateTime plus resourceDureation:
		// updated 10,000 ms ago with 5,000 stored gives 15,000. The book id is then reset before
		// the activity finishes.
		DurationStatistisUtil.readResourceInfo(DurationStatistisUtil.resourceStartTime, System
				.currentTimeMillis(), System.currentTimeMillis()
				- DurationStatistisUtil.resourceUpdateTime
				+ DurationStatistisUtil.resourceDureation, DurationStatistisUtil.bookId);

		DurationStatistisUtil.bookId="";
		finish();
	}

	private void initRotateTipView(boolean isVertical)
	{
		// Rebuilds the tip view with full-size, center-crop layout when onConfigurationChanged has
		// set it to null.
		if (imageViewRotateTip == null)
		{
			imageViewRotateTip = new ImageView(this.getApplicationContext());
			imageViewRotateTip.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			imageViewRotateTip.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}

		if (isVertical == true)
		{
			imageViewRotateTip.setImageDrawable(this.getResources().getDrawable(
					R.drawable.kernel_vertical_rotate_tip));
		}
		else
		{
			imageViewRotateTip.setImageDrawable(this.getResources().getDrawable(
					R.drawable.kernel_horizontal_rotate_tip));
		}
		// Removing first keeps repeated onStart calls from adding the same child twice, which
		// addView would reject because the view already has a parent.
		mFrameLayout.removeView(imageViewRotateTip);
		mFrameLayout.addView(imageViewRotateTip);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key returns false, so none is consumed; back also records statistics and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			returnToShelf();
		}
		return false;
	}

	/**
	 * 根据当前OpenFlow横竖版设置情况，进行屏幕的移除与重新显示操作
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// 非横竖版OpenFlow屏幕需要移除旋转提示图
		if (mPageDirection != 2)
		{
			if (imageViewRotateTip != null)
			{
				mFrameLayout.removeView(imageViewRotateTip);
				imageViewRotateTip.destroyDrawingCache();
				imageViewRotateTip = null;
			}
		}
		else{
			/**
			 * 将各OpenFlow组件移除，以便onStart方法调用时，
			 * 在新的方向上的OpenFlow显示完整
			 */
			mFrameLayout.removeView(mCoverFlowView);
			mFrameLayout.removeView(mNavigationView);
			mFrameLayout.removeView(mBookShelfView);
		}
		onStart();

	}
}
