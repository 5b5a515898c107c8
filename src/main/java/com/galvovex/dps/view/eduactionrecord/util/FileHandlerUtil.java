package com.galvovex.dps.view.eduactionrecord.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import com.galvovex.dps.utils.LogTag;

/**
 * Files and folders of the records, statistics and downloads: existence, creation, text read and
 * write (UTF-8), listing and recursive delete.
 */
public class FileHandlerUtil {

	private static final String TAG = "FileHandlerUtil";

	public static boolean isexist(String path) {
		return new File(path).exists();
	}

	public static boolean createNewDirectory(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * Creates an empty file and its folder.
	 */
	public static boolean createNewFile(String path) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			LogTag.i(TAG, "创建文件失败：" + path + " " + e.getMessage());
			return false;
		}
	}

	/**
	 * @return the file's text; null if it is missing or can't be read
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, count);
			}
		} catch (IOException e) {
			LogTag.i(TAG, "读文件失败：" + path + " " + e.getMessage());
			return null;
		} finally {
			close(reader);
		}
		return sb.toString();
	}

	/**
	 * Writes the text in place of the file's content, creating its folder.
	 */
	public static boolean saveFile(String path, String content) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(content);
			writer.close();
			return true;
		} catch (IOException e) {
			LogTag.i(TAG, "写文件失败：" + path + " " + e.getMessage());
			return false;
		} finally {
			close(writer);
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	/**
	 * Deletes all a folder holds and keeps the folder.
	 */
	public static void deleteChildDirectory(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * @return the folder's sub-folders; null if it is no folder
	 */
	public static File[] getAllDirectory(String path) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			return null;
		}
		List<File> dirs = new ArrayList<File>();
		for (File child : children) {
			if (child.isDirectory()) {
				dirs.add(child);
			}
		}
		return dirs.toArray(new File[dirs.size()]);
	}

	/**
	 * @return the folder's files (not its sub-folders); null if it is no folder
	 */
	public static File[] getAllFiles(String path) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			return null;
		}
		List<File> files = new ArrayList<File>();
		for (File child : children) {
			if (child.isFile()) {
				files.add(child);
			}
		}
		return files.toArray(new File[files.size()]);
	}

	/**
	 * @return the file's non-empty lines, each one JSON text as the logs append them
	 */
	public static List<String> readJSONFile(File file) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			LogTag.i(TAG, "读文件失败：" + file + " " + e.getMessage());
		} finally {
			close(reader);
		}
		return lines;
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
