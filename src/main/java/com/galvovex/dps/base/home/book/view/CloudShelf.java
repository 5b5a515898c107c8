/*
 * Drives the cloud bookshelf screen. A discipline list in a sliding drawer filters the book grid,
 * a search box feeds the search, and a refresh command reloads data in the background. bindView
 * must run first: it looks up the views and builds the discipline list with an extra "全部" entry of
 * id "-1" at the top. Choosing a row updates the title through the shelf bar callback and tells
 * the grid which discipline to show, with "-1" mapped to "0". Lifecycle calls are forwarded to the
 * grid, and onPause and onResume save and restore the title.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galvovex.dps.base.home.LoadDataTask;
import com.galvovex.dps.base.home.book.impl.IShelfBarCallback;
import com.galvovex.dps.base.home.book.impl.IUpdateDataListener;
import com.galvovex.dps.base.home.book.tool.EOperateCommand;
import com.galvovex.dps.base.home.testandhomework.DisciplineAdapter;
import com.galvovex.dps.base.home.testandhomework.MultiDirectionSlidingDrawer;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;

public class CloudShelf extends Shelf {
    private static final String TAG = "CloudShelfView";
    private MultiDirectionSlidingDrawer mSlideDrawer;
    private ListView mDisipline;
    private DisciplineAdapter mDisciplineAdapter;
    /**
     * True from bindView until setDefaultDiscipline first runs, so the first row is selected
     * automatically only once per bind.
     */
    private boolean mIsStartInit = false;
    public BookShelfView mBookShelfView;
    private String mCurrentGroupName = null;
    private ArrayList<Discipline> disciplineseList;
    public LoadDataTask dataTask;

    public CloudShelf(Context context) {
        mContext = context;
    }

    @Override
    public void bindView(View view) {
        this.mView = view;
        this.mSearchView = (EditText) view.findViewById(R.id.edt_cloud_search);
        this.mBookShelfView = (BookShelfView) view.findViewById(R.id.grid_cloud_shelf);
        this.mSlideDrawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.sliding_drawer);
        this.mDisipline = (ListView) view.findViewById(R.id.teachingmaterial_discipline_list);
        initView();
        mIsStartInit = true;
    }

    private void initView() {
        mSlideDrawer.open();
        mSearchView.addTextChangedListener(mTxtWachter);
        // Disipline数据
        DisciplineSQLiteData mDisciplineSQLiteData = new DisciplineSQLiteData(mContext);
        disciplineseList = mDisciplineSQLiteData.getDisciplineList();
        mDisciplineSQLiteData.close();
        Discipline d = new Discipline("-1", "全部", null);
        // The all-disciplines entry is placed at index 0, so row 0 selects every book.
        disciplineseList.add(0, d);
        mDisciplineAdapter = new DisciplineAdapter(mContext, disciplineseList);
        mDisipline.setAdapter(mDisciplineAdapter);
        mDisipline.setOnItemClickListener(mItemClickListener);
    }

    public void setDefaultDiscipline() {
        if (mIsStartInit) {
            mIsStartInit = false;
            // Simulates a tap on row 0, which runs mItemClickListener, sets the title and loads
            // all books.
            mDisipline.performItemClick(mDisipline.getChildAt(0), 0, 0);
        }
    }

    public void updateDiscipline() {
        // Disipline数据
        DisciplineSQLiteData mDisciplineSQLiteData = new DisciplineSQLiteData(mContext);
        // The old list is emptied before the field is replaced; the adapter receives the freshly
        // loaded list below, again with the all-disciplines entry in front.
        disciplineseList.clear();
        disciplineseList = mDisciplineSQLiteData.getDisciplineList();
        mDisciplineSQLiteData.close();
        Discipline d = new Discipline("-1", "全部", null);
        disciplineseList.add(0, d);
        mDisciplineAdapter.setDisciplineSet(disciplineseList);
    }

    // ==========================监听事件===========================//
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Records the chosen row and invalidates the list so the highlight is redrawn.
            mDisciplineAdapter.setSelectedPosition(position);
            mDisciplineAdapter.notifyDataSetInvalidated();
            // 将查询条件放到标题上面
            Discipline d = (Discipline) mDisciplineAdapter.getItem(position);

            // mCallback is set only by addShelfBarCallback, so a callback must be registered
            // before any row is chosen.
            mCallback.titleChanged(d.getName(), -1);
            // "-1" is the id given to the all-disciplines entry in initView; BookShelfView expects
            // "0" for that case.
            if (d.getId().equals("-1")) {
                mBookShelfView.setItem("0");
            } else {
                mBookShelfView.setItem(d.getId());
            }
        }
    };

    @Override
    public void operateCommand(EOperateCommand command, Object obj) {
        switch (command) {
        case SEARCH_BOOK:
            mBookShelfView.onSearchBook((String) obj);
            break;
        case CLOUD_REFLASH:
            // 云图书刷新时触发异步任务更新数据
            dataTask = LoadDataTask.getInstance(mContext);
            // The listener is installed even while a run is in progress, so that run still
            // triggers the refresh when it finishes. The listener then removes itself, so each
            // refresh request is answered once.
            dataTask.setUpdateBookCompleteListener(new LoadDataTask.IUpdateBookCompleteListener() {

                @Override
                public void onComplete() {
                    updateDiscipline();
                    mBookShelfView.onUpdateItem();
                    dataTask.setUpdateBookCompleteListener(null);
                }
            });
            // execute is skipped while isRuning is set, so repeated refresh commands do not start
            // a second run.
            if (!dataTask.isRuning) {
                dataTask.execute();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void addShelfBarCallback(IShelfBarCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onUpdateItem() {
        mBookShelfView.onUpdateItem();
    }

    @Override
    public void onResume() {
        // Restores the title saved in onPause; the value stays null until the first pause.
        if (mCurrentGroupName != null) {
            mCallback.titleChanged(mCurrentGroupName, -1);
        }

        // Reloads the current discipline so that books changed while paused are shown.
        onUpdateItem();
    }

    @Override
    public void onPause() {
        if (mCallback != null) {
            // With no callback registered, no title is saved and onResume leaves the title alone.
            mCurrentGroupName = mCallback.getTitle();
        }
    }

    @Override
    public void onDestory() {
        // The grid reference is null after this, so methods that forward to mBookShelfView must
        // not be called again.
        if (mBookShelfView != null) {
            mBookShelfView.destory();
            mBookShelfView = null;
        }
        if (mDisciplineAdapter != null) {
            mDisciplineAdapter = null;
        }

        if (disciplineseList != null) {
            disciplineseList.clear();
        }
    }

    @Override
    public void updateData(TextBook object) {
        // The given book is ignored; the whole current discipline is reloaded instead.
        onUpdateItem();
    }

    @Override
    public void setOnUpdateDataListener(IUpdateDataListener listener) {
        mBookShelfView.setOnIUpdateDataListener(listener);
    }

    @Override
    public void onDirectionChanged(int direction) {
        mBookShelfView.onDirectionChanged(direction);
    }

}
