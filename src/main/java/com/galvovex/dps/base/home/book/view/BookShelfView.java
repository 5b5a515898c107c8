/*
 * Shows the textbooks of one discipline, or of all disciplines, as a grid and opens a book when
 * its cell is tapped. mDiscipline holds the selection. setItem and onUpdateItem query the textbook
 * database with the user, classroom and server ids inherited from ShelfView, pass the list to
 * setBooks, and then ask the handler to refresh the view group. setBooks creates the handler and
 * the adapter lazily on its first call, so setOnIUpdateDataListener only works after a load.
 * destory releases the list, listener, adapter and handler, and closes the database.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galvovex.dps.base.home.book.impl.IUpdateDataListener;
import com.galvovex.dps.base.home.book.tool.BookAdapter;
import com.galvovex.dps.base.home.book.tool.BookHandler;
import com.galvovex.dps.base.home.book.tool.BookViewHolder;
import com.galvovex.dps.base.home.book.tool.EOperateCommand;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.utils.BookUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;

public class BookShelfView extends ShelfView {
    private static final String TAG = "BookShelfView1";

    /**
     * "-100" means no discipline has been applied yet and "0" means all books; any other value is
     * a discipline id passed to the database query.
     */
    private String mDiscipline = "-100";

    public BookShelfView(Context context) {
        super(context);
    }

    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void operateCommand(EOperateCommand command, Object obj) {
    }

    @Override
    public void onResume() {
        LogTag.i(TAG, "onResume");
        // Before the first selection, or while showing everything, the full list is loaded through
        // setItem, which also records the selection. Otherwise the current discipline is reloaded.
        if (mDiscipline.equals("-100") || mDiscipline.equals("0")) {
            setItem("0");
        } else {
            onUpdateItem();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setBooks(ArrayList<TextBook> books) {
        // The previous list is emptied before the reference is replaced by a different list.
        if ((mBooks != null) && (mBooks != books) && (mBooks.size() != 0)) {
            mBooks.clear();
        }
        mBooks = books;

        // The handler and adapter are created only on the first call. Later calls hand the new
        // list to the existing adapter, so the click listener is attached just once.
        if (mHandler == null) {
            mHandler = new BookHandler(this);
        }
        if (mBookAdapter == null) {
            mBookAdapter = new BookAdapter(mContext, mBooks, mHandler);
            setAdapter(mBookAdapter);
            setOnItemClickListener(mItemClickListener);
        } else {
            mBookAdapter.setBooks(mBooks);
        }
    }

    @Override
    public void onSearchBook(String bookName) {
        LogTag.i(TAG, "onSearchResult");
        // Search results replace the shown list but leave mDiscipline unchanged, so the next
        // onUpdateItem or onResume goes back to the discipline view.
        setBooks(mTextBookSQLiteDatabase.getSearchBooksForCloud(mUserID, bookName, mServerID));
        // setBooks above creates mHandler when it is missing, so this refresh has to come after
        // it.
        mHandler.updateViewGroup(this);
    }

    /**
     * 按当前学科重新加载书架
     */
    @Override
    public void onUpdateItem() {
        LogTag.i(TAG, "updateDisciplneItemBooks");
     
        if (mDiscipline.equals("0")) {
            setBooks(mTextBookSQLiteDatabase.getAllTextBooksForCloud(mUserID, mClassRoomID, mServerID));
        } else {
        	 setBooks(mTextBookSQLiteDatabase.getTextBookByDiscipline(mUserID, mClassRoomID, mServerID, mDiscipline));
        }
        mHandler.updateViewGroup(BookShelfView.this);
    }

    @Override
    public void setItem(Object discipline) {
        // The argument must be a String. CloudShelf passes "0" for its all-disciplines row and a
        // discipline id otherwise.
        String displine = (String) discipline;
        LogTag.i(TAG, "setDisciplne");
        if (displine.equals("0")) {
            setBooks(mTextBookSQLiteDatabase.getAllTextBooksForCloud(mUserID, mClassRoomID, mServerID));
        } else {
        	 setBooks(mTextBookSQLiteDatabase.getTextBookByDiscipline(mUserID, mClassRoomID, mServerID, displine));
        }
        mHandler.updateViewGroup(this);
        // Recorded only after the books are loaded, so getItem and later reloads use the last
        // discipline actually applied.
        mDiscipline = displine;
    }

    @Override
    public Object getItem() {
        return mDiscipline;
    }

    @Override
    public void destory() {
        LogTag.i(TAG, "destory");
        if (mBooks != null) {
            mBooks.clear();
            mBooks = null;
        }
        mItemClickListener = null;
        if (mBookAdapter != null) {
            mBookAdapter = null;
        }
        if (mHandler != null) {
            // Pending handler work is dropped before the handler is released, so nothing queued
            // refreshes the view after its data is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mTextBookSQLiteDatabase != null) {
            // The database is closed but the reference is kept, so any later load on this shelf
            // would use a closed database.
            mTextBookSQLiteDatabase.close();
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each cell's tag is expected to be a BookViewHolder; its bookView authorization and
            // boodID decide what the tap does.
            BookViewHolder holder = (BookViewHolder) view.getTag();
            LogTag.i(TAG, "点击的position=" + position);
            // The checks run in order: an authorization marked deleted, then a record not finished
            // downloading, then one not decompressed, each ending with a toast. Only a book that
            // passes all three and the accreditation check is opened.
            if (holder.bookView.getBookAuthorize().getIs_delete() == 1) {
                Toast.makeText(mContext, "无法打开未下载的教材！", Toast.LENGTH_LONG).show();
            } else {
                TextBook mTextbook = mTextBookSQLiteDatabase.queryByUuid(holder.boodID);
              
                if (mTextbook.getFinish() == 0) {
                	
                    Toast.makeText(mContext, "无法打开未下载的教材！", Toast.LENGTH_LONG).show();
                } else if (mTextbook.getHasDeCompressed() == 0) {
                    Toast.makeText(mContext, "无法打开未解压的教材！", Toast.LENGTH_LONG).show();
                } else {
                    boolean isPeimited = BookUtils.checkBookAccredit(holder.bookView.getBookAuthorize(), mTextbook,
                            mContext);
                    if (isPeimited) {

                        String bookPath = mTextbook.getLocalBookName();
                        // Book folders are looked up under a fixed downloads directory on external
                        // storage, joined with the stored local name.
                        bookPath = "/mnt/sdcard/FounderClass/downloads" + File.separator + bookPath;

                        File sourceXML = new File(bookPath + "/source.xml");
                        File mainXML = new File(bookPath + "/Main.xml");
                        
                        // Opening depends only on Main.xml. The book opens whether or not
                        // source.xml exists, and nothing happens when Main.xml is absent.
                        if (sourceXML.exists() && !mainXML.exists()) {
                            // 没做任何事情
                        } else if (!sourceXML.exists() && mainXML.exists()) {
                            gotoMainActivity(bookPath, mTextbook.getId());
                        } else if (sourceXML.exists() && mainXML.exists()) {
                            gotoMainActivity(bookPath, mTextbook.getId());
                        }
                    }
                }
            }
        }
    };

    /**
     * mBookAdapter is created by the first setBooks call, so this may be called only after a shelf
     * load has run.
     */
    public void setOnIUpdateDataListener(IUpdateDataListener listener) {
        mBookAdapter.setOnUpdateDataListener(listener);
    }
}
