/*
 * Supplies TextBook items to a grid; each item is shown through a BookItemView bound into an
 * inflated textbook_item layout, with a BookViewHolder as its tag. For each position the adapter
 * reads the current user's authorization record for the book from the database and caches it by
 * position until the next notifyDataSetChanged. In edit mode, items whose IDs are in the shared
 * selected-ID list show their selected mark. Item views report back through
 * IBookInfoUpdateListener, which swaps refreshed books into the list, saves authorization changes
 * and passes finished, decompressed books on to the IUpdateDataListener.
 */
package com.galvovex.dps.base.home.book.tool;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.base.home.book.impl.IBookInfoUpdateListener;
import com.galvovex.dps.base.home.book.impl.ICancelEditListener;
import com.galvovex.dps.base.home.book.impl.IUpdateDataListener;
import com.galvovex.dps.base.home.book.view.BookItemView;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.HashMap;

public class BookAdapter extends BaseAdapter implements ICancelEditListener {

    private static final String TAG = "BookAdapter";

    private ArrayList<TextBook> mBooks;

    /**
     * Keyed by list position, not book ID, so entries go stale whenever the list changes;
     * notifyDataSetChanged clears it.
     */
    private HashMap<Integer, Authorize> mAuthMap = null;
    private TextBookSQLiteDatabase mBookSQLiteDatabase = null;
    private AuthorizeSQLiteDatabase mAuthorizeSQLiteDatabase = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private BookHandler mHandler;

    /** 是否显示为编辑状态 */
    private boolean mIsEditing = false;
    /** 数据更新监听器 */
    private IUpdateDataListener mDataListener = null;
    /**
     * Held by reference, so cancleEdit also clears the list the caller passed in.
     */
    private ArrayList<String> mSelectedBookIDs = null;
    /**
     * Read once from the data preferences at construction, so this adapter doesn't see a later
     * change of user.
     */
    private String mUserID;
    private ImageWorker mImageWorker;

    public BookAdapter(Context context, ArrayList<TextBook> books, BookHandler handler) {
        // A null list becomes an empty one, so getCount and the clear in setBooks can use it.
        this.mBooks = books == null ? new ArrayList<TextBook>() : books;
        if (mAuthMap == null) {
            mAuthMap = new HashMap<Integer, Authorize>();
        }
        this.mHandler = handler;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // 创建ImageWorker对象,maxLength为显示图片的最大长度
        mImageWorker = new ImageWorker(context, 1024);
        // 图片缓存正在加载的时候显示的图片
        mImageWorker.setLoadingImage(R.drawable.book_bookitem_cover_bg);
        mUserID = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("user_id", "");
        if (mBookSQLiteDatabase == null) {
            mBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
        }
        if (mAuthorizeSQLiteDatabase == null) {
            mAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(context);
        }
    }

    public void setBooks(ArrayList<TextBook> books) {
        // The held list is cleared before being replaced by a different list, so the first list
        // given to the constructor is emptied too.
        if (this.mBooks != books) {
            this.mBooks.clear();
        }
        this.mBooks = books;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the position cache makes getView query the database again. For example, after a
        // reorder, the book now at position 0 gets its own record instead of the previous book's.
        if (mAuthMap != null) {
            mAuthMap.clear();
            System.gc();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mBooks.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextBook book = mBooks.get(position);
        BookItemView bookView;
        BookViewHolder holder = null;
        if (convertView == null) {
            Log.i(TAG, "position=" + position + ",convertView is null");
            bookView = new BookItemView(mContext, mHandler, position);
            holder = new BookViewHolder();
            convertView = mInflater.inflate(R.layout.textbook_item, null);
            bookView.bindView(convertView, holder, getBookSelectedState(book.getTextBookId()));
            holder.bookView = bookView;
            convertView.setTag(holder);
            bookView.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
        } else {
            Log.i(TAG, "position=" + position + ",convertView isn't null");
            holder = (BookViewHolder) convertView.getTag();
            bookView = holder.bookView;
            // A recycled view is reused only when it was built for this same position and book,
            // and then only its selection mark is refreshed. In any other case, such as a cell
            // moving from position 3 to 8, a new layout and BookItemView are created instead of
            // rebinding the old ones.
            if (bookView.getOldPosition() == position && holder.boodID.equals(book.getTextBookId())) {
                holder.imgSelected.setVisibility(getBookSelectedState(book.getTextBookId()) ? View.VISIBLE : View.INVISIBLE);
            } else {
                LogTag.i(TAG, "书籍的位置已经不相等");
                bookView = new BookItemView(mContext, mHandler, position);
                holder = new BookViewHolder();
                convertView = mInflater.inflate(R.layout.textbook_item, null);
                bookView.bindView(convertView, holder, getBookSelectedState(book.getTextBookId()));
                holder.bookView = bookView;
                bookView.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
            }
        }
        Authorize auth = null;
        // A null result from the database is stored but reads back as null, so such positions are
        // queried again on every getView.
        if (mAuthMap.get(position) == null) {
            auth = mAuthorizeSQLiteDatabase.getAuthorizeByUserIDAndUUID(mUserID, book.getTextBookId());
            mAuthMap.put(position, auth);
        } else {
            auth = mAuthMap.get(position);
        }
        bookView.setViewContent(book, holder, mImageWorker, auth);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * 根据书籍ID查询选中的状态
     * 
     * @param bookID
     *            书籍ID
     * @return 书籍选择状态 true:选中；false:非选中
     */
    private boolean getBookSelectedState(String bookID) {
        boolean result = false;
        if (mIsEditing && mSelectedBookIDs != null && mSelectedBookIDs.size() != 0) {
            if (mSelectedBookIDs.contains(bookID)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 设置是否为编辑状态以及批量选择的文件ID
     *
     *
     * @param selecting
     *            是否正在显示编辑状态
     * @param selectedBookIDs
     *            已经选择的书籍ID集合
     */
    public void setSelectedBookIDs(boolean selecting, ArrayList<String> selectedBookIDs) {
        // Changes no visible row by itself; each row picks up the new state the next time getView
        // runs for it.
        mIsEditing = selecting;
        mSelectedBookIDs = selectedBookIDs;
    }

    /**
     * 取消编辑状态
     * 
     * @param isEditing
     *            是否正在编辑
     */
    @Override
    public void cancleEdit(boolean isEditing) {
        mIsEditing = isEditing;
        // Ending edit mode empties the shared list in place, without refreshing the grid.
        if (!mIsEditing) {
            if (mSelectedBookIDs != null) {
                mSelectedBookIDs.clear();
            }
        }
    }

    /**
     * 设置更新每条TextBook的监听器
     * 
     * @param listener
     *            监听器对象
     */
    public void setOnUpdateDataListener(IUpdateDataListener listener) {
        this.mDataListener = listener;
    }

    private IBookInfoUpdateListener mBookInfoUpdateListener = new IBookInfoUpdateListener() {
        @Override
        public void updateBookInfo(int oldPosition, TextBook book, Authorize authorize) {
            // The book is swapped in only if the position still holds the same book ID, since the
            // list may have changed after the item view was created. An out-of-range or mismatched
            // position drops the book but still processes the authorization below.
            if (book != null && oldPosition < mBooks.size() && book.getTextBookId().equals(mBooks.get(oldPosition).getTextBookId())) {
                mBooks.remove(oldPosition);
                mBooks.add(oldPosition, book);
                // Only a book whose finish and hasDeCompressed values are both 1 is passed on to
                // the data listener.
                if (book.getFinish() == 1 && book.getHasDeCompressed() == 1&& mDataListener != null) {
                    mDataListener.updateData(book);
                }
            }
            if (authorize != null) {
                // Saving the record and dropping that position's cache entry makes the next
                // getView reload it from the database.
                mAuthorizeSQLiteDatabase.update(authorize);
                mAuthMap.remove(oldPosition);
            }
        }

        @Override
        public void error(int oldPosition, TextBook book) {
            // Applies the same position and ID check as above, but the book is only replaced and
            // never forwarded.
            if (book != null && oldPosition < mBooks.size() && book.getTextBookId().equals(mBooks.get(oldPosition).getTextBookId())) {
                mBooks.remove(oldPosition);
                mBooks.add(oldPosition, book);
            }
        }
    };

}
