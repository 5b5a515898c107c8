/*
 * Shows one group of locally stored textbooks as a grid page and tracks which books are selected
 * while editing. Books are loaded from the inherited text-book database by setItem, onUpdateItem
 * or onSearchBook. Each of these hands the list to setBooks, which creates or refreshes the
 * adapter, and then asks the handler to refresh the view group. Selection is held twice, as list
 * positions in mSelectedBookIndexSet and as book IDs in mSelectedBookIdSet. Clicks, select-all and
 * cancel-all change both sets, send a selected or unselected message to the handler and notify the
 * registered listener.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.galvovex.dps.base.home.book.tool.BookAdapter;
import com.galvovex.dps.base.home.book.tool.BookHandler;
import com.galvovex.dps.base.home.book.tool.BookViewHolder;
import com.galvovex.dps.base.home.book.tool.EOperateCommand;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BookUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;

public class LocalBookShelfView extends ShelfView {

    /**
     * 打印Log的标识
     */
    private static final String TAG = "LocalBookShelfView";
    
    /**
     * 已选中的书籍在所有书籍中的Index
     */
    private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();
    
    /**
     * 已选中的书籍的ID集合
     */
    private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();

    /**
     * 书籍分组ID
     */
    private int mGroupID;
    
    /**
     * 正在编辑文本书
     */
    private boolean mIsEditBook = false;
    
    /**
     * 是否正在搜索
     */
    private boolean mIsSearching = false;
    
    /**
     * Told about every selection change. The select-all and cancel-all paths call it without a
     * null check, so it must be set before those commands arrive; item clicks do check for null.
     */
    private IBookItemSelectedChangedListener mBookItemSelectedChangedListener;
    
    
    public LocalBookShelfView(Context context) {
        super(context);
    }

    public LocalBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalBookShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void operateCommand(EOperateCommand command, Object data) {
        // LOCAL_DELETE_BOOKS leaves edit mode and drops the selection without sending unselect
        // messages or listener calls. LOCAL_COMPLETE_EDIT leaves edit mode but keeps both
        // selection lists.
        switch (command) {
        
            /**
             * 点击"删除"按钮
             */
            case LOCAL_DELETE_BOOKS:
                mIsEditBook = false;
                // mIsEditBook has just been set to false, so the adapter is told to leave edit
                // mode.
                mBookAdapter.cancleEdit(mIsEditBook);
                mSelectedBookIdSet.clear();
                mSelectedBookIndexSet.clear();
                break;
            
            /**
             * 编辑->完成
             */
            case LOCAL_COMPLETE_EDIT:
                mIsEditBook = false;
                mBookAdapter.cancleEdit(false);
                break;
                
             /**
             * 全部选中
             */
            case LOCAL_ALL_SELECTED:
                // For example, with three books where book 1 is already selected, only positions 0
                // and 2 are added, so two STATE_BOOK_SELECTED messages go out with arg1 set to 0
                // and then 2.
                final int bookSize = mBooks.size();
                for(int i = 0; i < bookSize; i++){
                    final TextBook book = mBooks.get(i);
                    String bookID = book.getTextBookId();
                    // Books already selected are skipped, so the handler and the listener
                    // hear about each book once even if select-all runs twice.
                    if(!mSelectedBookIdSet.contains(bookID)){
                        mSelectedBookIdSet.add(bookID);    
                        mSelectedBookIndexSet.add(i);
                        // arg1 carries the list position and obj carries the book ID, in the same
                        // layout restoreViews uses for unselect messages.
                        Message msg = new Message();
                        msg.what = BookHandler.STATE_BOOK_SELECTED;
                        msg.arg1 = i;
                        msg.obj = bookID;
                        mHandler.sendMessage(msg);
                        mBookItemSelectedChangedListener.selected(bookID);
                    }
                }
                break;
            
            /**
             * 全部取消选中
             */
            case LOCAL_CANCEL_ALL_SELECTED:
                restoreViews();
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Sends an unselect message and a listener callback for each stored position, reading the ID
     * back from mBooks by that position. The stored positions must therefore still match the
     * current list. Both sets are emptied afterwards.
     */
    private void restoreViews(){
        for(int index : mSelectedBookIndexSet){
            Message msg = new Message();
            msg.what = BookHandler.STATE_BOOK_UNSELECT;
            msg.arg1 = index;
            String bookID = mBooks.get(index).getTextBookId();
            msg.obj = bookID;
            mHandler.sendMessage(msg);
            mBookItemSelectedChangedListener.cancelSelected(bookID);
        }
        mSelectedBookIndexSet.clear();
        mSelectedBookIdSet.clear();
    }
    
    @Override
    public void onResume() {
        // Reloads the current group from the database and registers the click listener again.
        LogTag.i(TAG, "onResume");
        setItem(mGroupID);
        setOnItemClickListener(mItemClickListener);
    }
    
    @Override
    public void onPause() {
        // Drops the selection without sending handler messages or listener callbacks.
        mSelectedBookIndexSet.clear();
        mSelectedBookIdSet.clear();
    }
    
    public int getBookSize(){
        // Returns 0 when no list is held, for example after destory.
        return mBooks != null ? mBooks.size() : 0;
    }
    
    @Override
    public void setBooks(ArrayList<TextBook> books) {
        // The previous list is emptied before the reference is replaced by a different list.
        if(mBooks != null && mBooks != books && mBooks.size() != 0)
            mBooks.clear();
        mBooks = books;
        // In edit mode, positions are rebuilt from the stored IDs because the new list can order
        // books differently. For example, if selected ID "b" was at position 2 and is now at
        // position 0, the index set becomes [0].
        if(mIsEditBook) {
            mSelectedBookIndexSet.clear();
            for (int i = 0; i < mBooks.size(); i ++) {
                TextBook book = mBooks.get(i);
                if((mSelectedBookIdSet.contains(book.getTextBookId()))) {
                    mSelectedBookIndexSet.add(i);
                }
            }
        }
        // The handler and the adapter are both created on the first call. Later calls reuse them
        // and only push the new list into the adapter.
        if (mHandler == null) {
            mHandler = new BookHandler(this);
        }
        if (mBookAdapter == null) {
            mBookAdapter = new BookAdapter(mContext, mBooks, mHandler);
            mBookAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
            setAdapter(mBookAdapter);
            setOnItemClickListener(mItemClickListener);
        }
        else {
            // While onSearchBook is running, the adapter marks books using the IDs the listener
            // reports as selected across all groups, not this page's own ID set.
            if(mIsEditBook) {
                mBookAdapter.setSelectedBookIDs(mIsEditBook,
                        mIsSearching ? mBookItemSelectedChangedListener.getAllGroupSelectedBookIDs() : mSelectedBookIdSet);
            }
            mBookAdapter.setBooks(mBooks);
        }
    }
    
    /**
     * 点击书籍：编辑状态下切换选中状态，否则打开已解压的书籍
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag set on each item view supplies the book ID that is used for both selection
            // and lookup.
            BookViewHolder holder = (BookViewHolder) view.getTag();
            LogTag.i(TAG, "点击的position="+position);
            if (mIsEditBook) {
                // The list is searched by value through autoboxing. indexOf is then needed because
                // remove(int) removes by position; remove(position) would drop the wrong element.
                if(mSelectedBookIndexSet.contains(position)){
                    int index = mSelectedBookIndexSet.indexOf(position);
                    mSelectedBookIndexSet.remove(index);
                    // This removes by value, since the argument is a String object.
                    mSelectedBookIdSet.remove(holder.boodID);
                    view.findViewById(R.id.selecting_book).setVisibility(View.INVISIBLE);
                    if(mBookItemSelectedChangedListener != null)                        
                        {mBookItemSelectedChangedListener.cancelSelected(holder.boodID);}
                }else{
                    mSelectedBookIndexSet.add(position);
                    mSelectedBookIdSet.add(holder.boodID);
                    view.findViewById(R.id.selecting_book).setVisibility(View.VISIBLE);
                    if(mBookItemSelectedChangedListener!= null) 
                        {mBookItemSelectedChangedListener.selected(holder.boodID);}
                }
            } else {
                // Outside edit mode, the book is read from the database by its ID and checked
                // against the view's authorization before it can open.
                final TextBook textBook = mTextBookSQLiteDatabase.queryByUuid(holder.boodID);
                boolean isPeimited = BookUtils.checkBookAccredit(holder.bookView.getBookAuthorize(),
                        textBook, mContext);
                // The book opens only when authorization passes and it is marked as decompressed
                // (value 1).
                if (isPeimited && textBook.getHasDeCompressed() == 1) {
                    String textbookPath = textBook.getLocalBookName();
                    // The book folder is the local book name placed under a fixed downloads
                    // directory.
                    textbookPath = "/mnt/sdcard/FounderClass/downloads" + File.separator + textbookPath;
                    File sourceXML = new File(textbookPath + "/source.xml");
                    File mainXML = new File(textbookPath + "/Main.xml");
                    // gotoMainActivity runs whenever Main.xml exists, with or without source.xml.
                    if (sourceXML.exists() && !mainXML.exists()) {
                    } else if (!sourceXML.exists() && mainXML.exists()) {
                        gotoMainActivity(textbookPath, textBook.getId());
                    } else if (sourceXML.exists() && mainXML.exists()) {
                        gotoMainActivity(textbookPath, textBook.getId());
                    }
                }
            }
        }
    };

    @Override
    public void onSearchBook(String tag) {
        // The flag is true only while setBooks runs, so that setBooks takes the all-group
        // selection branch. It is reset before the method returns.
        mIsSearching = true;
        setBooks(mTextBookSQLiteDatabase.getSearchBooksForLocal(mUserID, tag, mClassRoomID, mServerID));
        mHandler.updateViewGroup(this);
        mIsSearching = false;
    }

    @Override
    public void onUpdateItem() {
        // Reloads the books of the current group for this user and server.
        setBooks(mTextBookSQLiteDatabase.getTextbookByBookGroupID(mUserID, mServerID, mGroupID));
        mHandler.updateViewGroup(this);
    }

    @Override
    public Object getItem() {
        return mGroupID;
    }

    @Override
    public void setItem(Object item) {
        // The item must be an Integer group ID; any other type throws ClassCastException.
        mGroupID = (Integer) item;
        setBooks(mTextBookSQLiteDatabase.getTextbookByBookGroupID(mUserID, mServerID, mGroupID));
        mHandler.updateViewGroup(this);
    }

    @Override
    public void destory() {
        // Empties the selection and the book list, removes pending handler messages and closes the
        // database.
        LogTag.i(TAG, "destory");
        mSelectedBookIndexSet.clear();
        mSelectedBookIdSet.clear();
        if (mBooks != null) {
            mBooks.clear();
            mBooks = null;
        }
        mItemClickListener = null;
        if (mBookAdapter != null)
            mBookAdapter = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mTextBookSQLiteDatabase != null) {
            mTextBookSQLiteDatabase.close();
        }
    }
    
    /**
     * Only sets the flag. The adapter learns of it on the next setBooks or operateCommand call.
     */
    public void setIsEditing(boolean isEditing) {
        mIsEditBook = isEditing;
    }
    
    public ArrayList<String> getSelectedBookIdSet(){
        // Returns the live list, so callers that change it change this view's selection.
        return mSelectedBookIdSet;
    }
    
    public void setSelectedBookIsSet(ArrayList<String> bookIds){
        // Replaces the ID list by reference. Positions are rebuilt from it only on the next
        // setBooks call made in edit mode.
        mSelectedBookIdSet = bookIds;
    }

    /**
     * 设置选中模式下对选中状态改变的监听
     * @param listener
     */
    public void setOnBookItemSelectedChangedListener(IBookItemSelectedChangedListener listener){
        mBookItemSelectedChangedListener = listener;
    }
    
    /**
     * 书籍项选中状态监听者接口
     */
    public interface IBookItemSelectedChangedListener{
        
        /**
         * 选中书籍
         * @param bookID
         */
        void selected(String bookID);
        
        /**
         * 取消选中书籍
         * @param bookID
         */
        void cancelSelected(String bookID);
        
        /**
         * 获取所有分组中被选择的书籍ID
         * @return
         */
        ArrayList<String> getAllGroupSelectedBookIDs();
    }
    
}
