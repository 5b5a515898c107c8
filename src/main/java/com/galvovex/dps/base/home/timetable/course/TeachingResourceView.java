/*
 * Grid panel listing the course's resource textbooks and opening one when tapped. The constructor
 * reads the user ID from the "data" preferences, inflates the layout and binds the given list
 * through a BookAdapter. A tap re-reads the book and its authorization from local databases and
 * checks access. For an unpacked book whose Main.xml exists, it then loads the folder into the
 * shared engine and starts the loading activity. mBooks must match the adapter's list, since the
 * click handler indexes it by grid position.
 */
package com.galvovex.dps.base.home.timetable.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.home.book.tool.BookAdapter;
import com.galvovex.dps.base.home.book.tool.BookHandler;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BookUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;

import java.io.File;
import java.util.ArrayList;

public class TeachingResourceView extends AItemView{
    private static final String TAG = "TeachingResourceView";
    private Context mContext;
    private FrameLayout mView;
    /**
     * 教材列表
     */
    private GridView mGridView;
    private BookAdapter mAdapter = null;
    /**
     * Indexed by grid position in the click handler, so it must be the list the current adapter
     * shows.
     */
    ArrayList<TextBook> mBooks = new ArrayList<TextBook>();
    
    /**
     * 教材书库
     */
    private TextBookSQLiteDatabase mSqLiteDatabase;
    
    /**
     * Created on the first tap and kept for later taps.
     */
    private AuthorizeSQLiteDatabase mAuthorizeSQLiteDatabase = null;
    
    private BookHandler mHandler = null;
    
    /**
     * 首选项本地持久数据
     */
    private SharedPreferences mSp;
    /**
     * 用户ID
     */
    private String mUserID;
    
    /**
     * 教材列表项点击事件
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            LogTag.i(TAG, "mItemClickListener position="+position);
            
            // Access needs an authorization record for this user that is not marked deleted
            // (is_delete 1) and that passes BookUtils.checkBookAccredit; the first two failures
            // each show their own toast.
            String bookID = mBooks.get(position).getId();
            TextBook textBook = mSqLiteDatabase.queryByUuid(bookID);
            if(mAuthorizeSQLiteDatabase == null) {
                mAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(mContext);
            }
            Authorize authorize = mAuthorizeSQLiteDatabase.getAuthorizeByUserIDAndUUID(mUserID, bookID);
            boolean isPermited = false;
            if(authorize == null) {
                MyAlertMessage.showToast("您需要先授权该教材后，才能阅读该教材！", mContext);
            } else if ( authorize.getIs_delete() == 1 ) {
                MyAlertMessage.showToast("该书暂不在书架上，请去授权页面找回之后再使用！", mContext);
            } else {
                isPermited = BookUtils.checkBookAccredit(authorize, textBook, mContext);
            }
            // 判断教材是否已解压
            if(isPermited && textBook.getHasDeCompressed() == 1) {
                String textbookPath = textBook.getLocalBookName();
                textbookPath = "/mnt/sdcard/FounderClass/downloads"+ File.separator+textbookPath;
                File sourceXML=new File(textbookPath+"/source.xml");
                File mainXML=new File(textbookPath+"/Main.xml");
                // Both branches need Main.xml and do the same thing, so source.xml does not change
                // the outcome; without Main.xml nothing happens.
                if(!sourceXML.exists()&&mainXML.exists()) {
                    gotoMainActivity(textbookPath, textBook.getId());
                } else if(sourceXML.exists()&&mainXML.exists()) {
                    gotoMainActivity(textbookPath, textBook.getId());
                }
            }
        }
    };
    
    public TeachingResourceView(Context context, ArrayList<TextBook> books) {
        mContext = context;
        mBooks = books;
        mSqLiteDatabase = new TextBookSQLiteDatabase(context);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 记载当期上下文的首选项配置文件
        mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // User ID is read once here and used for every later authorization lookup.
        mUserID = mSp.getString("user_id", "");
        mView = (FrameLayout) inflater.inflate(R.layout.teach_resource, null);
        mGridView = (GridView)mView.findViewById( R.id.gridview_teaching_resource );
        mHandler = new BookHandler(mGridView);
        // 加载数据
        mAdapter = new BookAdapter(mContext, mBooks, mHandler);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mItemClickListener);
    }
    
    /**
     * Replaces the list and builds a new adapter over it, keeping mBooks and the shown items
     * aligned for the click handler.
     */
    public void updateTextBookUI(ArrayList<TextBook> books) {
        mBooks = books;
        mAdapter = new BookAdapter(mContext, mBooks, mHandler);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onLoad() {}

    @Override
    public void onRelease() {
        LogTag.i(TAG, "onRelease");
    }

    @Override
    public View getView() {
        return mView;
    }
    
    /**
     * 
     * @category 跳转教材首页
     * @param textbookPath 教材地址
     */
    private void gotoMainActivity(String textbookPath, String bookID) {
        // Loads the book folder into the shared engine, then reads its page content type; a
        // non-null type stops here with an invalid-book toast.
        DPSApplication.excutionService.loadJournalData(new File(textbookPath));
        JournalService journalService=DPSApplication.engine.getJournalService();
        String pageCotentType=journalService.getPageCotentType();
        //不为null证明没有加载成功
        if(pageCotentType!=null) {
            MyAlertMessage.showToast("非有效电子教材", mContext);
            return;
        }

        Intent loadingIntent = new Intent(mContext, LoadingActivity.class);
        loadingIntent.putExtra("FILEDATA", textbookPath);
        loadingIntent.putExtra("bookID", bookID);

        // The target flag and book ID are written with commit, which writes synchronously, before
        // the activity starts, so they are stored by the time it reads them.
        SharedPreferences.Editor edit = mSp.edit();
        edit.putInt("openflowActivityJumpWhichActivity", 1);
        edit.putString("bookID", bookID);
        edit.commit();
        // 跳转到教材首页
        mContext.startActivity(loadingIntent);
    }
}
