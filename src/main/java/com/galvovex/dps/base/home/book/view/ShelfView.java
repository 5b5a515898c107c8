/*
 * Provides the abstract grid of textbooks on a shelf. Each constructor reads the user and
 * classroom ids from the "data" preferences and the server id from the stored active info, opens
 * the textbook and authorization databases, and installs a long-press listener. A long press opens
 * a detail dialog whose open action replays a normal item click. gotoMainActivity loads the chosen
 * book file and rejects it when the journal service reports a page content type. Otherwise it
 * records the book in preferences and starts the loading screen.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.home.book.impl.IShelfBarClickListener;
import com.galvovex.dps.base.home.book.tool.BookAdapter;
import com.galvovex.dps.base.home.book.tool.BookHandler;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.utils.MyAlertMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * 书架格子布局
 */

public abstract class ShelfView extends BookShelfGridView implements IShelfBarClickListener {

    /**
     * 书籍列表
     */
    protected ArrayList<TextBook> mBooks = new ArrayList<TextBook>();
    /**
     * Intent extra key under which gotoMainActivity passes the book file path to LoadingActivity.
     */
    public static final String FILEPATH = "FILEDATA";
    protected Context mContext;
    protected BookHandler mHandler;
    protected BookAdapter mBookAdapter = null;
    protected String mUserID;
    protected String mClassRoomID;
    protected String mServerID;

    /**
     * 数据库,存放书籍的基本信息
     */
    protected TextBookSQLiteDatabase mTextBookSQLiteDatabase;
    /**
     * 数据库,存放书籍授权的基本信息
     */
    protected AuthorizeSQLiteDatabase mAuthorizeSQLiteDatabase;
    private SharedPreferences mSp;

    public ShelfView(Context context) {
        super(context);
        initialise(context);
    }

    public ShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }

    public ShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context);
    }

    /**
     * Runs from all three constructors. A missing user id falls back to "XX" and a missing
     * classroom id to empty. getActiveInfo must return a record, or reading the cloud id throws.
     * The long-press listener field is already initialised when it is registered, because field
     * initialisers run before the constructor body.
     */
    private void initialise(Context context) {
        mContext = context;
        mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        mUserID = mSp.getString("user_id", "XX");
        mClassRoomID = mSp.getString("landclass_server_id", "");
        final ClientActiveSQLiteDatabase activeSQLiteDatabase = new ClientActiveSQLiteDatabase(mContext);
        ActiveInfo activeInfo = activeSQLiteDatabase.getActiveInfo();
        mServerID = activeInfo.getCloud_id();
        if (mTextBookSQLiteDatabase == null) {
            mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
        }
        if (mAuthorizeSQLiteDatabase == null) {
            mAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(mContext);
        }
        //长按侦听

        setOnItemLongClickListener(mItemLongClickListener);
    }

    /**
     * Item长按侦听
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // position indexes mBooks directly, so mBooks must follow the adapter's order. The
            // same position travels through the dialog and comes back as index.
            BookDetailDialog dialog = new BookDetailDialog(mContext, mBooks.get(position).getTextBookId(), position);
            dialog.setOpenBookListener(new BookDetailDialog.IOpenBookListener() {
                @Override
                public void openBook(int index, String bookID) {
                    // getChildAt expects an on-screen index, so the adapter index is shifted by
                    // the first visible position: with index 12 and first visible 8, child 4 is
                    // clicked. The index is also passed as the row id.
                    int itemIndex = index - getFirstVisiblePosition();
                    performItemClick(getChildAt(itemIndex), index, index);
                }
            });
            dialog.show();
            // The press is handled: the grid does not take its release as a tap too.
            return true;
        }
    };

    /********************************************************************************************************
     * 跳转到主页面
     ********************************************************************************************************/
    protected void gotoMainActivity(String img_bookPath, String bookID) {
        // Loads the journal into the shared engine first, so the page content type read next
        // describes this file. A non-null type marks it as an invalid textbook, and only a toast
        // is shown.
        DPSApplication.excutionService.loadJournalData(new File(img_bookPath));
        JournalService jnService = DPSApplication.engine.getJournalService();
        String pageCotent = jnService.getPageCotentType();

        if (pageCotent != null) {
            MyAlertMessage.showToast("非有效电子教材", mContext);
        } else {
            Intent _in = new Intent(mContext, LoadingActivity.class);

            _in.putExtra(ShelfView.FILEPATH, img_bookPath);
            _in.putExtra("bookID", bookID);
            // commit writes the jump target 2 and the book id synchronously, so both are stored
            // before LoadingActivity starts.
            SharedPreferences.Editor editor = mSp.edit();
            editor.putInt("openflowActivityJumpWhichActivity", 2);
            editor.putString("bookID", bookID);
            editor.commit();
            mContext.startActivity(_in);
        }
    }

    /**
     * 手机放下状态切换横竖屏更新UI
     *
     * @param direction 2 横屏, 1 竖屏
     */
    public void onDirectionChanged(int direction) {
        // Any direction other than 2 or 1 leaves the layout unchanged.
        if (direction == 2) {
            initLandScreenView();
        } else if (direction == 1) {
            initPortScreenView();
        }
    }

    public abstract void setBooks(ArrayList<TextBook> books);

    public abstract void setItem(Object o);

    public abstract Object getItem();

    public abstract void onUpdateItem();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void destory();

    public abstract void onSearchBook(String titleString);
}
