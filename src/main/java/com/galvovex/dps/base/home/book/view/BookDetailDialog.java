/*
 * Shows a dialog with the details of one textbook found by UUID in the local database: cover,
 * name, validity period, publisher, grade, discipline and version. Construction loads the book and
 * its discipline name and then binds the layout's views, so initData must run before initView. The
 * first constructor keeps a list position for the open callback. The second has no position (-1),
 * takes a ready-made validity string and hides the open button. Every button click dismisses the
 * dialog, and opening a book goes to the listener from setOpenBookListener, which is read at click
 * time.
 */
package com.galvovex.dps.base.home.book.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Formater;

/**
 * 书的信息对话框
 */
public class BookDetailDialog extends Dialog {
	private Button exitBtn;
	private ImageView openBtn;
	private TextBook mTextBook;
	private Context mContent;
	private String mUuid, disciplineName = "";
	private int mPosition;
	/**
	 * Validity text shown in the download-time row; if it is still empty after loading, getTime
	 * builds it from the authorization record.
	 */
	private String data = "";// 签权有效期
	private IOpenBookListener mBookListener;
	private TextView nameText;
	private TextView downloadTimeText;
	private TextView publishNameText;
	private TextView semesterText;
	private TextView disciplineText;
	private TextView versionText;
	private ImageView coverImg;

	public BookDetailDialog(Context context, String mUuid, int position) {
		super(context, R.style.setdialog);
		mContent = context;
		this.mUuid = mUuid;
		mPosition = position;

		setContentView(R.layout.bookdetail_dialog);
		initialize();
	}

	public BookDetailDialog(Context context, String mUuid, String downloadTime) {
		super(context, R.style.setdialog);
		mContent = context;
		this.mUuid = mUuid;
		// -1 marks that no list position goes with this dialog.
		this.mPosition = -1;
		// Set before initialize so initData keeps this text and skips the authorization lookup.
		data = downloadTime;

		setContentView(R.layout.bookdetail_dialog);
		initialize();
		// Runs after initialize because openBtn is only found in initView.
		openBtn.setVisibility(View.INVISIBLE);
	}

	private void initialize() {
		initData();
		initView();
	}

	private void initData() {
		TextBookSQLiteDatabase textBookDb = new TextBookSQLiteDatabase(mContent);
		// The database is closed right after the query; a missing book leaves mTextBook null and
		// every text row at its layout default.
		mTextBook = textBookDb.queryByUuid(mUuid);
		textBookDb.close();
		if (mTextBook != null) {
			DisciplineSQLiteData disciplineDb = new DisciplineSQLiteData(mContent);
			Discipline discipline = disciplineDb.getDiscipline(mTextBook.getDiscipline());
			disciplineDb.close();
			// disciplineName stays "" when no discipline or name is found, and getString later
			// shows that as the unknown label.
			if (discipline != null && discipline.getName() != null)
				disciplineName = discipline.getName();
		}
		if (data == null || data.equals(""))
			data = getTime();
	}

	private void initView() {
		coverImg = (ImageView) findViewById(R.id.bookdetail_coverImg);
		nameText = (TextView) findViewById(R.id.bookdetail_name_textView);
		downloadTimeText = (TextView) findViewById(R.id.bookdetail_downtime_textView);
		publishNameText = (TextView) findViewById(R.id.bookdetail_publishname_textView);
		semesterText = (TextView) findViewById(R.id.bookdetail_semester_textView);
		disciplineText = (TextView) findViewById(R.id.bookdetail_discipline_textView);
		versionText = (TextView) findViewById(R.id.bookdetail_version_textView);
		exitBtn = (Button) findViewById(R.id.bookdetail_exitbtn);
		openBtn = (ImageView) findViewById(R.id.bookdetail_openbtn);
		if (mTextBook != null) {
			// The cover is decoded from the locally stored image path.
			coverImg.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.getBitmapByPath(mTextBook.getCoverLocal())));
			nameText.setText(getString(mTextBook.getBookName()));
			downloadTimeText.setText(getString(data));
			publishNameText.setText(getString(mTextBook.getPublisher()));
			// The grade is turned into text first, so a null grade becomes "null" and shows as the
			// unknown label before the grade suffix.
			semesterText.setText(getString(mTextBook.getGrade() + "") + "年级");
			disciplineText.setText(getString(disciplineName));
			versionText.setText(getString(mTextBook.getVersion()));
		}
		exitBtn.setOnClickListener(clickListener);
		// A nonzero decompressed flag attaches the click handler; otherwise the button is greyed
		// to half opacity and takes no clicks.
		if (mTextBook != null && mTextBook.getHasDeCompressed() != 0)
			openBtn.setOnClickListener(clickListener);
		else {
			openBtn.setEnabled(false);
			openBtn.setClickable(false);
			openBtn.setAlpha(0.5f);
		}
	}

	/**
	 * 根据授权类型得到有效期
	 * 
	 * @return 有效期文字
	 */
	private String getTime() {
		AuthorizeSQLiteDatabase db = new AuthorizeSQLiteDatabase(mContent);
		SharedPreferences preferences = mContent.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// The user id comes from the private "data" preferences, defaulting to empty, and together
		// with the UUID selects the authorization row.
		String user_id = preferences.getString("user_id", "");
		Authorize authorize = db.getAuthorizeByUserIDAndUUID(user_id, mUuid);
		db.close();
		String date = "";
		// Types 3 and 6 show "begin~end", with both dates formatted by Formater.getDayTime; types
		// 0, 1, 2, 4, 5 and 7 show the permanent label; any other type returns "".
		switch (authorize.getBook_type()) {
		case 0:// 本地导入
			date = "永久";
			break;
		case 1:
			date = "永久";
			break;
		case 2:// 按本购买
			date = "永久";
			break;
		case 3:
			date = Formater.getDayTime(authorize.getBegin_date()) + "~"
					+ Formater.getDayTime(authorize.getEnd_date());
			break;
		case 4:
			date = "永久";
			break;
		case 5:
			date = "永久";
			break;
		case 6:
			date = Formater.getDayTime(authorize.getBegin_date()) + "~"
					+ Formater.getDayTime(authorize.getEnd_date());
			break;
		case 7:
			date = "永久";
			break;
		}
		return date;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissed before the switch, so every click, including exit, closes the dialog.
			dismiss();
			switch (v.getId()) {
				case R.id.bookdetail_openbtn:
					// The open callback fires only when the book's decompressed flag is exactly 1
					// and a listener is set.
					if (BookDetailDialog.this.mTextBook != null && BookDetailDialog.this.mTextBook.getHasDeCompressed() == 1
							&& mBookListener != null) {
						mBookListener.openBook(mPosition, mUuid);
					}
					break;
				default:
					break;
			}
		}
	};

	private String getString(String s) {
		// Maps null, "" and the literal text "null" to the unknown label; for example, a publisher
		// stored as "null" displays as unknown.
		return (s == null || s.equals("") || s.equals("null")) ? "未知" : s;
	}

	public interface IOpenBookListener {
		/**
		 * Receives the position given at construction, or -1 from the download-time constructor,
		 * together with the book UUID.
		 */
		void openBook(int position, String uuid);
	}

	public void setOpenBookListener(IOpenBookListener listener) {
		mBookListener = listener;
	}
}
