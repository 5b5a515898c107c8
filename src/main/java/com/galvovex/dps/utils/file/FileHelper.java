package com.galvovex.dps.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

/**
 * Files on the SD card: the app's JSON text files (settings, statistics logs), the .nomedia
 * marker and whole folders.
 */
public class FileHelper {

	private static final String TAG = "FileHelper";

	/**
	 * Puts an empty .nomedia file into the folder, so that the gallery does not list its images.
	 */
	public static void createNomediaFile(File dir) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File nomedia = new File(dir, ".nomedia");
		if (!nomedia.exists()) {
			nomedia.createNewFile();
		}
	}

	/**
	 * Writes the text (UTF-8) in place of the file's content, creating its folder.
	 */
	public static void writeSDJSONFile(String path, String text) {
		write(path, text, false);
	}

	/**
	 * Adds the text (UTF-8) at the end of the file, creating the file and its folder.
	 */
	public static void appendSDJSONFile(String path, String text) {
		write(path, text, true);
	}

	private static void write(String path, String text, boolean append) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			writer.write(text);
		} catch (IOException e) {
			LogTag.i(TAG, "写文件失败：" + path + " " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return the whole file's bytes; null if it can't be read
	 */
	public static byte[] getFileByteArray(String path) {
		File file = new File(path);
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			int offset = 0;
			int count;
			while (offset < buffer.length && (count = in.read(buffer, offset, buffer.length - offset)) > 0) {
				offset += count;
			}
			return buffer;
		} catch (IOException e) {
			LogTag.i(TAG, "读文件失败：" + path + " " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the folder with all it holds.
	 */
	public static void deleteSDDir(String dir) {
		FileHandlerUtil.deleteDirectory(dir);
	}
}
