/*
 * Plugin view for one text frame on a page: it sizes and places itself from the frame's bound box,
 * paints a background bitmap, and decides how the user opens a note editor. On initialize it reads
 * the book and user ids from the "data" shared preferences, then looks up stored records for that
 * user, book and frame id, keeping one and deleting the rest. If a record exists and the input
 * mode is HANDWRITING or KEYBOARD, the matching ITextFrame child is created and loaded at once.
 * Otherwise a tap on a logo image or on the frame opens the editor. destroy() makes the child save
 * before it is torn down, and getNewRecord() builds the records that KeyBoradView's save thread
 * stores.
 */
package com.galvovex.dps.view.plugins.textframe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.textframe.TextFrame;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByCreateTime;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.common.ViewUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class NewTextFrameView extends PluginFrameLayout implements
        PluginView<TextFrame> {
    /**
     * The two input modes recognised in getInputMode(); with any other value no editor child is
     * ever created.
     */
    private static final String HANDINPUTFRAME = "HANDWRITING";
    private static final String KEYINPUTFRAME = "KEYBOARD";

    private Context mContext;
    private Box mBox;
    private ImageView mImgLogo;
    // 视图类型
    private TextFrame mTextFrame;
    /**
     * Created at most once, by whichever of the init or open helpers runs first, and then reused;
     * its type follows the input mode.
     */
    private ITextFrame mFrameView;
    /**
     * Stored record found at initialize, or null; it is passed to the child when the editor opens.
     */
    private EducationRecord mRecord;

    private static final String TAG = "TextFrameView";
    private String mBookId;
    private String mUserId;

    public NewTextFrameView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void initialize(TextFrame entity) {
        mTextFrame = entity;
        // With a null entity nothing is laid out, loaded or made clickable.
        if (mTextFrame != null) {
            initCommon();
            initDataAndLogo();
        }
    }

    // 做一些公共的初始化
    private void initCommon() {

        // Box对象设置布局
        mBox = mTextFrame.getBoundBox();
        if (mBox != null) {
            setLayout(mBox);
        }
        // 设置背景
        Bitmap bitmap = getBackgroundBitmap(mTextFrame.getInputBgPath());
        setBackgroundDrawable(new BitmapDrawable(bitmap));

        // The ids read here are used by initData and getNewRecord, so initCommon must run before
        // initDataAndLogo.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        mBookId = sharedPreferences.getString("bookID", "UnknowTextBook");
        mUserId = sharedPreferences.getString("user_id", "UnknowUser");
    }

    private void initDataAndLogo() {
        String inputType = mTextFrame.getInputMode();

        boolean isSuccess = initData(inputType);

        // No stored content is shown, so the logo file decides the click target: an existing logo
        // file gets its own tappable image, otherwise the whole frame is tappable.
        if (isSuccess == false) {

            String logo = mTextFrame.getLogoLoc();

            if (logo != null) {
                File logoFile = new File(logo);
                if (logoFile.isFile() && logoFile.exists()) { // 有logo图片文件
                    initLogo();
                } else {
                    setOnClickListener(onClickViewWithOutLogoListener); // 没有logo，点击直接打开编辑状态。
                }
            } else {
                setOnClickListener(onClickViewWithOutLogoListener); // 没有logo，点击直接打开编辑状态。
            }

        } else {
            // Stored content was loaded, so the child view itself gets the open listener.
            if (mFrameView != null) {
                mFrameView.setOnClickListener(onClickViewWithOutLogoListener);
            }
        }
    }

    private OnClickListener onClickViewWithOutLogoListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            openTextFrame();
            // The listener removes itself from the tapped view, so later taps reach the editor
            // instead of opening it again.
            v.setOnClickListener(null);
        }
    };

    private void initLogo() {
        String path = mTextFrame.getLogoLoc();
        String location = mTextFrame.getLogoPos();

        mImgLogo = new ImageView(mContext);
        AndroidUtils.enDeCryption(path);
        mImgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        BitmapUtils.loadBitmapByPx(this.mImgLogo, path);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, ViewUtils.getLogoLocation(location));
        mImgLogo.setLayoutParams(lp);
        mImgLogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openTextFrame();

                // The logo is hidden once the editor opens, so it no longer covers the frame.
                mImgLogo.setVisibility(View.GONE);
            }


        });

        this.addView(mImgLogo);
    }

    protected void openTextFrame() {
        String inputType = mTextFrame.getInputMode();

        // Only the two known modes open anything; null or any other mode makes a tap do nothing.
        if (inputType != null && inputType.equals(HANDINPUTFRAME)) {
            // 初始化手写
            openHandWrite(mRecord);
        } else if (inputType != null && inputType.equals(KEYINPUTFRAME)) {
            // 初始化键盘输入
            openInputType(mRecord);
        }

    }

    private void openInputType(EducationRecord educationRecord) {
        // If initData already built the child, it is reused here, and only open() is called on it.
        if (mFrameView == null) {
            mFrameView = new KeyBoradView(mContext, this);
        }

        mFrameView.open(educationRecord);
    }

    private void openHandWrite(EducationRecord educationRecord) {
        if (mFrameView == null) {
            mFrameView = new HandWriteView(mContext, this);
        }

        mFrameView.open(educationRecord);
    }

    private boolean initData(String inputType) {
        boolean isSuccess = false;
        // 获取数据库中的记录，相当于初始化内容
        mRecord = getEducationRecord(mUserId, mBookId, mTextFrame.getId() + "");

        if (mRecord != null) {
            if (inputType != null && inputType.equals(HANDINPUTFRAME)) {
                // 初始化手写
                initHandWriteData(mRecord);
                isSuccess = true;
            } else if (inputType != null && inputType.equals(KEYINPUTFRAME)) {
                // 初始化键盘输入
                initInputTypeData(mRecord);
                isSuccess = true;
            }
        }

        // True only when a record was found and the mode is one of the two known ones.
        return isSuccess;
    }

    private void initInputTypeData(EducationRecord educationRecord) {
        if (mFrameView == null) {
            mFrameView = new KeyBoradView(mContext, this);
        }

        mFrameView.init(educationRecord);
    }

    private void initHandWriteData(EducationRecord educationRecord) {
        if (mFrameView == null) {
            mFrameView = new HandWriteView(mContext, this);
        }

        mFrameView.init(educationRecord);
    }

    private EducationRecord getEducationRecord(String userId, String bookId,
            String exfcId) {
        IEducationRecordDao iEducationRecordDao = new EducationRecordDao(
                mContext);

        try {
            List<EducationRecord> educationRecords = iEducationRecordDao
                    .getEducationRecordByID(userId, bookId, exfcId);

            if (educationRecords != null) {
                int length = educationRecords.size();
                if (length > 1) {
                    ComparatorByCreateTime cByCreateTime = new ComparatorByCreateTime();
                    // 先按创建时间排序，再删除多余的记录
                    Collections.sort(educationRecords, cByCreateTime);
                }
                // The record that ComparatorByCreateTime sorts first is kept, and each later one
                // is marked ANNOTATION_TYPE and deleted; for example, with 3 records the ones at
                // indexes 1 and 2 are deleted and index 0 is returned.
                if (length > 1) {
                    for (int i = 1; i < length; i++) {
                        educationRecords.get(i).setRecordType(EducationRecordUtil.ANNOTATION_TYPE);
                        EducationRecordManager.delete(mContext,
                                educationRecords.get(i));
                    }
                }
                // An empty list means no record, so the caller falls back to the logo or click
                // path.
                if (length == 0) {
                    return null;
                }
                return educationRecords.get(0);
            }
        } catch (Exception e) {
            // Any failure in lookup or cleanup is treated as no record; the finally block still
            // closes the DAO.
            return null;
        } finally {
            iEducationRecordDao.close();
        }

        return null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRender() {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
        // 取消自身动画
        clearAnimation();

        if (mFrameView != null) {
            // save() runs before onDestroy() so the child can read and store its content before it
            // clears focus and hides the keyboard.
            mFrameView.save();
            mFrameView.onDestroy();
        }
    }

    @Override
    public void releaseResources() {
        if (mFrameView != null) {
            mFrameView.releaseResource();
        }
    }

    private void setLayout(Box box) {
        // Box对象设置布局
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(),
                box.getHeight(), Gravity.LEFT);

        lp.leftMargin = box.getLeftMargin();
        lp.topMargin = box.getTopMargin();
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

    }

    // 加载背景图片
    private Bitmap getBackgroundBitmap(String filePath) {
        AndroidUtils.enDeCryption(filePath);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception exception) {
            LogTag.i(TAG, "加载文本框的背景图片出错！");
        }

        // If decoding fails or throws, the default page image is used instead.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.defaultpageimage);
        }

        return bitmap;
    }

    // 返回一个新的EducationRecord
    EducationRecord getNewRecord(int recordType) {
        // Each call makes a new random UUID, so two calls never share an id; the exfcId and page
        // come from the frame, and the creation time is the current time in milliseconds.
        EducationRecord record = new EducationRecord();
        record.setBookId(mBookId);
        record.setUserId(mUserId);
        record.setId(UUID.randomUUID().toString());
        record.setExfcId("" + mTextFrame.getId());
        record.setFilePath(null);
        record.setMeta(null);
        record.setName("图文框");
        record.setPageNum(mTextFrame.getPageIndex());
        record.setRecordType(recordType);
        record.setTimeCreated(System.currentTimeMillis());
        record.setShareState(0);

        return record;
    }
}
