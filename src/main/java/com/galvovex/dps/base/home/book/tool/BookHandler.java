/*
 * Applies download, decompression and selection state changes to one visible cell of a book grid.
 * Each message carries the state constant in what, the adapter position in arg1 and the book ID in
 * obj, plus a progress value in arg2 for progress updates. The position is turned into a child
 * index of the grid. The message is dropped if that cell is off-screen or now shows another book.
 * updateViewGroup points the handler at a different grid for later messages.
 */
package com.galvovex.dps.base.home.book.tool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;

public class BookHandler extends Handler {

    /** 状态：下载中 */
    public static final int STATE_DOWNLOADING = 1;
    /** 状态：暂停 */
    public static final int STATE_PAUSE = 2;
    /** 状态：等待 */
    public static final int STATE_WAITING = 3;
    /** 状态：下载完成 */
    public static final int STATE_DOWNLOAD_FINISHED = 4;
    /** 状态：解压 */
    public static final int STATE_DECOMPRESSING = 5;
    /** 状态：解压完成 */
    public static final int STATE_DECOMPRESS_FINISHED = 6;
    /** 状态：下载进度 */
    public static final int STATE_DOWNLOAD_PROGRESS = 7;
    /** 状态：下载出错 */
    public static final int STATE_DOWNLOAD_ERROR = 8;
    /** 被选中 **/
    public static final int STATE_BOOK_SELECTED = 9;
    /** 未选中 **/
    public static final int STATE_BOOK_UNSELECT = 10;

    private static final String TAG = "BookHandler";
    private GridView mViewGroup;
    /**
     * Uses the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that creates this handler.
     */
    public BookHandler(GridView viewGroup) {
        this.mViewGroup = viewGroup;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mViewGroup == null) {
            LogTag.i(TAG, "ViewGroup为null");
            return;
        }
        // Grid children cover only the visible cells, so the adapter position is offset by the
        // first visible one. For example, arg1 12 with first visible 8 gives child 4, while arg1 5
        // gives -1 and is dropped.
        int currentPosition = msg.arg1 - mViewGroup.getFirstVisiblePosition();
        if (currentPosition < 0) {
            LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
            return;
        }
        View item = mViewGroup.getChildAt(currentPosition);
        // A position past the last visible cell has no child, so this returns null.
        if (item == null) {
            LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
            return;
        }
        BookViewHolder holder = (BookViewHolder) item.getTag();
        // Cells are recycled, so the tag's book ID must equal msg.obj; obj must be non-null
        // because toString is called on it.
        if (!holder.boodID.equals(msg.obj.toString())) {
            LogTag.i(TAG, "不是同一本书，就无需更新视图");
            return;
        }
        switch (msg.what) {
        case STATE_DOWNLOADING:// 下载中，按钮显示暂停图标，且可点击
            ImageView imgd = (ImageView) item.findViewById(R.id.download_state);
            imgd.setImageResource(R.drawable.book_bookshelf_bookstate_pause);
            imgd.setEnabled(true);
            break;
        // Unlike the other download states, pause leaves the button's enabled state as it was.
        case STATE_PAUSE:// 暂停下载，按钮恢复为下载图标
            ImageView img = (ImageView) item.findViewById(R.id.download_state);
            img.setImageResource(R.drawable.book_bookshelf_bookstate_download);
            break;
        case STATE_WAITING:// 等待下载，按钮显示等待图标，且不可点击
            ImageView imgw = (ImageView) item.findViewById(R.id.download_state);
            imgw.setImageResource(R.drawable.book_bookshelf_bookstate_waiting);
            imgw.setEnabled(false);
            break;
        case STATE_DOWNLOAD_FINISHED:// 下载完成后，隐藏进度条，按钮显示解压图标，且不可点击
            View progressBar = item.findViewById(R.id.progressbar);
            progressBar.setVisibility(View.GONE);
            ImageView vf = (ImageView) item.findViewById(R.id.download_state);
            vf.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
            vf.setEnabled(false);
            break;
        case STATE_DECOMPRESSING:// 在正在解压阶段，按钮显示解压图标
            ImageView imgv = (ImageView) item.findViewById(R.id.download_state);
            imgv.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
            break;
        case STATE_DECOMPRESS_FINISHED:// 完成解压阶段，按钮隐藏
            View ivFinish = item.findViewById(R.id.download_state);
            ivFinish.setVisibility(View.GONE);
            break;
        case STATE_DOWNLOAD_PROGRESS:// 公共状态：更新进度条
            View pView = item.findViewById(R.id.progressbar);
            pView.setVisibility(View.VISIBLE);
            ((ProgressBar) pView).setProgress(msg.arg2);
            break;
        case STATE_DOWNLOAD_ERROR:// 当网络中断，或者是其他错误, 更新进度条与按钮，且都可以点击
            ImageView ivError = (ImageView) item.findViewById(R.id.download_state);
            ivError.setImageResource(R.drawable.book_bookshelf_bookstate_download);
            // The button is made visible again because the decompression-finished state hides it
            // with GONE.
            ivError.setVisibility(View.VISIBLE);
            ivError.setEnabled(true);
            View proError = item.findViewById(R.id.progressbar);
            proError.setVisibility(View.VISIBLE);
            ((ProgressBar) proError).setProgress(0);
            break;
        case STATE_BOOK_SELECTED:// 显示选中状态
            View selectedView = item.findViewById(R.id.selecting_book);
            selectedView.setVisibility(View.VISIBLE);
            break;
        case STATE_BOOK_UNSELECT://未被选中状态
            View unSelectedView = item.findViewById(R.id.selecting_book);
            unSelectedView.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
    }

    public void updateViewGroup(GridView viewGroup) {
        this.mViewGroup = viewGroup;
    }
}
