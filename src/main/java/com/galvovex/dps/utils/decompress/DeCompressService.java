/*
 * Extracts dpub zip packages onto external storage on a background thread, each into a folder
 * named by a fresh UUID, then records the book in the textbook and authorization databases and
 * reports through IDecompressCompleteListener. There are two entry points:
 * startDeCompressByDownLoad handles one downloaded TextBook, and startDeCompressByImport handles a
 * list of local paths. Each entry point stores the SharedPreferences and database helpers in
 * fields, and the worker thread it then starts reads those fields. upZipFile extracts a package
 * and reports whether an entry named like source.xml was seen; such packages, and every downloaded
 * book, go on to writeMainXmlFile, which may decode Main_prime.xml and renames the folder to the
 * book ID. The listener is read only when the thread finishes or fails, so it should be set before
 * starting.
 */
package com.galvovex.dps.utils.decompress;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * 教材解压缩Service
 * 
 * @ClassName: DeCompressService
 */
public class DeCompressService {

	/**
	 * Set only by startDeCompressByDownLoad; writeMainXmlFile passes it to UserSQLiteDatabase when
	 * it looks up a general key.
	 */
	private Context mContext;
	/**
	 * Gets onComplete(1) after a downloaded book, onComplete(2) after an import batch, and
	 * onErrorLog for each failure, all on the worker thread; calls are skipped while it is null.
	 */
	private IDecompressCompleteListener mCompleteListener;
	/**
	 * Replaced by each start method, and closed after an import batch or after a successful
	 * download.
	 */
	private TextBookSQLiteDatabase textBookSQLiteDatabase;

	/**
	 * The "data" preferences; its "user_id" value, defaulting to "xxx", keys authorization lookups
	 * and new Authorize rows.
	 */
	private SharedPreferences sp;
	private AuthorizeSQLiteDatabase mAuthorizeSQLiteDatabase;

	/**
	 * 
	 * @Title: startDeCompressByDownLoad
	 * @Description: 在下载完之后，从下载队列中拿出一个进行解压
	 * @param context
	 * @param book
	 * @return void 返回类型
	 */
	public void startDeCompressByDownLoad(Context context, TextBook book) {
		// Fields are assigned before the thread starts, so run() sees them.
		this.mContext = context;
		sp = context.getSharedPreferences("data", 0);
		mAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(context);
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
		DecompressForDownloadThread downloadThread = new DecompressForDownloadThread(
				book);
		downloadThread.start();
	}

	/**
	 * 
	 * @Title: startDeCompressByImport
	 * @Description: 从本地导入之后，一次性解压多个
	 * @param dpubList
	 * @param context
	 * @param deletedpub
	 *            解压成功后是否删除dpub文件
	 * @return void 返回类型
	 */
	public void startDeCompressByImport(ArrayList<String> dpubList,
			Context context, boolean deletedpub) {
		sp = context.getSharedPreferences("data", 0);
		mAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(context);
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
		DecompressForImportThread improtThread = new DecompressForImportThread(
				dpubList, deletedpub);
		improtThread.start();
	}

	/**
	 * 
	 * @Title: decompressForImport
	 * @Description: 本地导入时的解压方法，一次可能会有多本
	 * @param dpubs
	 * @param deletedpub
	 * @return void 返回类型
	 */
	private void decompressForImport(ArrayList<String> dpubs,
			boolean deletedpub) {
		String message = "";
		int size = dpubs.size();
		// Paths are handled in order; a bad package reports an error and the loop moves on, but
		// low space ends the whole batch.
		for (int j = 0; j < size; j++) {
			String dpunFile = dpubs.get(j);
			long dpubLength = new File(dpunFile).length();
			// Only the packed size is compared with free space; with a 50 MB dpub and 40 MB free,
			// the loop breaks here, later paths are never tried, and onComplete(2) still fires.
			if (dpubLength > AndroidUtils.getAvailSpaceOnSDCard()) {
				message = "本地存储空间不足";
				sendErrorMessage(message);
				break;
			}
			String dpubName = getDpubName(dpunFile);
			// A new UUID names the extraction folder, so importing the same file twice gives two
			// separate folders.
			String localID = UUID.randomUUID().toString();
			boolean[] params = upZipFile(dpunFile, dpubName, localID, deletedpub);
			// The source dpub is deleted only when the caller asked for it.
			if (params[0]) {
				if (deletedpub ) {
					File deleteFile = new File(dpunFile);
					if (deleteFile.exists()) {
						deleteFile.delete();
					}
				}
				// Must match the folder that upZipFile built from the same localID.
				String folderPath = "/mnt/sdcard/FounderClass/downloads"
						+ File.separator + localID;
				// params[1] is true when any entry name contains "source.xml"; such a package
				// needs an existing book row or a local authorization.
				if (params[1]) {
					// source.xml , 云教材
					Object[] result = saveTheCloudBooks(folderPath, localID,
							dpubName);
					boolean temp1 = (Boolean) result[0];
					if (!temp1) {
						message = result[1].toString();
						sendErrorMessage(message);
					}
				} else {
					// Other packages become a new book whose ID is the UUID itself, so their
					// folder keeps its name.
					saveTheOtherBooks(folderPath, localID, dpubName);
				}
			} else {
				message = "《" + dpubName + "》数据包是非Zip格式的，解压出错！";
				sendErrorMessage(message);
			}
		}
		// Reached after a full loop or the low-space break alike.
		textBookSQLiteDatabase.close();
		if (mCompleteListener != null) {
			mCompleteListener.onComplete(2);
		}
	}

	/**
	 * 扩展到下载的子线程
	 * 
	 * @ClassName: DecompressForDownloadThread
	 * @Description: 扩展到下载的子线程
	 */
	class DecompressForDownloadThread extends Thread {

		private TextBook mBook;

		public DecompressForDownloadThread(TextBook book) {
			this.mBook = book;
		}

		@Override
		public void run() {
			// Runs on the new thread, so the file and database work stays off the caller's thread.
			startDecompressForDownload(mBook);
		}
	}

	/**
	 * 
	 * @ClassName: DecompressForImportThread
	 * @Description: 从本地导入的解压子线程   deletedpub 是否删除dpub文件
	 */
	class DecompressForImportThread extends Thread {

		private ArrayList<String> dpubs;
		private boolean deletedpub;

		public DecompressForImportThread(ArrayList<String> dpubList , boolean deletedpub) {
			this.dpubs = dpubList;
			this.deletedpub = deletedpub;
		}

		@Override
		public void run() {
			decompressForImport(dpubs , deletedpub);
		}
	}

	/**
	 * 
	 * @Title: startDecompressForDownload
	 * @Description: 下载之后解压的方法
	 * @param book
	 * @return void 返回类型
	 */
	private void startDecompressForDownload(TextBook book) {
		String dpunFile = book.getFileLocal();

		long dpubLength = new File(dpunFile).length();

		// On low space or a bad archive, the row is marked neither decompressed nor finished.
		if (dpubLength > AndroidUtils.getAvailSpaceOnSDCard()) {
			textBookSQLiteDatabase.updateTextBookColumnItem(
					"decompressed", 0,
					book.getTextBookId());
			textBookSQLiteDatabase.updateTextBookColumnItem(
					"finished", 0, book.getTextBookId());
			sendErrorMessage("本地存储空间不足");
		} else {

			String dpubName = getDpubName(dpunFile);
			String localID = UUID.randomUUID().toString();
			// Passes true, so a failed extraction also deletes the downloaded file.
			boolean[] params = upZipFile(dpunFile, dpubName, localID, true);
			if (params[0]) {
				File deleteFile = new File(dpunFile);
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
				String folderPath = "/mnt/sdcard/FounderClass/downloads"
						+ File.separator + localID;
				// These values are only in memory here; writeMainXmlFile saves them through
				// updateTextBook, or replaces them with 0 and an empty name if it fails.
				book.setHasDeCompressed(1);
				book.setFinish(1);
				book.setLocalBookName(book.getTextBookId());
				boolean result = writeMainXmlFile(book, folderPath);
				if (result) {
					// Completion type 1 is reported only after main.xml handling succeeds.
					textBookSQLiteDatabase.close();
					if (mCompleteListener != null) {
						mCompleteListener.onComplete(1);
					}
				} else {
					sendErrorMessage("对不起，在保存书籍《" + book.getTextBookName()
							+ "》的main.xml数据时出错！");
				}
			} else {
				textBookSQLiteDatabase.updateTextBookColumnItem(
						"decompressed", 0,
						book.getTextBookId());
				textBookSQLiteDatabase.updateTextBookColumnItem(
						"finished", 0, book.getTextBookId());
				sendErrorMessage("《" + dpubName + "》数据包是非Zip格式的，解压出错！");
			}
		}
	}

	/**
	 * 
	 * @Title: setOnDecompressCompleteListener
	 * @Description: 解压成功后回调监听器
	 * @param listener
	 * @return void 返回类型
	 */
	public void setOnDecompressCompleteListener(
			IDecompressCompleteListener listener) {
		this.mCompleteListener = listener;
	}

	/**
	 * 
	 * @ClassName: IDecompressCompleteListener
	 * @Description: 解压成功后的回调接口
	 */
	public interface IDecompressCompleteListener {
		public void onComplete(int type);

		public void onErrorLog(String errorMessage);
	}

	/**
	 * 
	 * @Title: upZipFile
	 * @Description: 对dpun数据包进行解压缩的方法
	 * @param dpubFile
	 *            dpub的绝对路径
	 * @param dpubName
	 *            dpub的名称
	 * @param localID
	 *            为该数据包生成一个随机的UUID，作为解压后存放的目录名用
	 * @param deletedpub
	 *            解压出错时是否删除dpub文件
	 * @return boolean[] {是否解压成功, 是否有source.xml}
	 */
	private boolean[] upZipFile(String dpubFile, String dpubName, String localID,
			boolean deletedpub) {
		boolean isCloud = false; // 是否有source.xml
		boolean isSucceed = true;
		File zipFile = new File(dpubFile);
		try {
			String folderPath = "/mnt/sdcard/FounderClass/downloads" + File.separator
					+ localID;
			// Entry names are decoded as GB2312 instead of the library default.
			ZipFile zfile = new ZipFile(zipFile, "GB2312"); // 处理解压缩出现的乱码
			Enumeration<?> zList = zfile.getEntries();
			ZipArchiveEntry ze = null;
			byte[] buf = new byte[1024];
			while (zList.hasMoreElements()) { // 循环遍历所有文件
				ze = (ZipArchiveEntry) zList.nextElement();
				// This re-decoded name drives the source.xml check and the output file path, while
				// the raw name builds directory entries.
				String name = new String(ze.getName().getBytes(), "utf-8");
				LogTag.i("upZipFile: " + dpubName, "解压的文件是 = " + ze.getName());
				// Any name that merely contains source.xml, such as "a/source.xml.bak", marks the
				// package as cloud; the check runs before the folder check, so skipped entries
				// count too.
				if (name.contains("source.xml")) {// 如果有，是云教材
					isCloud = true;
				}

				// Both spellings of the name must resolve inside the target folder; an entry like
				// "../x.txt" resolves above it and is skipped rather than written.
				if (!isInsideFolder(folderPath, ze.getName())
						|| !isInsideFolder(folderPath, name)) {
					LogTag.i("upZipFile: " + dpubName, "跳过目录外的条目 = " + ze.getName());
					continue;
				}

				// mkdir makes one level only; file entries create their own parents through
				// getRealFileNameNew.
				if (ze.isDirectory()) {
					StringBuffer dirstr = new StringBuffer();
					dirstr.append(folderPath);
					dirstr.append(File.separator);
					dirstr.append(ze.getName());
					String dirPath = new String(dirstr.toString().getBytes(
							"utf8"));
					File dir = new File(dirPath);
					dir.mkdir();
				} else {
					// 解压缩的文件的名字
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(getRealFileNameNew(folderPath,
									name)));
					InputStream is = new BufferedInputStream(
							zfile.getInputStream(ze));

					// Copies in 1 KB chunks until read returns -1.
					while (true) {
						int readLen = is.read(buf, 0, 1024);
						if (readLen == -1) {
							break;
						}
						os.write(buf, 0, readLen);
					}
					os.close();
					is.close();
				}
			}

			zfile.close();
			System.gc();
		} catch (ZipException e) {
			// Any zip or I/O failure marks the archive as failed and, when asked, deletes the source
			// dpub file.
			e.printStackTrace();
			isSucceed = false;
			if (deletedpub) {
				zipFile.delete();
			}
		} catch (IOException e) {
			LogTag.error("upZipFile" + dpubName, "");
			e.printStackTrace();
			// IOException also comes from getCanonicalPath in isInsideFolder and from write
			// errors; files already written before the failure stay in the folder.
			isSucceed = false;
			if (deletedpub) {
				zipFile.delete();
			}
		} 
		// For example {true, false} for a plain package and {false, false} for a file that is not
		// a zip.
		return new boolean[] { isSucceed, isCloud };
	}

	/**
	 * Resolves the base folder and base plus entry name to canonical paths, which applies ".."
	 * segments and symbolic links. It accepts the entry only if the result equals the base or
	 * starts with the base plus a separator; the separator keeps a sibling such as "<base>x" from
	 * matching. Throws IOException if resolution fails.
	 */
	private static boolean isInsideFolder(String baseDir, String entryName)
			throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(baseDir, entryName).getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * 
	 * @Title: getRealFileNameNew
	 * @Description: 根据压缩条目名得到解压后的文件，必要时创建其父目录
	 * @param baseDir
	 * @param absFileName
	 * @return File 返回类型
	 */
	public static File getRealFileNameNew(String baseDir, String absFileName) {

		// Splits on '/': "a/b/c.txt" under base gives base/a/b, created with mkdirs, and returns
		// base/a/b/c.txt.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);

		// split yields at least one element even for "", so this branch is always taken.
		if (dirs.length >= 1) {
			String substr = "";
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					// Round-trips the segment through UTF-8 bytes and the platform charset, which
					// leaves it unchanged when that charset is UTF-8.
					substr = new String(substr.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
			if (!ret.exists()) {
				ret.mkdirs();
			}
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			return ret;
		}
		return ret;
	}

	/**
	 * 
	 * @Title: getDpubName
	 * @Description: 拿到dpub的文件名（不加后缀）
	 * @param dpubFile
	 * @return String 返回类型
	 */
	public static String getDpubName(String dpubFile) {
		// "/sdcard/x/Math.dpub" gives "Math"; indexOf finds the first ".dpub", and a path without
		// it gives -1, so substring throws StringIndexOutOfBoundsException.
		int startIndex = dpubFile.lastIndexOf("/");
		int endIndex = dpubFile.indexOf(".dpub");
		return dpubFile.substring(startIndex + 1, endIndex);
	}

	/**
	 * 
	 * @Title: saveTheOtherBooks
	 * @Description: 保存非source.xml的文件到数据库
	 * @return void 返回类型
	 */
	private void saveTheOtherBooks(String folderPath, String localID,
			String dpubName) {
		// 向数据库中插入一条数据
		TextBook textBook = new TextBook();
		// Assumes the package holds JournalSummary/CoverLow.jpg; the local cover and the URL point
		// at the same file.
		textBook.setCoverLocal(folderPath + "/JournalSummary/CoverLow.jpg");
		textBook.setCoverName("");
		textBook.setCoverUrl(folderPath + "/JournalSummary/CoverLow.jpg");
		textBook.setDescription("");
		textBook.setFileUrl("");
		textBook.setFinish(1);
		textBook.setTextBookId(localID);
		textBook.setTextBookName(dpubName);
		textBook.setTime(System.currentTimeMillis());
		textBook.setDiscipline("0");
		textBook.setHasDeCompressed(1);
		textBook.setLocalBookName(localID);
		// ID and local name are both the UUID, which matches the extraction folder.
		textBookSQLiteDatabase.insertOrUpdate(textBook);

		// 在 Authorize下也插入一条数据:非云教材
		Authorize authorize = new Authorize();
		authorize.setBegin_date(0L);
		authorize.setCan_active_date(0L);
		authorize.setEnd_date(0L);
		authorize.setEnd_date_extend(0L);
		authorize.setUse_time("");
		authorize.setClass_room_id("");
		authorize.setInstitutionalUser_id(sp.getString("user_id", "xxx"));
		authorize.setGeneralkey("");
		authorize.setIs_delete(0);
		authorize.setMain_xml("");
		authorize.setUser_id(sp.getString("user_id", "xxx"));
		authorize.setUuid(localID);
		// Type 0 is not among the types that writeMainXmlFile decodes.
		authorize.setBook_type(0);
		mAuthorizeSQLiteDatabase.insertOrUpdate(authorize);

		// The marker is created as a directory; only its presence matters.
		File markerFile = new File(folderPath + File.separator
				+ "HAS_DECOMPRESSED");
		markerFile.mkdirs();
	}

	/**
	 * 
	 * @Title: saveTheCloudBooks
	 * @Description: 保存source.xml的文件到数据库
	 * @return Object[] 返回类型
	 */
	private Object[] saveTheCloudBooks(String folderPath, String localID,
			String dpubName) {
		// A missing or unparsable source.xml gives a null ID, which is passed on as is.
		String bookID = parseTheSourceXML(folderPath);
		TextBook textBook = textBookSQLiteDatabase.queryByUuid(bookID);
		// Slot 0 holds the Boolean result and slot 1 the message, which the caller reads only on
		// failure.
		Object[] os = null;
		if (textBook != null) {
			boolean result = writeMainXmlFile(textBook, folderPath);
			os = new Object[] {
					result,
					("对不起，在保存书籍《" + dpubName + "》的main.xml数据时出错！") };
		} else {
			// 进行本地数据库查询下是否有授权
			TextBook newTextBook = new TextBook();
			// Only the ID is set; writeMainXmlFile then saves it through updateTextBook.
			newTextBook.setTextBookId(bookID);
			boolean isCheckPersonCert = checkPersonCert(newTextBook);
			if (isCheckPersonCert) {
				boolean result = writeMainXmlFile(newTextBook, folderPath);
				os = new Object[] {
						result,
						("对不起，在保存书籍《" + dpubName + "》的main.xml数据时出错！") };
			} else {
				// Unauthorized packages keep their UUID folder, and no book row is written.
				os = new Object[] { false,
						("对不起，数据包《" + dpubName + "》暂未授权无法使用！") };
			}

		}
		return os;
	}

	/**
	 * 
	 * @Title: checkPersonCert
	 * @Description: 判断本地数据库中是否有当前用户对该书的授权
	 * @param textBook
	 * @return boolean 返回类型
	 */
	private boolean checkPersonCert(TextBook textBook) {
		boolean isCheckPersonCert = false;
		String userID = sp.getString("user_id", "xxx");

		// True exactly when a row exists for this user and book ID.
		Authorize authorize = mAuthorizeSQLiteDatabase
				.getAuthorizeByUserIDAndUUID(userID, textBook.getTextBookId());

		if (authorize != null) {
			isCheckPersonCert = true;
		}
		return isCheckPersonCert;
	}

	/**
	 * 
	 * @Title: parseTheSourceXML
	 * @Description: 解析source.xml文件
	 * @param folderPath
	 * @return String 书的uuid
	 */
	private String parseTheSourceXML(String folderPath) {
		String textbookID = null;
		File sourceXML = new File(folderPath + "/source.xml");
		byte[] initData = FileUtils.ReadFileByBytes(sourceXML.getAbsolutePath());
		String encodeString = null;
		try {
			encodeString = new String(initData, "utf-8");
			// The plist root is read as a dictionary, and its "uuid" string is the book ID.
			Map<?, ?> userMap = (Map<?, ?>) Plist.fromXml(encodeString);
			textbookID = (String) userMap.get("uuid");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (XmlParseException e) {
			e.printStackTrace();
		}
		return textbookID;
	}

	public DeCompressService getMySelf() {
		return this;
	}

	/**
	 * 
	 * @Title: writeMainXmlFile
	 * @Description: 解密main.xml的文件
	 * @param textBook
	 *            : TextBook
	 * @param folderPath
	 *            : String
	 * @return boolean 是否成功
	 */
	private boolean writeMainXmlFile(TextBook textBook, String folderPath) {
		boolean flag = true;
		File mainPrimeXML = new File(folderPath + File.separator
				+ "Main_prime.xml");
		try {
			String userID = sp.getString("user_id", "xxx");
			Authorize authorize = mAuthorizeSQLiteDatabase
					.getAuthorizeByUserIDAndUUID(userID,
							textBook.getTextBookId());

			// With no Authorize row, authorize is null and this throws; the catch resets the book
			// and returns false.
			int downLoadType = authorize.getBook_type();

			// Only types 2, 3, 5 and 6 carry Main_xml text, which is written to Main_prime.xml and
			// decoded; other types go straight to the rename.
			if (2 == downLoadType || 3 == downLoadType || 5 == downLoadType
					|| 6 == downLoadType) {
				// 版本数据包
				FileUtils.WriteFileByByte(mainPrimeXML.getAbsolutePath(),
						authorize.getMain_xml().getBytes("utf-8"));

				// A missing key is taken from the institutional user's record, and an empty one
				// falls back to a fixed default string.
				if (authorize.getGeneralkey() == null
						|| authorize.getGeneralkey().equals("")) {
					// 广播书的Authorize没有密钥，需要更新密钥
					UserSQLiteDatabase userDatabase = new UserSQLiteDatabase(
							mContext);
					User user = userDatabase.getUserByUserId(authorize
							.getInstitutionalUser_id());
					String key = user.getGeneralKey();
					if (key == null || key.equals("")) {
						key = "DEFAULT_GENERAL_KEY";
					}
					authorize.setGeneralkey(key);
					mAuthorizeSQLiteDatabase.updateGeneralKey(
							user.getGeneralKey(),
							authorize.getInstitutionalUser_id());
				}
				String content = EnDeCryption.mainXmlDecode(
						mainPrimeXML.getAbsolutePath(),
						authorize.getGeneralkey(),
						authorize.getInstitutionalUser_id());
				File mainXML = new File(folderPath + File.separator + "Main.xml");
				// Main_prime.xml is deleted only after a non-empty decode; otherwise it stays and
				// Main.xml is not written.
				if (content != null && !"".equals(content)) {
					FileUtils.WriteFileByByte(mainXML.getAbsolutePath(),
							content.getBytes("utf-8"));
					mainPrimeXML.delete();
				}
			}

			// 将解压目录重命名为以书的ID命名的目录

			File oldFile = new File(folderPath);
			String newFolderPath = "/mnt/sdcard/FounderClass/downloads" + File.separator
					+ textBook.getTextBookId();
			File newFile = new File(newFolderPath);
			// Moves the UUID folder to one named by the book ID, which is the name recorded by
			// setLocalBookName below.
			oldFile.renameTo(newFile);

			textBook.setHasDeCompressed(1);
			textBook.setFinish(1);
			textBook.setLocalBookName(textBook.getTextBookId());
			textBookSQLiteDatabase.updateTextBook(textBook);
			File markerFile = new File(newFolderPath + File.separator
					+ "HAS_DECOMPRESSED");
			markerFile.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			// On any failure the row is saved as neither decompressed nor finished, with an empty
			// local name.
			textBook.setHasDeCompressed(0);
			textBook.setFinish(0);
			textBook.setLocalBookName("");
			textBookSQLiteDatabase.updateTextBook(textBook);
		}
		return flag;
	}

	/**
	 * The message is dropped when no listener is set.
	 */
	private void sendErrorMessage(String error_message) {
		if (mCompleteListener != null) {
			mCompleteListener.onErrorLog(error_message);
		}
	}

}
