/*
 * Static file helpers: read a whole file, write bytes, copy from a stream or between files in
 * 1024-byte chunks, save a Bitmap, and save a byte buffer. Each method opens and closes its own
 * streams in a finally block. Failure is signalled differently per method: a null array, a
 * boolean, a log line, or nothing at all.
 */
package com.galvovex.cebx.internal.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p><b>Description:</b><p>
 * 文件操作帮助类
 * */
public class FileUtils {
    private static final String TAG = FileUtils.class.getCanonicalName();

    /**
     * 读取文件的全部字节
     * @param filepath
     * @return 文件内容,文件不存在时为null
     */
    public static byte[] ReadFileByBytes(String filepath) {
        FileInputStream in = null;
        byte[] b = null;
        File file = new File(filepath);
        if (file.exists()) {
            try {
                in = new FileInputStream(file);
                if (in != null) {
                    // The buffer is sized by available() and filled by one read whose count is not
                    // checked; a 10-byte file gives a 10-byte array. If read throws, b is already
                    // allocated and that zero-filled array is returned, not null.
                    int fileLen = in.available();
                    b = new byte[fileLen];
                    in.read(b);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Replaces any existing content, since FileOutputStream truncates by default. Parent
     * directories are not created, so a missing parent fails the open and returns false; a null
     * array makes write throw, which is caught and also gives false.
     */
    public static boolean WriteFileByByte(String absolutePath, byte[] b) {
        FileOutputStream out = null;
        boolean result = false;
        File file = new File(absolutePath);
        try {
            out = new FileOutputStream(file);
            if (out != null) {
                out.write(b);
            }
            // Set only after the write returns; a failing close afterwards is printed but leaves
            // it true.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out)
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return result;
    }

    /**
     * 把输入流中的内容复制到指定位置
     * @param source   ：输入流
     * @param target   ： 目标路径
     * @return
     */
    public static boolean copyFile(InputStream source, String target)
    {
        // 输出目标文件
        FileOutputStream toFile = null;
        try
        {
            // 打开目标文件的输出流
            toFile = new FileOutputStream(target);
            // A 2500-byte stream is written in three chunks: 1024, 1024 and 452 bytes.
            byte[] temp = new byte[1024];
            int length = 0;
            // 拷贝文件内容，先读，后拷贝

            while ((length = source.read(temp)) != -1)
            {
                toFile.write(temp, 0, length);
            }
        }
        catch (Exception e)
        {
            // Logs the target path but not the exception; the finally block still closes both
            // streams before false is returned.
            Log.e("FileUtils", "复制文件到目录" + target + "失败!");
            return false;
        }
        finally
        {
            // The source stream is closed in every case, so the caller's stream cannot be reused
            // after this call.
            try
            {
                // 关闭源数据源
                source.close();
                // 关闭输出流
                if (toFile != null)
                {
                    toFile.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 复制单个文件
     *
     * @param fromFile
     *            File 源文件
     * @param toFile
     *            File 目标文件
     */
    public static void copyfile(File fromFile, File toFile){
        // Each failed check returns silently with toFile untouched, so a skipped copy looks the
        // same as a finished one to the caller.
        if (!fromFile.exists()) {
            return;
        }

        if (!fromFile.isFile()) {
            return;
        }
        if (!fromFile.canRead()) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists()) {
            // Deleting first means a failed copy leaves only what was written before the error,
            // never the old target.
            toFile.delete();
        }


        java.io.FileInputStream fosfrom = null;
        java.io.FileOutputStream fosto = null;
        try {
            fosfrom = new java.io.FileInputStream(fromFile);
            fosto =new java.io.FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            // Stops when read returns 0 or -1; errors are logged and not rethrown.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }

        }
        catch (Exception ex) {
            Log.e("readfile", ex.getMessage());
        } finally{
            try {
                if(fosfrom!=null){
                    fosfrom.close();
                }
                if(fosto!=null){
                    fosto.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean saveMyBitmap(String filePath,Bitmap mBitmap,Bitmap.CompressFormat aFormat){
        File f = new File(filePath);

        // The path must have a parent, since getParent is passed straight to new File.
        if(!new File(f.getParent()).exists()){
            new File(f.getParent()).mkdirs();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // The boolean from compress is not consulted, so true means only that the stream
            // opened and closed without exception.
            mBitmap.compress(aFormat, 100, fOut);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }finally{
            try {
                if(fOut!=null){
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                return false;
            }
        }
        return true;
    }

    public static void saveBuffer(String fileName, byte[] buffer) {
        BufferedOutputStream bos = null;
        File imgFile = new File(fileName);
        File imgPath = imgFile.getParentFile();
        if (imgPath != null && !imgPath.exists()) {
            imgPath.mkdirs();
        }
        if (!imgFile.exists()) {
            try {
                imgFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With a null buffer, parent directories and an empty file are still created, and nothing
        // is written.
        if (buffer != null) {
            FileOutputStream fosimg = null;
            try {
                fosimg = new FileOutputStream(imgFile);
                bos = new BufferedOutputStream(fosimg);
                // Write and close errors are discarded with no log and no return value.
                bos.write(buffer);

            } catch (Exception e) {
            } finally {
                // Closing the BufferedOutputStream also flushes and closes fosimg; the separate
                // close handles the case where only fosimg was opened.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
                if (fosimg != null) {
                    try {
                        fosimg.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

}
