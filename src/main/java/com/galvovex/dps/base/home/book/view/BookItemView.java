/*
 * Drives one bookshelf item: it fills a BookViewHolder with the book's cover, name, authorization
 * tag and download state, and receives that book's download callbacks as a DownloadListener. Each
 * callback becomes a Message to the shared BookHandler, carrying the event code in what, the
 * current list position in arg1 and the book id in obj. Begin, pause, waiting, finish, progress
 * and error send codes 1, 2, 3, 4, 7 and 8, and code 6 follows a finished decompression or a
 * restored local file. setViewContent must run before any callback, because sendMessage reads the
 * book it stores. A finished download marks the book finished in the database and starts
 * decompression, whose outcome goes to the IBookInfoUpdateListener.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.base.home.book.impl.IBookInfoUpdateListener;
import com.galvovex.dps.base.home.book.tool.BookHandler;
import com.galvovex.dps.base.home.book.tool.BookViewHolder;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.decompress.DeCompressService;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.image.ImageWorker;

import java.io.File;

public class BookItemView extends DownloadListener {

	private static final String TAG = "BookItemView";
	private BookHandler mHandler;
	private Context mContext;
	/**
	 * The list position reported with every message; updateViewPosition changes it when the item
	 * moves, and each callback uses the value current at that moment.
	 */
	private int mPosition;
	private TextBook mBook;
	/**
	 * Authorization of the bound book; null means the download button only shows a toast.
	 */
	private Authorize mAuthorize = null;
	/**
	 * 错误提示
	 */
	protected static final int ERROR = 1;

	private IBookInfoUpdateListener mBookUpdateListener;

	public BookItemView(Context context, BookHandler handler, int position) {
		mHandler = handler;
		mContext = context;
		this.mPosition = position;
	}

	public void updateViewPosition(int position) {
		mPosition = position;
	}

	public int getOldPosition() {
		return mPosition;
	}

	@Override
	public void beginDownload() {
		LogTag.i(TAG, hashCode() + "beginDownload");
		// Code 1, with no progress value.
		sendMessage(1, 0);
	}

	public Authorize getBookAuthorize() {
		return mAuthorize;
	}

	@Override
	public void downloading(int rate) {
		LogTag.i(TAG, hashCode() + "rate=" + rate);
		// Code 7 is the only code that carries the rate, in arg2.
		sendMessage(7, rate);
	}

	@Override
	public void error(int errorFlag) {
		LogTag.i(TAG, hashCode() + "error:" + errorFlag);
		// The error text goes through errorHandler so the toast is shown on that handler's thread,
		// and the item also gets code 8.
		Message msg = Message.obtain(errorHandler);
		if (msg == null) {
			msg = new Message();
		}
		msg.what = ERROR;
		msg.obj = DownloadFileManager.getErrorMsgFromErrorCord(errorFlag);
		errorHandler.sendMessage(msg);
		sendMessage(8, 0);
	}

	@Override
	public void finishDownload(String file) {
		LogTag.i(TAG, hashCode() + "finishDownload");
		// The finished flag is set both on the in-memory book and in the "finished" column, so
		// rebinding from either source shows the book as downloaded.
		mBook.setFinish(1);
		TextBookSQLiteDatabase tbdb = new TextBookSQLiteDatabase(mContext);
		tbdb.updateTextBookColumnItem("finished", 1, mBook.getTextBookId());
		tbdb.close();
		if (mBookUpdateListener != null) {
			mBookUpdateListener.updateBookInfo(mPosition, mBook, null);
		}
		// Code 4 is sent before decompression starts; decompression later sends 6 or 8.
		sendMessage(4, 0);
		startDeCompress();
	}

	@Override
	public void pause() {
		LogTag.i(TAG, hashCode() + "pause");
		sendMessage(2, 0);
	}

	@Override
	public void waiting() {
		LogTag.i(TAG, hashCode() + "waiting");
		sendMessage(3, 0);
	}

	/**
	 * 发送下载消息
	 * 
	 * @param type
	 *            事件类型
	 * @param progress
	 *            下载进度，仅在类型为7时使用
	 */
	private void sendMessage(int type, int progress) {
		Message msg = new Message();
		msg.what = type;
		msg.arg1 = mPosition;
		// Reads mBook, so setViewContent must have run first.
		msg.obj = mBook.getTextBookId();
		if (type == 7) {
			msg.arg2 = progress;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 绑定View
	 * 
	 * @param convertView
	 *            参数
	 */
	public void bindView(View convertView, BookViewHolder mHolder,
			boolean isSelected) {
		// Finds each child view and stores it in the holder for later reuse.
		mHolder.imgTextBookCover = (ImageView) convertView
				.findViewById(R.id.img_textbook_item_cover);
		mHolder.txtTextBookName = (TextView) convertView
				.findViewById(R.id.txt_textbook_item_name);

		mHolder.imgSelected = (ImageView) convertView
				.findViewById(R.id.selecting_book);
		// The selection mark uses INVISIBLE rather than GONE when hidden, so it stays laid out and
		// the item keeps its size.
		if (isSelected) {
			mHolder.imgSelected.setVisibility(View.VISIBLE);
		} else {
			mHolder.imgSelected.setVisibility(View.INVISIBLE);
		}

		mHolder.btnDownloadState = (ImageView) convertView
				.findViewById(R.id.download_state);

		mHolder.proggressBar = (ProgressBar) convertView
				.findViewById(R.id.progressbar);

		mHolder.imgBookTag = (ImageView) convertView
				.findViewById(R.id.img_textbook_item_tag_img);

	}

	/**
	 * 根据书籍下载方式不同，设置不同的图标
	 * 
	 * @param book_type
	 *            书籍类型
	 */
	public void setBookTag(int book_type, ImageView imgBookTag) {
		// Types 2 and 5 share one icon, as do types 3 and 6; type 4 and any type without a case
		// set no image.
		switch (book_type) {
		case 0:
			imgBookTag.setImageResource(R.drawable.empower_localupload);
			break;
		case 1:
			imgBookTag.setImageResource(R.drawable.empower_cloudplatformtobuy);
			break;
		case 2:
			imgBookTag.setImageResource(R.drawable.empower_agencypurchasebynumber);
			break;
		case 3:
			imgBookTag.setImageResource(R.drawable.empower_agencypurchasebyyear);
			break;
		case 5:
			imgBookTag.setImageResource(R.drawable.empower_agencypurchasebynumber);
			break;
		case 6:
			imgBookTag.setImageResource(R.drawable.empower_agencypurchasebyyear);
			break;
		case 7:
			imgBookTag.setImageResource(R.drawable.empower_learningresourcecentre);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置TextView中的内容
	 * 
	 * @param book
	 *            书籍
	 * @param mHolder
	 *            视图
	 * @param imageWorker
	 *            加载图片的工具
	 * @param authorize
	 *            授权信息
	 */
	public void setViewContent(TextBook book, BookViewHolder mHolder,
			ImageWorker imageWorker, Authorize authorize) {
		mBook = book;
		mAuthorize = authorize;
		if (mAuthorize != null) {
			int book_type = mAuthorize.getBook_type();
			setBookTag(book_type, mHolder.imgBookTag);
		}

		// A cover URL of ten characters or fewer counts as no URL; for example, "" has length 0,
		// so the loading image is shown instead of a fetch.
		if (book.getCoverUrl().length() > 10) {
			imageWorker.loadImage(book.getCoverUrl(), book.getCoverLocal(),
					mHolder.imgTextBookCover);
		} else {
			mHolder.imgTextBookCover.setImageBitmap(imageWorker
					.getLoadingImage());
		}
		mHolder.txtTextBookName.setText(book.getTextBookName());
		mHolder.boodID = book.getTextBookId();

		int isFinished = book.getFinish();

		// A finished book whose authorization is marked deleted is shown like an undownloaded one,
		// so it can be fetched or restored again.
		if (isFinished == 1) {
			if (mAuthorize != null && mAuthorize.getIs_delete() == 1) {
				initDownloadView(mHolder, book);
			} else {
				mHolder.proggressBar.setVisibility(View.GONE);
				// Decompressed flag 1 hides the state icon; any other value shows the
				// decompressing icon.
				if (mBook.getHasDeCompressed() == 1)// 1为解压完成
					mHolder.btnDownloadState.setVisibility(View.GONE);
				else
					mHolder.btnDownloadState.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
			}
		} else {
			initDownloadView(mHolder, book);
			// Registers this object as the listener for the book's file URL and .dpub path, so an
			// unfinished download reports to the item bound now.
			DownloadFileManager.getInstance().refreshListener(
					book.getFileUrl(), getFilePath(book.getTextBookName()),
					this);
		}
	}

	/**
	 * 初始化下载进度显示
	 * 
	 * @param mHolder
	 *            视图
	 */
	private void initDownloadView(BookViewHolder mHolder, TextBook book) {
		// 设置下载按钮
		mHolder.btnDownloadState.setVisibility(View.VISIBLE);
		mHolder.btnDownloadState.setImageResource(R.drawable.book_bookshelf_bookstate_download);
		mHolder.btnDownloadState.setEnabled(true);
		mHolder.btnDownloadState.setOnClickListener(mClickListener);
		// 设置进度条
		mHolder.proggressBar.setVisibility(View.VISIBLE);
		// Progress starts at 0 until a code 7 message arrives.
		mHolder.proggressBar.setProgress(0);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The same field that setViewContent set, read again through the getter.
			mAuthorize = getBookAuthorize();
			if (mAuthorize != null) {
				// is_delete 0 means a plain download of the .dpub file.
				if (mAuthorize.getIs_delete() == 0) {
					String filePath = getFilePath(mBook.getTextBookName());
					DownloadFileManager.getInstance().refreshListener(
							mBook.getFileUrl(), filePath, BookItemView.this);
					DownloadFileManager.getInstance().startDownload(
							mBook.getFileUrl(), filePath, BookItemView.this);
				} else {
					// A deleted book is first checked for a file in the downloads folder named by
					// the local book name, which is a different folder and name from the .dpub
					// download path.
					String path = "/mnt/sdcard/FounderClass/downloads"
							+ File.separator + mBook.getLocalBookName();

					File localBookFile = new File(path);
					// The deleted flag is cleared in memory and in the database before either
					// branch, so the book counts as restored even when a new download starts.
					mAuthorize.setIs_delete(0);
					AuthorizeSQLiteDatabase db = new AuthorizeSQLiteDatabase(mContext);
					db.updateIsDelete(mAuthorize);

					if (localBookFile.exists()) {
						// If the file is still present, the item is refreshed and sent codes 4 and
						// 6 at once, with no download or decompression.
						mBookUpdateListener.updateBookInfo(mPosition, mBook,null);
						sendMessage(4, 0);
						sendMessage(6,0);
					} else {
						String filePath = getFilePath(mBook.getTextBookName());
						DownloadFileManager.getInstance().refreshListener(
								mBook.getFileUrl(), filePath, BookItemView.this);
						DownloadFileManager.getInstance().startDownload(
								mBook.getFileUrl(), filePath, BookItemView.this);
					}

				}
			} else {
				// An unauthorized book only gets a toast.
				MyAlertMessage.showToast("对不起，该书尚未授权，请在授权后使用", mContext);
			}
		}
	};

	/**
	 * 获取下载保存路径
	 * 
	 * @param bookName
	 *            名称
	 * @return 路径
	 */
	private String getFilePath(String bookName) {
		// Download target; for example, book name "Math" gives download_dpub/Math.dpub under the
		// fixed storage folder.
		String path = "/mnt/sdcard/FounderClass/download_dpub" + File.separator + bookName
				+ ".dpub";
		return path;
	}

	/**
	 * 错误信息的handler
	 */
	private Handler errorHandler = new Handler() {
		// Only ERROR messages with non-empty text produce a toast.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				String errorMsg = (String) msg.obj;
				if (errorMsg != null && !errorMsg.equals("")) {
					MyAlertMessage.showToast(errorMsg, mContext);
				}
				break;
			}
		}
	};

	public void setOnBookInfoUpdateListener(IBookInfoUpdateListener listener) {
		mBookUpdateListener = listener;
	}

	/**
	 * 开启解包服务
	 * 
	 */
	protected void startDeCompress() {
		// Each finished download uses a new service instance with its own completion listener.
		DeCompressService dcService = new DeCompressService();
		dcService.startDeCompressByDownLoad(mContext, mBook);

		dcService
				.setOnDecompressCompleteListener(new DeCompressService.IDecompressCompleteListener() {
					@Override
					public void onErrorLog(String errorlog) {
						// Code 8 goes out first, and then the book is re-read from the database by
						// id for the listener.
						sendMessage(8, 0);
						// 解析.dpub文件发生了错误，通知出错并删除文件
						TextBookSQLiteDatabase tdb = new TextBookSQLiteDatabase(
								mContext);
						TextBook tb = tdb.queryByUuid(mBook.getTextBookId());
						tdb.close();

						// The toast sits in finally, so the error text is shown even if the
						// listener throws.
						try {
							mBookUpdateListener.error(mPosition, tb);
						} finally {
							MyAlertMessage.showToast(errorlog, mContext);
						}

						// Deletes the downloaded .dpub named from the re-read book, so the next
						// attempt downloads it again.
						String path = getFilePath(tb.getTextBookName());

						File dpub_file = new File(path);
						if (dpub_file.exists()) {
							dpub_file.delete();
						}
					}

					@Override
					public void onComplete(int oldPosition) {
						if (mBookUpdateListener != null) {
							TextBookSQLiteDatabase tdb = new TextBookSQLiteDatabase(
									mContext);
							TextBook tb = tdb.queryByUuid(mBook.getTextBookId());
							tdb.close();

							mBookUpdateListener.updateBookInfo(mPosition, tb,null);

							sendMessage(6, 0);
						}
					}
				});
	}
}
