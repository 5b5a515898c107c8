/*
 * Pages through the local book groups, one LocalBookShelfView per group, through ShelfPageAdapter.
 * The constructor loads the groups. bindView finds the pager and search field, then initView
 * creates the adapter, so bindView must run before addShelfBarCallback or operateCommand, both of
 * which use mAdapter. Shelf-bar commands either reload the groups through reflashView or are
 * forwarded to the page currently shown. Data updates refresh the current page at once only when
 * the shelf is visible, not searching, not editing and on page 0. Otherwise they are flagged and
 * replayed when page 0 is selected or the shelf resumes.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galvovex.dps.base.home.book.impl.IShelfBarCallback;
import com.galvovex.dps.base.home.book.impl.IUpdateDataListener;
import com.galvovex.dps.base.home.book.tool.EOperateCommand;
import com.galvovex.dps.base.home.book.tool.ShelfPageAdapter;
import com.galvovex.dps.db.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 本地书架
 */
public class LocalShelf extends Shelf {

    /**
     * 打印Log的标识
     */
    private static final String TAG = "LocalShelfView";
    
    /**
     * 该视图控件的适配器
     */
    private ShelfPageAdapter mAdapter = null;
    
    /**
     * 可以显示的文本书分组
     */
    private List<BookGroup> mGroups = null;
    /**
     * Group names in the same order as mGroups, rebuilt by each loadData call.
     */
    private List<String> mGroupName = null;
    
    /**
     * 操作本地数据库的实例
     */
    private BookGroupSQLiteDatabase mBookGroupSQLiteDatabase = null;
    
    /**
     * 是否处于搜索状态
     */
    private boolean mIsSearching = false;
    
    /**
     * 暂停时保存的书架标题，再次进入本页面时用于恢复标题
     */
    private String mCurrentGroupName = null;
    
    /**
     * 当前页索引
     */
    private int mCurrentPageIndex = 0;
    
    /**
     * 是否需要更新UI
     */
    private boolean mNeedUpdateUIDelay = false;
    
    /**
     * 本地书架界面是否可见
     */
    private boolean mIsPause = false;
    
    /**
     * 用于滑动页面
     */
    private ViewPager mBookGroupViewPager;
    
    /**
     * 收到消息1时刷新当前显示的页面
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is posted by updateData, so the page refresh runs later on the handler's
            // looper instead of inside the caller.
            switch (msg.what) {
                case 1:
                    mAdapter.getCurrentShowView().onUpdateItem();
                    break;
                default:
                    break;
            }
        }
    };
    
    public LocalShelf(Context context) {
        // The groups are loaded immediately, but no view exists until bindView runs.
        this.mContext = context;
        mBookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
        loadData();
    }
    
    @Override
    public void bindView(View view) {
        this.mView = view;
        mBookGroupViewPager = (ViewPager) view.findViewById(R.id.viewpager_shelf);
        //搜索状态下屏蔽页面滑动
        mBookGroupViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the pager cannot be swiped while a search
                // is showing.
                return mIsSearching;
            }
        });
        mSearchView = (EditText) view.findViewById(R.id.edt_local_search);
        initView();
    }

    /**
     * 加载分组数据
     */
    private void loadData(){
        // mGroups is replaced with a fresh list, while mGroupName is reused and refilled so the
        // two stay in the same order.
        mGroups = mBookGroupSQLiteDatabase.getAllBookGroups();
        if (mGroupName == null) {
            mGroupName = new ArrayList<String>();
        }
        mGroupName.clear();
        for (BookGroup bookGroup : mGroups) {
            mGroupName.add(bookGroup.getGroupName());
        }
    }
    
    /**
     * 初始化界面
     */
    private void initView() {
        // The adapter is built from the groups loaded at that moment; later reloads push new
        // groups into it through setGroupNames.
        mAdapter = new ShelfPageAdapter(mContext, mGroups);
        mBookGroupViewPager.setAdapter(mAdapter);
        mSearchView.addTextChangedListener(mTxtWachter);
        mBookGroupViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogTag.i(TAG, "onPageSelected position=" + position);
                // For example, selecting page 2 outside a search sets the title to the name of
                // group 2 and the book count of that page.
                mCurrentPageIndex = position;
                if(mCallback != null){
                    //设置标题为当前书籍分组名称
                    if(!mIsSearching){
                        String groupName = mGroups.get(mCurrentPageIndex).getGroupName();
                        mCallback.titleChanged(groupName, mAdapter.getBookSize(position));
                    }else{
                        mCallback.titleChanged(mContext.getString(R.string.search_group_title), mAdapter.getBookSize(position));
                    }
                }
                // 判断是否需要更新UI
                if (mCurrentPageIndex == 0 && mNeedUpdateUIDelay) {
                    mAdapter.getCurrentShowView().onUpdateItem();
                    mNeedUpdateUIDelay = false;
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
            
        });
    }

    @Override
    public void addShelfBarCallback(IShelfBarCallback callback) {
        this.mCallback = callback;
        mAdapter.addShelfBarCallback(mCallback);
    }

    @Override
    public void operateCommand(EOperateCommand command, Object data) {
        // Adding, deleting or moving groups, importing books and finishing an edit all reload
        // through reflashView. Renaming reloads and may retitle the shelf. Clicking a group jumps
        // to its page, falling back to page 0 for an unknown ID.
        switch (command) {
        
            case LOCAL_ADD_GROUP:
                reflashView();
                break;
                
            case LOCAL_RENAME_GROUP:
                renameGroup((Integer)data);
                break;
                
            case LOCAL_DELETE_GROUP:
                reflashView();
                break;

            case LOCAL_CLICK_GROUP:
                int index = getGroupIndex((Integer)data);
                if (mBookGroupViewPager.getCurrentItem() != index) {
                    mBookGroupViewPager.setCurrentItem(index, true);
                }
                break;
                
            case LOCAL_MOVE_TO_GROUP:
                reflashView();
                break;
                
            /**
             * 删除书籍后刷新界面并通知数据更新
             */
            case LOCAL_DELETE_BOOKS:
                reflashView();
                // After a deletion the listener is notified with a null book.
                mUpdateDataListener.updateData(null);
                break;
                
            /**
             * “编辑”按钮被点击
             */
            case LOCAL_EDIT_BOOK:
                // Turns on edit mode for the adapter and then attaches its edit listener.
                mAdapter.setEditState(true);
                mAdapter.addEditListener();
                break;
                
            /**
             * 编辑完成按钮被点击，刷新显示状态
             */
            case LOCAL_COMPLETE_EDIT:
                reflashView();
                break;
                
            /**
             * 选中本分组下的所有书籍
             */
            case LOCAL_ALL_SELECTED:
            /**
             * 取消选中本分组下的所有书籍
             */
            case LOCAL_CANCEL_ALL_SELECTED:
                // Both selection commands fall through to the page currently shown, so only that
                // group's books are affected.
                mAdapter.getCurrentShowView().operateCommand(command, data);
                break;
                
            /**
             * 从本地导入书成功后刷新当前显示界面
             */
            case LOCAL_IMPORT_BOOKS:
                reflashView();
                break;
                
            case SEARCH_BOOK:
                // The search runs on the current page only. The flag is set afterwards, and the
                // title shows the search label with the number of results.
                mAdapter.getCurrentShowView().onSearchBook((String)data);
                mIsSearching = true;
                mCallback.titleChanged(mContext.getString(R.string.search_group_title), mAdapter.getCurrentShowView().getCount());
                break;
                
                
            default:
                break;
        }
    }
    
    @Override
    public void updateData(TextBook book) {
        // 本书架页面不可见、正在搜索、正在编辑或当前页不是第一页时，延迟更新
        if (mIsPause) {
            mNeedUpdateUIDelay = true;
        } else if (mIsSearching || mAdapter.getEditState() || mCurrentPageIndex != 0) {
            mNeedUpdateUIDelay = true;
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }
    
    private void renameGroup(int groupID){
        // The current page's group ID is compared before reloading, and the same index is read
        // again afterwards, so the group order is assumed unchanged by a rename.
        int index = mBookGroupViewPager.getCurrentItem();
        if(mGroups.get(index).getGroupId() == groupID) {
            loadData();
            // 标题
            String newGroupName = mGroups.get(index).getGroupName();
            // 当前显示的页面的分组名称
            if (!mIsSearching) {
                mCallback.titleChanged(newGroupName, mAdapter.getCurrentShowView().getCount());
            }
        } else {
            loadData();
        }
        mAdapter.setGroupNames(mGroups);
    }
    
    private int getGroupIndex(int groupID) {
        // Returns the page position of the group ID, or 0 when no group matches. For example, with
        // IDs 4, 7 and 9, ID 7 gives 1 and ID 5 gives 0.
        int count = mGroups.size();
        for(int i = 0; i < count; i++){
            BookGroup group = mGroups.get(i);
            if(group.getGroupId() == groupID){
                return i;
            }
        }
        return 0;
    }
    
    public void reflashView(){
        // Non-blank search text is cleared before the reload. The groups are then fetched again
        // and edit mode is turned off.
        String searchTxt = mSearchView.getText().toString();
        if(!StringUtils.isEmpty(searchTxt.trim())){
            mSearchView.setText("");
        }
        mGroups= mBookGroupSQLiteDatabase.getAllBookGroups();
        mAdapter.setEditState(false);
        mAdapter.setGroupNames(mGroups);
        mAdapter.dataChanged();
    }

    /**
     * 更新界面回调
     */
    @Override
    public void onUpdateItem() {
        // Acts only while a search is showing: it reloads the current page's group, restores that
        // group's title with its count and ends the search state.
        if (mIsSearching) {
            mAdapter.getCurrentShowView().onUpdateItem();
            String groupName = mGroups.get(mCurrentPageIndex).getGroupName();
            mCallback.titleChanged(groupName, mAdapter.getCurrentShowView().getCount());
            mIsSearching = false;
        }
    }

    @Override
    public void onResume() {
        mIsPause = false;
        // Restores the title saved by onPause, or the default label on the first resume.
        if (mCurrentGroupName != null) {
            mCallback.titleChanged(mCurrentGroupName);
        } else {
            mCallback.titleChanged("数字教材");
        }
        if (mNeedUpdateUIDelay && mCurrentPageIndex == 0) {
            mAdapter.getCurrentShowView().onUpdateItem();
            mNeedUpdateUIDelay = false;
        }
    }

    @Override
    public void onPause() {
        mIsPause = true;
        // Clears any search text and saves the current title so onResume can restore it.
        String searchTxt = mSearchView.getText().toString();
        if(!StringUtils.isEmpty(searchTxt.trim())){
            mSearchView.setText("");
        }
        mCurrentGroupName = mCallback.getTitle();
    }

    @Override
    public void onDestory() {
        // Releases the pager and the adapter, empties the group lists and closes the group
        // database.
        mBookGroupViewPager.removeAllViews();
        mBookGroupViewPager = null;
        mAdapter.destory();
        mAdapter = null;
        if (mGroupName != null) {
            mGroupName.clear();
            mGroupName = null;
        }
        if (mGroups != null) {
            mGroups.clear();
            mGroups = null;
        }
        if (mBookGroupSQLiteDatabase != null) {
            mBookGroupSQLiteDatabase.close();
        }
    }

    @Override
    public void setOnUpdateDataListener(IUpdateDataListener listener) {
        this.mUpdateDataListener = listener;
    }

     @Override
    public void onDirectionChanged(int newOrientation) {
         // Every pager child is cast to LocalBookShelfView, so all pages must be of that type.
         int currentViewCount = mBookGroupViewPager.getChildCount();
         for(int i = 0; i < currentViewCount; i++) {
             LocalBookShelfView shelfView = ((LocalBookShelfView) mBookGroupViewPager.getChildAt(i));
             shelfView.onDirectionChanged(newOrientation);
         }
    }
    
}
