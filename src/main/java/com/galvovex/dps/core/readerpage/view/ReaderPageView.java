/*
 * Shows a journal's pages in a ViewPager sized to keep the page aspect ratio, giving each position
 * a ReaderLayout that starts with a thumbnail and gets its real page content later. The adapter
 * creates layouts and queues them in mRequestRender. When a page becomes primary it schedules
 * mStartHandler, which opens missing pages on the thread pool through PageInfoRequest and hands
 * every layout to mHandler on the UI thread for initializing and rendering. The page-change
 * listener reports reading durations through DurationStatistisUtil and notifies the primary
 * layout's listeners. scrollPage moves through mScrollHandler. initialize must run before the
 * adapter, the queue or the render size exist.
 */
package com.galvovex.dps.core.readerpage.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageUtils;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.view.eduactionrecord.adapter.ScrollPageCallBack;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.pointread.MediaPlayerManager;
import com.galvovex.dps.view.plugins.pointread.PointReadView;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 期刊阅读区域
 */

public class ReaderPageView extends ViewPager implements IViewPagerInfo {
    /**
     * Static, so it is shared by every instance. It stays -1 until onPageSelected or
     * setPrimaryItem stores a position, and scrollPage compares against it to skip scrolls to the
     * page already shown.
     */
    public static int PAGE_NUM_INDEX = -1;
    /**
     * Set by initialize from caculateWidthAndHeight, then used for the pager's layout params and
     * as the decode target for every thumbnail.
     */
    public int renderWidth;
    public int renderHeight;
    private Context mContext;
    private ReaderAdapter mAdapter;
    private int pageCount;
    private JournalService mJournalService;
    private boolean isPortrait = true;
    private Cover mCover;
    private ArrayList<String> mImagePaths;
    /**
     * Holds the layouts the adapter currently has alive: instantiateItem adds them and destroyItem
     * removes them. It stays null until initialize, and 4 is only an initial capacity that grows
     * as needed.
     */
    private ArrayDeque<ReaderLayout> mRequestRender=null;
    /**
     * Used as the message code for mHandler, mStartHandler and mScrollHandler's delayed release,
     * although only mScrollHandler checks the code.
     */
    private static final int RENDER_PAGE = 1;
    private static final int MSG_SCROLL_PAGE = 10;
    private SharedPreferences sp;
    private ExecutorService mExecutorService;
    private ReaderLayout primaryReaderLayout;
    private ReaderLayout preReaderLayout;

    private String userID, bookID;
    private int sdkVersion;
    private static final String TAG = "ReaderPageView";

    /**
     * Zero until setPrimaryItem first seeds it, then reset each time scrolling settles, so it
     * marks when the current page started being read.
     */
    private long startTime; // 翻页起始时间
    // ---------------指示当前页面--------------

    private int currentPagerIndex;// 当前位于第几页

    private boolean mLargeScale;

    /**
     * Every page layout gets this same id.
     */
    private static final int READERLAYOUT_ID = 9999;

    /**
     * Only stores its arguments; initialize must be called afterwards to build the adapter and the
     * render size.
     */
    public ReaderPageView(Context context, JournalService journalService,boolean isPortrait) {
        super(context);
        mContext = context;
        mJournalService = journalService;
	    this.isPortrait = isPortrait;
    }

    public void setCurrentPagerIndex(int currentPagerIndex) {
        this.currentPagerIndex = currentPagerIndex;
    }

    public int getCurrentPagerIndex() {
        return currentPagerIndex;
    }

    /**
     * pageCount, mImagePaths and the render size must be set before setAdapter, because getCount
     * and instantiateItem read them.
     */
    public void initialize() {
        pageCount = mJournalService.getPageCount();
        sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Either id may be null when the "data" preferences lack it; each ReaderLayout receives
        // them as they are.
        userID = sp.getString("user_id", null);
        bookID = sp.getString("bookID", null);
        // Must come before caculateWidthAndHeight, which branches on sdkVersion to decide whether
        // to subtract the status bar.
        sdkVersion = AndroidUtils.getAndroidSdkVersionCode();
        mCover = mJournalService.getCover(isPortrait);
        mImagePaths = mCover.getImagepaths();
        int[] renderSize = caculateWidthAndHeight(mContext, isPortrait);
        renderWidth = renderSize[0];
        renderHeight = renderSize[1];

        mAdapter = new ReaderAdapter();
        setAdapter(mAdapter);
        setOnPageChangeListener(new ReaderPageChangeListener());
        sdkVersion = AndroidUtils.getAndroidSdkVersionCode();
        mExecutorService = DPSApplication.getThreadPool();
        mRequestRender=new ArrayDeque<ReaderLayout>(4);
    }

    public FrameLayout.LayoutParams getViewPagerLayoutParams() {
        return new FrameLayout.LayoutParams(renderWidth, renderHeight, Gravity.CENTER);
    }

    /**
     * First takes the screen size in the requested orientation, swapping device width and height
     * when the device is held the other way and subtracting the status bar on newer SDKs. It then
     * fits the journal's page aspect ratio inside that area. Example for portrait with a 1080x1800
     * area and 768x1024 pages: 1080/1800 = 0.6 is not above 0.75, so width rules and the result is
     * 1080 x 1080*1024/768 = 1080x1440.
     */
    private int[] caculateWidthAndHeight(Context context, boolean isPortrait) {
        int w,h;
        int[] size = new int[2];
        int[] verticalSize = mJournalService.getVerticalViewSize();    //竖板尺寸
        int[] horizontalSize = mJournalService.getHorizontalViewSize();  //横板尺寸
        Config mConfig = DPSApplication.engine.getConfig();
        if (isPortrait) {  //竖屏
            if (mConfig.getWidth() < mConfig.getHeight()) {     //设备是竖屏
                w = mConfig.getWidth();
                if (sdkVersion < 10) {
                    h = mConfig.getHeight();
                } else {
                    h = mConfig.getHeight() - mConfig.getStatusBarHeight();
                }

            } else {      //设备是横屏
                w = mConfig.getHeight();
                if (sdkVersion <= 10) {
                    h = mConfig.getWidth();
                } else {
                    h = mConfig.getWidth() - mConfig.getStatusBarHeight();
                }
            }
        } else {   //横屏
            if (mConfig.getWidth() < mConfig.getHeight()) {      //设备是竖屏
                w = mConfig.getHeight();
                if (sdkVersion <= 10) {
                    h = mConfig.getWidth();
                } else {
                    h = mConfig.getWidth() - mConfig.getStatusBarHeight();
                }
            } else {                                      //设备是横屏
                w = mConfig.getWidth();
                if (sdkVersion < 10) {
                    h = mConfig.getHeight();
                } else {
                    h = mConfig.getHeight() - mConfig.getStatusBarHeight();
                }
            }
        }
        // A wider area than the page ratio is bounded by height, otherwise by width.
        if (isPortrait) {
            if (w / (float) h > verticalSize[0] / (float) verticalSize[1]) {
                size[1] = h;
                size[0] = (int) ((float) h * verticalSize[0] / verticalSize[1]);
            } else {      //以宽为基准
                size[1] = (int) ((float) w * verticalSize[1] / verticalSize[0]);
                size[0] = w;
            }
        } else {
            //横屏,宽高是相反的
            if (h / (float) w > horizontalSize[1] / (float) horizontalSize[0]) {  //以宽为基准
                size[0] = w;
                size[1] = (int) ((float) w * horizontalSize[1] / horizontalSize[0]);
            } else {      //以高为基准
                size[0] = (int) ((float) h * horizontalSize[0] / horizontalSize[1]);
                size[1] = h;
            }
        }
        // In this layout mode, an area wider than the native page is not scaled up; the page keeps
        // its native size. In the portrait example 1080 > 768, so the result becomes 768x1024.
        if (Constant.LAYOUT_ID == 1) {
            if (isPortrait && w > verticalSize[0]) {
                size[0] = verticalSize[0];
                size[1] = verticalSize[1];
            } else if (!isPortrait && w > horizontalSize[0]) {
                size[0] = horizontalSize[0];
                size[1] = horizontalSize[1];
            }
        }
        return size;
    }

    /**
     * Called from onPageSelected with the newly selected position.
     */
    public interface IPageChanged {
        void onPageChanged(int currentPage);
    }

    @Override
    public int getPageIndex() {
        return currentPagerIndex;
    }

    @Override
    public ReaderLayout getCurrentReaderLayout() {
        return primaryReaderLayout;
    }

    /**
     * Delegates to setCurrentItem, so the normal selection and primary-item callbacks follow.
     */
    @Override
    public void setPageIndex(int index, boolean smoothScroll) {
        this.setCurrentItem(index, smoothScroll);
    }

    ReaderLayout.DoubleTapListener doubleTapListener = null;

    public void setOnDoubleTapListener(ReaderLayout.DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }


    /**
     * If the superclass throws, the exception is dropped and false is returned, so the touch goes
     * to the child page instead of starting a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //忽略ViewPager处理触摸事件时抛出的异常
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Keeps mLastPosition as the page where the previous scroll settled and mCurrentPosition as
     * the latest selection. Comparing the two tells whether a swipe really changed page.
     */
    private class ReaderPageChangeListener implements OnPageChangeListener {
        private boolean first = true;
        private boolean isneedImage = true;
        private int mCurrentPosition = 0;
        private int mLastPosition = 0;
        private MagicpicViewManager magicpicViewManager = MagicpicViewManager.getMagicManagerInstance();

        @Override
        public void onPageScrollStateChanged(int arg0) {
            //滑动结束

            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                //停留超过三秒，结算  --时长统计接口
                if (mLastPosition != mCurrentPosition) {
                    // Example: if the previous page became current at t=0 and the pager settles
                    // elsewhere at t=5000 ms, it is reported because 5000 > 3000. The duration is
                    // now minus pageUpdateTime plus the accumulated pageDuration.
                    if (System.currentTimeMillis() - startTime > 3 * 1000) {
                        long duration = System.currentTimeMillis()
                                - DurationStatistisUtil.pageUpdateTime
                                + DurationStatistisUtil.pageDuration;
                        DurationStatistisUtil.readPageInfo(startTime, System.currentTimeMillis(), duration, mLastPosition);
                    }
                }
                //初始化开始计时的时间
                startTime = System.currentTimeMillis();
                //初始化统计页面存在时长的时间
                DurationStatistisUtil.pageStartTime = startTime;
                DurationStatistisUtil.pageUpdateTime = startTime;
                isneedImage = true;

                // The listeners belong to the layout that setPrimaryItem last marked primary. They
                // get true when the drag ended back on the same page.
                List<IPageViewEventListener> pageViewEventListeners = primaryReaderLayout.getPageViewEventListeners();
                if (pageViewEventListeners != null) {
                    for (int i = 0; i < pageViewEventListeners.size(); i++) {
                        IPageViewEventListener listener = pageViewEventListeners.get(i);
                        listener.onPageSlideFinish(mLastPosition == mCurrentPosition);
                    }
                }
                // Updated only once scrolling is idle, so mid-swipe selections do not count as the
                // last settled page.
                mLastPosition = mCurrentPosition;
            }
            if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {  //页面正在滑动中。。。
                List<IPageViewEventListener> pageViewEventListeners = primaryReaderLayout.getPageViewEventListeners();
                if (pageViewEventListeners != null) {
                    for (int i = 0; i < pageViewEventListeners.size(); i++) {
                        IPageViewEventListener listener = pageViewEventListeners.get(i);
                        listener.onPageSlideListener();
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // The first scroll callback seeds mLastPosition with the starting page, so the first
            // idle does not count as a page change.
            if (first) {
                mLastPosition = arg0;
                first = !first;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Holds the previous index before it is overwritten, so the layout being left can be
            // found below.
            int left = currentPagerIndex;
            PAGE_NUM_INDEX = position;
            mCurrentPosition = position;
            if (currentPagerIndex!=position){
                // Clearing the adapter's flag makes the next setPrimaryItem schedule a fresh load
                // for the new page.
                mAdapter.setActive(false);
                currentPagerIndex = position;
                LogTag.i(TAG, "currentPagerIndex=" + currentPagerIndex);
            }
            // Cancels pending start and render work, because it was scheduled for the old current
            // index; results posted later by PageInfoRequest still arrive on mHandler.
            mStartHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
            //here to change current view pager index.
            if (mIChanged != null) {
                mIChanged.onPageChanged(position);
            }
            LogTag.i(TAG, "onPageSelected position=" + position);
            // The page left goes back to its first state (the pager has already made the new
            // page its primary item).
            for (ReaderLayout layout : mRequestRender) {
                if (layout.getPageIndex() == left && left != position) {
                    layout.release();
                }
            }
            // For a teacher whose client is locked, each page change asks BroadcastService to send
            // the lock-screen command again, passing the command by its ordinal.
            if ("teacher".equals(DPSApplication.mUserType)) {
                if (Client.getTeacherLocked()) {
                    Intent intent = new Intent(mContext, BroadcastService.class);
                    intent.putExtra("broadcast_service",
                            BroadcastCommand.TEACHER_LOCK_SCREEN
                                    .ordinal());
                    mContext.startService(intent);
                }
            }
        }
    }

    /**
     * Created with the view, so its messages are handled on the UI thread. Every layout it gets
     * already has a page, since PageInfoRequest sets the page before posting and mStartHandler
     * only posts layouts that have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ReaderLayout readerLayout = (ReaderLayout) msg.obj;
            int distance = readerLayout.getPage().getIndex() - currentPagerIndex;
            // Example: with current page 5, layouts for pages 5, 6 and 7 are initialized, while
            // page 4 (distance -1) and page 8 are not.
            if (distance <= 2 && distance >= 0) {
                //初始化当前页之后两页以内的页面
                if (!readerLayout.isInitlized()) {
                    readerLayout.initialize();
                    LogTag.i(TAG, "mHandler:layout.initialize()");
                }
            }
            // Only the page right after the current one is rendered here, e.g. page 6 when the
            // current page is 5.
            if (readerLayout.getPage().getIndex() == (currentPagerIndex + 1)) {
                readerLayout.onRender();
                LogTag.i(TAG, "mHandler:layout.onRender()" + "currentPagerIndex=" + currentPagerIndex);
            }
        }
    };

    public void setLargeScale(boolean mLargeScale) {
        this.mLargeScale = mLargeScale;
    }

    /**
     * Empties the queue, so any later start message finds no layout to load.
     */
    public void onDestory() {
        mRequestRender.clear();
    }

    /**
     * Runs on the application's thread pool, so the page is opened off the UI thread and the
     * layout is handed back through mHandler.
     */
    public class PageInfoRequest implements Runnable {
        JournalService mJournalService;
        ReaderLayout readerLayout;
        int mPosition;
        int mSdkVersion;

        public PageInfoRequest(JournalService mJournalService,
                               ReaderLayout readerLayout, boolean isPortrait, int sdkVersion) {
            this.mJournalService = mJournalService;
            this.readerLayout = readerLayout;
            // The orientation goes into the enclosing view's field, which run reads when opening
            // the page.
            ReaderPageView.this.isPortrait = isPortrait;
            this.mSdkVersion = sdkVersion;
        }

        @Override
        public void run() {
            Page page = mJournalService.openPage(readerLayout.getPageIndex(),
                    isPortrait, mSdkVersion);
            // When no page is returned the layout keeps a null page, so the next mStartHandler
            // pass submits it again.
            if (page != null) {
                readerLayout.setPage(page);
                mHandler.sendMessage(mHandler.obtainMessage(RENDER_PAGE,
                        readerLayout));
            } else {
                LogTag.i(TAG, "page == null");
            }
        }
    }

    IPageChanged mIChanged;

    public void setOnPageChangedListener(IPageChanged mIChanged) {
        this.mIChanged = mIChanged;
    }

    private class ReaderAdapter extends PagerAdapter {
        /**
         * Makes setPrimaryItem schedule the start message only once per selection. onPageSelected
         * and notifyDataSetChanged clear it.
         */
        private boolean isActive = false;

        public void setActive(boolean isActive) {
            this.isActive = isActive;
        }

        @Override
        public void notifyDataSetChanged() {
            // the pages made anew (zoom) are opened once the current one is set again
            isActive = false;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Builds the layout for one position with only a thumbnail background. Real page content
         * is loaded later by mStartHandler, which reads the queue this method adds to.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            LogTag.i("89", "instantiateItem position=" + position);
            ReaderLayout readerLayout = new ReaderLayout(mContext, userID,
                    bookID);
            readerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            readerLayout.setCover(mJournalService.getCover(isPortrait));
            readerLayout.setOutlineOnClickListener(new OutlineView.OutlineOnClickListener() {
                @Override
                public void onClick(int value) {
                    // 页数从1开始，所以减1
                    scrollPage(value - 1, null);
                }
            });
            readerLayout
                    .setPointReadOnClickListener(new PointReadView.PointReadOnClickListener() {

                        @Override
                        public void onClick(String url) {
                            MediaPlayerManager mediaPlayerManager = MediaPlayerManager
                                    .getMediaPlayerManagerInstance();
                            mediaPlayerManager.play(url);
                        }
                    });
            // PageInfoRequest opens the page by this index, so it must be set before the layout is
            // queued.
            readerLayout.setPageIndex(position);
            Bitmap bitmap = null;
            //需要按照比例加载大小
            if (mImagePaths != null && !mImagePaths.isEmpty() && mImagePaths.size() > position &&
                    AndroidUtils.isNeedScale(mImagePaths.get(position), renderWidth, renderHeight)) {
                try {
                    bitmap = ImageUtils.getCalculateBitmap(mImagePaths.get(position), renderWidth);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mImagePaths != null && !mImagePaths.isEmpty() && mImagePaths.size() > position) {
                bitmap = BitmapUtils.decodeSampledBitmapFromFile(mImagePaths.get(position),
                        renderWidth, renderHeight);
            } else if (isPortrait) {
                Resources res = getResources();
                bitmap = BitmapUtils.decodeSampledBitmapFromResource(res,
                        R.drawable.defalut_page_v, renderWidth, renderHeight);
            } else {
                Resources res = getResources();
                bitmap = BitmapUtils.decodeSampledBitmapFromResource(res,
                        R.drawable.defalut_page_h, renderWidth, renderHeight);
            }

            readerLayout.setThumbBackground(bitmap);
            mRequestRender.add(readerLayout);

            for (ReaderLayout rl : mRequestRender) {
                Log.i(TAG, "PageIndex=" + rl.getPageIndex());
            }
            readerLayout.setDoubleTapListener(doubleTapListener);
            readerLayout.setId(READERLAYOUT_ID);
            ((ViewPager) container).addView(readerLayout);
            return readerLayout;
        }

        /**
         * ViewPager calls this repeatedly for the same page. The isActive flag limits it to one
         * delayed start message per selection: 500 ms after a swipe, every queued layout is
         * loaded.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            PAGE_NUM_INDEX = position;
            // Seeds the reading timers only on the first call, before any scroll has settled.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                DurationStatistisUtil.pageStartTime = startTime;
                DurationStatistisUtil.pageUpdateTime = startTime;
            }
            if (object != null) {
                primaryReaderLayout = (ReaderLayout) object;
            }
            if (!isActive) {
                mStartHandler.sendEmptyMessageDelayed(RENDER_PAGE, 500);
                isActive = true;
            }
            LogTag.i(TAG, "setPrimaryItem(), position=" + position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every item as changed, so each notifyDataSetChanged destroys and recreates all
            // pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            LogTag.error("89", "destroyItem position=" + position);
            // Destroying the current page ends its reading time, so the duration is reported with
            // the same formula as a settled scroll.
            if (currentPagerIndex == position) {
                long duration = System.currentTimeMillis()
                        - DurationStatistisUtil.pageUpdateTime
                        + DurationStatistisUtil.pageDuration;
                DurationStatistisUtil.
                        readPageInfo(startTime, System.currentTimeMillis(), duration, currentPagerIndex);
            }
            ((ViewPager) container).removeView((View) view);
            ReaderLayout layout = (ReaderLayout) view;
            AndroidUtils.releaseResourceOfViewBG(layout);
            // Leaving the queue keeps the layout from being loaded by a later mStartHandler pass.
            if(mRequestRender.contains(layout)){
            	mRequestRender.remove(layout);
            	LogTag.i(TAG, "remove from mRequestRender02, pageIndex="+layout.getPageIndex());
            }
            layout.removeAllViews();
            layout.setOutlineOnClickListener(null);
            layout.releaseOutLineView();
            layout.releasePointReadView();
            layout.releaseResource();
            layout.clearAnimation();
            layout.destroyDrawingCache();
        }

        @Override
        public void finishUpdate(View container) {
            // Requests a garbage collection after each batch of page adds and removals.
            System.gc();
        }
    }

    /**
     * Smooth-scrolls to the requested page and remembers the page left. The callback is finished
     * right after the scroll starts, not when it ends. A RENDER_PAGE message sent one second later
     * releases the page that was left.
     */
    private Handler mScrollHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_SCROLL_PAGE) {
                int currentPageFlag = msg.arg1;
                // The page is remembered only when the target differs from the current index, so
                // scrolling to the same page releases nothing new.
                if (primaryReaderLayout != null && currentPagerIndex != currentPageFlag) {
                    preReaderLayout = primaryReaderLayout;
                }
                ReaderPageView.this.setCurrentItem(currentPageFlag, true);
                if (msg.obj != null) {
                    ScrollPageCallBack callBack = (ScrollPageCallBack) msg.obj;
                    callBack.finish();
                }
                Message message = new Message();
                message.what = RENDER_PAGE;
                mScrollHandler.sendMessageDelayed(message, 1000);
            } else {
                //翻页一秒后释放上一页
                if (preReaderLayout != null) {
                    preReaderLayout.release();
                }

            }
        }
    };

    /**
     * removeMessages drops a scroll that has not yet been handled, so only the latest target is
     * used. The callback of a dropped request is never called.
     */
    public void scrollPage(int currentPageFlag, ScrollPageCallBack callBack) {
        if (PAGE_NUM_INDEX != currentPageFlag) {
            mScrollHandler.removeMessages(MSG_SCROLL_PAGE);
            Message msg = new Message();
            msg.what = MSG_SCROLL_PAGE;
            msg.arg1 = currentPageFlag;
            msg.obj = callBack;
            mScrollHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the UI thread, as do instantiateItem and destroyItem, so the queue is not changed
     * while it is being iterated. Layouts without a page go to the thread pool, and the rest go
     * straight to mHandler.
     */
    private Handler mStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //调用页面控件初始化
            mRequestRender.size();
            for (ReaderLayout readerlayout : mRequestRender) {
                if (readerlayout.getPage() == null) {
                    mExecutorService.submit(new PageInfoRequest(
                            mJournalService, readerlayout, isPortrait, sdkVersion));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(RENDER_PAGE, readerlayout));
                }
            }
        }
    };
}
