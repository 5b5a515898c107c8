/*
 * Defines the abstract base for a book shelf screen: it holds the context, bar callback, data
 * listener, layout and search field that subclasses fill in. It also holds a text watcher that
 * turns the typed search text into either a full reload or a search command. Binding, lifecycle
 * and direction changes are left to subclasses.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvovex.dps.base.home.book.impl.IShelfBarCallback;
import com.galvovex.dps.base.home.book.impl.IShelfBarClickListener;
import com.galvovex.dps.base.home.book.impl.IUpdateDataListener;
import com.galvovex.dps.base.home.book.tool.EOperateCommand;

import org.apache.commons.lang.StringUtils;

/**
 * 书架基本类
 */
public abstract class Shelf implements IShelfBarClickListener, IUpdateDataListener {
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 回调函数
     */
    protected IShelfBarCallback mCallback;
    /**
     * 书籍加载成功侦听接口
     */
    protected IUpdateDataListener mUpdateDataListener;
    /**
     * 书架布局
     */
    protected View mView;
    /**
     * 搜素输入框
     */
    protected EditText mSearchView;
    /**
     * Acts only once editing settles in afterTextChanged, and the other two callbacks do nothing.
     * After trimming, whitespace-only text counts as empty, so clearing the box or typing "  "
     * reloads all items through onUpdateItem, while "  math " sends SEARCH_BOOK with "math".
     */
    protected  TextWatcher mTxtWachter = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String tag = s.toString().trim();
            if (StringUtils.isEmpty(tag)) {
                onUpdateItem();
            } else {
                operateCommand(EOperateCommand.SEARCH_BOOK, tag);
            }
        }
    };

    public View getView(){
        return mView;
    }

    public void forbidInput() {
        // mContext and mSearchView must be set beforehand, or this throws a NullPointerException.
        // The search field's window token selects the window whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0); // 强制隐藏键盘
    }

    public abstract void bindView(View layout);

    public abstract void addShelfBarCallback(IShelfBarCallback callback);

    public abstract void setOnUpdateDataListener(IUpdateDataListener listener);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onUpdateItem();

    public abstract void onDestory();

    public abstract void onDirectionChanged(int direction) ;
}
