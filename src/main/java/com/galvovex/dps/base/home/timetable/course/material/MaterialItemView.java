/*
 * Builds one list row for a course material and drives its download and cover thumbnail. A click
 * on the row's download button runs a background task that hands the two stored paths and this
 * object to the shared DownloadFileManager. The download callbacks only post codes to a Handler,
 * which changes the button, percent text and toasts. finishDownload records the local path in
 * MaterialSQLiteData. For video, image or ".mpt" files it then runs LoadImageTask to build a
 * scaled cover bitmap, save it as a cover file and store its path before the update listener is
 * told. setStorageAndDownload and setOnMaterialUpdateListener must be called before a download can
 * finish.
 */
package com.galvovex.dps.base.home.timetable.course.material;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.base.home.timetable.course.CourseActivity;
import com.galvovex.dps.db.business.MaterialSQLiteData;
import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One row's views plus the listener object that is passed to the download manager, so progress for
 * this material lands on this row.
 */
public class MaterialItemView extends DownloadListener {
    /**
     * Message codes for mHandler; each posting method below puts exactly one of them in
     * Message.what.
     */
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_PAUSE = 2;
    private static final int DOWNLOAD_WAITING = 3;
    private static final int DOWNLOAD_ERROR = 4;
    private static final int DOWNLOAD_FINISH = 5;
    private static final int REFRESH_PROGRESSBAR = 6;
    private static final int SHOW_TOAST = 7;

    private static final String TAG = "MaterialView";
    protected RelativeLayout mLayoutView;
    private DownloadFileManager mDownloadManager;
    private IMaterialUpdateListener mMaterialUpdateListener;
    private ImageView mCoverIcon;
    private ImageView mResource;
    private TextView mMaterialName;
    private TextView mMaterialPercent;
    private MaterialView mMaterialView;
    /**
     * Set only by setStorageAndDownload; the click handler passes them as params[0] and params[1]
     * of DownLoadTask.
     */
    private String mDownloadPath;
    private String mstoragePath;

    private Context mContext;
    private MaterialSQLiteData materialData;
    private String materialId;
    /**
     * Highest rate reported so far, starting at 0; downloading uses it to drop lower values.
     */
    private int mRate;
    /**
     * Row index handed back to the update listener; stays -1 only if never assigned, which the
     * constructor always does.
     */
    private int mPosition = -1;
    private ImageView mDownloadButton;

    /**
     * Views are inflated here, so they exist before bindViewHold. The context must be a
     * CourseActivity, because convertBigUritoSmallBitmap casts it to one.
     */
    public MaterialItemView(Context context, int position) {
        mPosition = position;
        mDownloadManager = DownloadFileManager.getInstance();
        mContext = context;
        materialData = new MaterialSQLiteData(mContext);
        initViews();
    }

    public void initViews() {
        // Inflated with no parent, so the caller has to attach mLayoutView itself.
        mLayoutView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.material_item, null);
        mCoverIcon = (ImageView) mLayoutView.findViewById(R.id.cover_icon);
        mMaterialName = (TextView) mLayoutView.findViewById(R.id.material_name);
        mDownloadButton = (ImageView) mLayoutView.findViewById(R.id.download_image);
        mMaterialPercent = (TextView) mLayoutView.findViewById(R.id.percent_text);
        mResource = (ImageView) mLayoutView.findViewById(R.id.center_icon);

        mDownloadButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A new task on each click, since an AsyncTask instance can execute only once.
                DownLoadTask downLoadTask = new DownLoadTask();
                String[] params = {mDownloadPath, mstoragePath};
                downLoadTask.execute(params);
            }
        });
    }

    /**
     * Returns the outer object, so inner task classes can pass the row as the listener where
     * "this" would be the task.
     */
    public MaterialItemView getMaterialView() {
        return this;
    }

    /**
     * Gives the adapter's holder the same widget instances this object updates, so both change the
     * same views.
     */
    public void bindViewHold(MaterialItemAdapter.ViewHolder viewHolder) {
        viewHolder.mIcon = mCoverIcon;
        viewHolder.mMaterialName = mMaterialName;
        viewHolder.mMaterialPercent = mMaterialPercent;
        viewHolder.mDownloadButton = mDownloadButton;
        viewHolder.mResource = mResource;
    }

    /* 读取下载文件的过程 */
    class DownLoadTask extends AsyncTask<String, Integer, Boolean> {
        String errorMessage = null;

        protected void onPreExecute() {
        }

        protected Boolean doInBackground(String... params) {
            // params[0] is the download path and params[1] the storage path; the result is always
            // true.
            mDownloadManager.startDownload(params[0], params[1], getMaterialView());
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    public void waiting() {
        LogTag.i(TAG, "waiting");

        // Callbacks like this only post a message, so the view change happens on the Handler's
        // thread whatever thread calls them.
        Message msg = new Message();
        msg.what = DOWNLOAD_WAITING;
        mHandler.sendMessage(msg);
    }

    public void beginDownload() {
        LogTag.i(TAG, "beginDownload");

        Message msg = new Message();
        msg.what = DOWNLOAD_START;
        mHandler.sendMessage(msg);
    }

    public void downloading(int rate) {
        LogTag.i(TAG, "downloading");
        // Keeps the shown percent from going backwards: with mRate 40, a report of 35 is dropped,
        // while 40 or more is stored and posted.
        if (rate >= mRate) {
            mRate = rate;
            Message msg = new Message();
            msg.arg1 = rate;
            msg.what = REFRESH_PROGRESSBAR;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Only the numeric code travels; the handler turns it into text.
     */
    public void error(int errorFlag) {
        LogTag.i(TAG, "errorFlag=" + errorFlag);
        showToast(errorFlag);
    }

    private void showToast(int errorFlag) {
        Message msg = new Message();
        msg.arg1 = errorFlag;
        msg.what = SHOW_TOAST;
        mHandler.sendMessage(msg);
    }

    public void finishDownload(String path) {
        LogTag.i(TAG, "finishDownload=");
        // materialId must already be set by setStorageAndDownload, since the record is read by it.
        // The record is saved as downloaded before any thumbnail work starts.
        Material material = materialData.getMaterial(materialId);
        material.setLocal_path(path);
        material.setDownload(1);
        materialData.updateMaterial(material);
        // The extension runs from the last '.' to the end, lowercased, and is empty without a '.';
        // ".mp4" is matched on that, while the other types are matched anywhere in the path.
        String extension_str = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."), path.length()).toLowerCase();
        // For example "/m/Clip.MP4" gives ".mp4" and "/m/a.png" contains ".png", so both build a
        // thumbnail, while "/m/notes.pdf" goes to the else branch.
        if (extension_str.equals(".mp4") || path.contains(".mpt") || path.contains(".jpg") || path.contains(".png") || path.contains(".bmp")) {
            // Stays unclickable until LoadImageTask.onPostExecute turns it back on.
            mDownloadButton.setClickable(false);
            LoadImageTask loadImage = new LoadImageTask();
            // Only the path (obj[0]) is read by the task; mResource is passed but not used.
            loadImage.execute(path, mResource);
        } else {
            // Non-thumbnail types notify the listener at once; thumbnail types notify it from
            // LoadImageTask.onPostExecute instead.
            mMaterialUpdateListener.updateMaterialInfo(material, mPosition);
        }
        // Posted in both branches, so the button and percent text are hidden for every finished
        // file.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        msg.setData(bundle);
        msg.what = DOWNLOAD_FINISH;
        mHandler.sendMessage(msg);
    }

    /**
     * Result codes: "0" when an ".mpt" archive yields no cover path, "2" when its cover image
     * throws IOException, "1" in all other cases, including a null bitmap.
     */
    class LoadImageTask extends AsyncTask<Object, Object, String> {

        Bitmap bitmap = null;
        // path of the downloaded file
        String localPath = null;

        protected String doInBackground(Object... obj) {
            String path = (String) obj[0];
            localPath = path;
            // No guard for a missing '.': every path sent here contains one of the dotted names
            // matched in finishDownload.
            String extension = path.substring(path.lastIndexOf("."), path.length()).toLowerCase();

            if (extension.equals(".mp4")) {
                bitmap = createVideoThumbnail(path);

            } else if (extension.equals(".mpt")) {
                // Replaced by the extracted cover file's path, or null if extraction threw or no
                // entry matched.
                path = startDeCompress(path);
                if (path == null || path.equals("")) {
                    return "0";
                }

                try {
                    // Passing ".mpt" makes the cover go next to the extracted image as
                    // "<name>_cover.jpg".
                    bitmap = convertBigUritoSmallBitmap(path, extension);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "2";
                }

                try {
                    // Holds the background thread for 4 seconds before the result is delivered.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else if (extension.equals(".jpg") || extension.equals(".png") || extension.equals(".bmp")) {

                try {
                    bitmap = convertBigUritoSmallBitmap(path, extension);
                } catch (IOException e) {
                    // Only logged here; the result stays "1" with a null bitmap.
                    e.printStackTrace();
                }
            }

            return "1";
        }

        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            // Runs on the UI thread and re-reads the record, which may now hold the cover path.
            Material material = materialData.getMaterial(materialId);
            if (ret.equals("0")) {
                Toast.makeText(mContext, "解压出错", Toast.LENGTH_SHORT).show();
                // localPath is the original downloaded path; the file is removed and the record
                // reset, so the material counts as not downloaded.
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    localFile.delete();
                }
                /**增加解压失败的设置**/
                material.setLocal_path("");
                material.setDownload(0);
                materialData.updateMaterial(material);

            } else if (ret.equals("2")) {
                Toast.makeText(mContext, "图片有问题", Toast.LENGTH_SHORT).show();

            } else {

                // A null bitmap leaves the image view untouched.
                if (bitmap != null) {
                    mResource.setImageBitmap(bitmap);
                    mResource.setVisibility(View.VISIBLE);
                }
            }
            // Runs for every result code, so the button is always re-enabled and the listener
            // always notified once.
            mDownloadButton.setClickable(true);
            mMaterialUpdateListener.updateMaterialInfo(material, mPosition);
        }
    }

    /**
     * Scales the image to fit the screen, never up. For 2000x1000 on a 1080x1920 screen, scale_x
     * 0.54 and scale_y 1.92 give scale 0.54, so the copy is 1080x540. Returns null without a cover
     * when the file cannot be decoded.
     */
    private Bitmap convertBigUritoSmallBitmap(String path, String extension) throws IOException {

        Bitmap cloneBitmap = null;
        Bitmap bitMap = BitmapFactory.decodeFile(path);
        if (bitMap == null) {
            return null;
        }
        int bitmap_width = bitMap.getWidth();
        int bitmap_height = bitMap.getHeight();

        float scale_x, scale_y;
        float scale;
        Matrix matrix;

        float device_width = ((CourseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        float device_height = ((CourseActivity) mContext).getWindowManager().getDefaultDisplay().getHeight();

        scale_x = device_width / bitmap_width;
        scale_y = device_height / bitmap_height;

        // Both ratios above 1 means the image already fits, so it keeps its size; otherwise the
        // smaller ratio makes both sides fit.
        if (scale_x > 1.0f && scale_y > 1.0f) {
            scale = 1.0f;
        } else {
            scale = scale_x < scale_y ? scale_x : scale_y;
        }

        matrix = new Matrix();
        /*图片缩小*/
        matrix.postScale(scale, scale);
        cloneBitmap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);

        // Name between the last '/' and the last '.': "/a/b/pic.png" gives "pic".
        String cover_name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

        /*声明该封面图片存放的地址*/
        String cover_store_path = null;
        if (extension.equals(".mpt")) {
            cover_store_path = path.substring(0, path.lastIndexOf("/")) + "/" + cover_name + "_cover" + ".jpg";
        } else {
            cover_store_path = "/mnt/sdcard/FounderClass/Materials/" + cover_name + "_cover" + extension;
        }

        boolean flag = saveBitmapTofile(cloneBitmap, cover_store_path);
        // The cover path is stored only when the bitmap was written.
        if (flag) {
            Material material = materialData.getMaterial(materialId);
            material.setCover_path(cover_store_path);
            materialData.updateMaterial(material);
        }

        return cloneBitmap;
    }

    /**
     * "/a/b/x.mpt" is extracted into "/a/b/x" after being renamed to "/a/b/x.zip". Both the rename
     * and the target directory cut at the last '.' of the whole path.
     */
    protected String startDeCompress(String localPath) {
        File fileDir = new File(localPath);
        // A missing path skips extraction and returns the input path unchanged.
        if (fileDir.exists()) {
            String decompressDir = localPath.substring(0, localPath.lastIndexOf("."));
            // Checks the suffix "mpt" without the dot, then renames the file to the same name
            // ending in "zip".
            if (fileDir.isFile() && localPath.endsWith("mpt")) {
                int position = localPath.lastIndexOf(".");
                localPath = localPath.substring(0, position + 1) + "zip";
                fileDir.renameTo(new File(localPath));

                try {
                    // localPath now holds the cover entry's path from decompression, which is null
                    // when no entry name contains "ppt0".
                    localPath = decompression(localPath, decompressDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        if (fileDir != null) {
            // Removes whatever still exists at the original path; fileDir is never null here.
            fileDir.delete();
        }
        return localPath;
    }

    private Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // The time is in microseconds, so this asks for a frame about 1 ms into the video.
            bitmap = retriever.getFrameAtTime(1000L);
            String cover_name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            String cover_store_path = "/mnt/sdcard/FounderClass/Materials/" + cover_name + "_cover.jpg";

            // A null frame makes compress throw NullPointerException, which the RuntimeException
            // handler below catches, so null is returned with no cover stored.
            boolean flag = saveBitmapTofile(bitmap, cover_store_path);
            if (flag) {
                Material material = materialData.getMaterial(materialId);
                material.setCover_path(cover_store_path);
                materialData.updateMaterial(material);
            }
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
            ex.printStackTrace();
        } finally {
            try {
                // In finally so the retriever is released on success and on each caught exception.
                retriever.release();
                System.gc();
            } catch (Exception ex) { // release() declares IOException on the SDK the app builds with
                // ignore failures while releasing the retriever
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns compress's result; false when the file
     * cannot be opened. The stream is closed even if compress throws.
     */
    private boolean saveBitmapTofile(Bitmap bmp, String filepath) {
        boolean iscompress = false;
        try {
            OutputStream stream = new FileOutputStream(filepath);
            try {
                iscompress = bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return iscompress;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // getData returns an empty Bundle when none was set, so path is null for every message
            // except DOWNLOAD_FINISH.
            String path = bundle.getString("path");
            int errorCode = 0;
            String errorMsg = "";

            switch (msg.what) {
                case DOWNLOAD_START: {
                    mDownloadButton.setImageResource(R.drawable.table_pause_icon);
                    break;
                }
                case DOWNLOAD_PAUSE: {
                    mDownloadButton.setImageResource(R.drawable.table_download_icon);
                    break;
                }
                case DOWNLOAD_ERROR: {
                    break;
                }
                case DOWNLOAD_WAITING: {
                    mDownloadButton.setImageResource(R.drawable.book_bookshelf_bookstate_waiting);
                    break;
                }
                case REFRESH_PROGRESSBAR: {
                    // arg1 holds the rate from downloading, shown as "<n>%".
                    mMaterialPercent.setText(msg.arg1 + "%");
                    break;
                }
                case SHOW_TOAST: {
                    errorCode = msg.arg1;
                    errorMsg = DownloadFileManager.getErrorMsgFromErrorCord(errorCode);
                    // A null or empty message text shows no toast.
                    if (errorMsg != null && !errorMsg.equals("")) {
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }

                    break;
                }
                case DOWNLOAD_FINISH: {
                    mDownloadButton.setVisibility(View.GONE);
                    mMaterialPercent.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void pause() {
        // Shows the download icon again, so a later click can start a new task.
        Message msg = new Message();
        msg.what = DOWNLOAD_PAUSE;
        mHandler.sendMessage(msg);
    }

    /**
     * Must run before the download button is clicked and before finishDownload, which reads
     * materialId.
     */
    public void setStorageAndDownload(String materialid, String storagePath,
                                      String downloadPath) {
        materialId = materialid;
        mstoragePath = storagePath;
        mDownloadPath = downloadPath;
    }

    /**
     * Extracts every file entry under outDir and returns the path of the last entry whose name
     * contains "ppt0", or null if none does. An 8 KB buffer is shared by all entries.
     */
    private String decompression(String zipname, String outDir) throws IOException {
        ZipFile zipFile = new ZipFile(zipname);
        String ppt_cover = null;
        try {
            Enumeration<?> emu = zipFile.entries();
            BufferedOutputStream bos;
            byte[] bufer = new byte[8192];
            int length;
            while (emu.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) emu.nextElement();
                // 会把目录作为一个file读出一次
                if (entry.isDirectory()) {
                    System.out.println("directory");
                    continue;
                }
                // skip entries that would be written outside the target directory
                String entryPath = new File(outDir, entry.getName()).getCanonicalPath();
                // For example an entry named "../x" resolves outside outDir and is skipped; the
                // separator suffix also stops a sibling like "outDir2" from matching.
                if (!entryPath.startsWith(new File(outDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                InputStream is = zipFile.getInputStream(entry);
                try {
                    String congfig = entry.getName();
                    if (congfig.contains("ppt0")) {
                        ppt_cover = outDir + File.separator + entry.getName();
                    }

                    File file = new File(outDir, entry.getName());
                    // 是否存在上级目录
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // An existing file at this path is overwritten.
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        while ((length = is.read(bufer)) != -1) {
                            bos.write(bufer, 0, length);
                        }
                    } finally {
                        bos.close();
                    }
                } finally {
                    is.close();
                }
            }
        } finally {
            zipFile.close();
        }

        return ppt_cover;
    }

    /**
     * Must be set before finishDownload, because every download path ends in updateMaterialInfo.
     */
    public void setOnMaterialUpdateListener(IMaterialUpdateListener materialUpdateListener) {
        mMaterialUpdateListener = materialUpdateListener;
    }
}
