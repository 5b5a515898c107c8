/*
 * Builds a draggable panel where the user scores a classmate's screen. The constructor decodes the
 * screen image from the launching Intent and fills the name labels, and a seek bar sets the score.
 * Commit starts BroadcastService with the score, screen ID and the stored user name and ID, then
 * calls the exit listener. The current bitmap is shared state: receiveScreen replaces it and
 * destory recycles it.
 */
package com.galvovex.dps.view.controlpanel.monitor.score;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.controlpanel.monitor.screencompare.photoview.PhotoView;

/**
 * 学生打分
 * */
public class StudentScoreView {

	private RelativeLayout mScoreLayout;
	private ImageView mImgClose;
	private PhotoView mPhotoView;
	private IScoreExitListener mScoreExitListener;
	private TextView mTxtScoredValue;
	private SeekBar mSeekBarScore;
	private Button mBtnCommit;
	private Context mContext;
	private View mView;
	private String mUserTrueName;
	private String mUserID; 
	private String mScreenID;
	private Bitmap bt;
	private TextView mTxtScoreStudentName;
	private TextView mTxtBeScoreStudentName;

	private SharedPreferences mSp;

	/**
	 * The Intent must carry a "screenData" byte array, or buffer.length throws; if the bytes are
	 * not a decodable image, decodeByteArray returns null and the photo view stays empty.
	 */
	public StudentScoreView(Context context, Intent it) {

		this.mContext = context;
		this.mView = LayoutInflater.from(context).inflate(
				R.layout.student_score, null);
		bindView();
		
		// Name and ID come from the private "data" preferences and fall back to empty strings,
		// which are sent unchanged on commit.
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserTrueName = mSp.getString("user_true_name", "");
		mUserID = mSp.getString("user_id", "");

		byte[] buffer = it.getByteArrayExtra("screenData");
		String beScoredStudentName = it.getStringExtra("studentName");
		
		bt = BitmapFactory.decodeByteArray(buffer, 0,
				buffer.length);
		mScreenID = it.getStringExtra("screenID");
		
		mPhotoView.setImageBitmap(bt);
		mTxtBeScoreStudentName.setText(beScoredStudentName + "同学得分是：");
		// Shows the seek bar's starting value before any change fires onProgressChanged.
		mTxtScoredValue.setText(mSeekBarScore.getProgress() + "分");
		mTxtScoreStudentName.setText(mUserTrueName+"同学请给"+beScoredStudentName+"同学打分");
	}

	/**
	 * 所有控件绑定
	 * */
	private void bindView() {

		mPhotoView = (PhotoView) mView.findViewById(R.id.photo_view);
		mScoreLayout = (RelativeLayout)mView.findViewById(R.id.layout_student_score);
		mTxtScoreStudentName = (TextView)mView.findViewById(R.id.txt_score_student_name);
		mTxtBeScoreStudentName = (TextView)mView.findViewById(R.id.txt_be_scored_student_name);
		mImgClose = (ImageView) mView.findViewById(R.id.img_score_close);
		mTxtScoredValue = (TextView) mView.findViewById(R.id.txt_scored_value);
		mSeekBarScore = (SeekBar) mView.findViewById(R.id.seekbar_score);
		mBtnCommit = (Button) mView.findViewById(R.id.btn_score_commit);
		mBtnCommit.setOnClickListener(mVClickListener);
		mImgClose.setOnClickListener(mVClickListener);
		
		mSeekBarScore.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				mTxtScoredValue.setText(progress + "分");
			}
		});
		
		mScoreLayout.setOnTouchListener(new View.OnTouchListener() {

			// Sizes are captured on the first touch only and reused for every later drag, so the
			// clamping below works from the layout as it was then.
			boolean isStart = true;
			int selfHeight;
			int selfWidth;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (isStart) {
					parentWidth = mView.getWidth();
					parentHeight = mView.getHeight();

					selfHeight = v.getHeight();
					selfWidth = v.getWidth();

					isStart = false;
				}

				int eventaction = event.getAction();
				int left, top, right, bottom;

				switch (eventaction) {
					case MotionEvent.ACTION_DOWN:

						// Coordinates are relative to the panel; because the panel follows the
						// finger, the finger stays near this point, so lastX and lastY need no
						// update during moves.
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
	
						int tmpX = (int) event.getX();
						int tmpY = (int) event.getY();
	
						int dx = tmpX - lastX;
						int dy = tmpY - lastY;
	
						// Example: left 100 with dx 15 gives left 115; if a width of 300 then puts
						// right at 415 inside an 800-wide parent, nothing is clamped, but a right
						// of 820 would become 800 and left 500.
						left = v.getLeft() + dx;
						top = v.getTop() + dy;
						right = left + selfWidth;
						bottom = top + selfHeight;
	
						// 限制在父视图的左右边界内
						if (left < 0) {
							left = 0;
							right = left + selfWidth;
						} else if (right > parentWidth) {
							right = parentWidth;
							left = right - selfWidth;
						}
	
						// 限制在父视图的上下边界内
						if (top < 0) {
							top = 0;
							bottom = top + selfHeight;
						} else if (bottom > parentHeight) {
							bottom = parentHeight;
							top = bottom - selfHeight;
						}
	
						v.layout(left, top, right, bottom);
						v.invalidate();
						break;
					}
				// Consuming every event keeps touches on the panel from reaching views beneath it.
				return true;
			}
		});
	}

	/**
	 * 得到视图
	 * */
	public View getView() {
		return mView;
	}

	/**
	 * 刷新屏幕
	 * */
	public void receiveScreen(byte[] buffer) {

		// The view switches to the new bitmap before the old one is recycled, so it never draws a
		// recycled bitmap; the identity check avoids recycling the one now shown.
		Bitmap old = bt;
		bt = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		mPhotoView.setImageBitmap(bt);
		if (old != null && old != bt) {
			old.recycle();
		}
	}

	/**
	 * 事件响应接口
	 * */
	public interface IScoreExitListener {

		void onClose(View v);
	}
	
	public void destory() {
		if (mPhotoView != null) {
			// Detaching the image first keeps the view from drawing the bitmap recycled next;
			// nulling bt makes a repeat call do nothing.
			mPhotoView.setImageBitmap(null);
		}

		if (bt != null) {
			bt.recycle();
			bt = null;
		}
	}
	
	// 背景移动动画使用的参数
	int lastX;
	int lastY;
	/**
	 * Filled from the root view on the panel's first touch.
	 */
	int parentWidth;
	int parentHeight;

	private View.OnClickListener mVClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.img_score_close:

				if (mScoreExitListener != null) {
					mScoreExitListener.onClose(v);
				}
				break;

			case R.id.btn_score_commit:
				Intent it = new Intent(mContext, BroadcastService.class);
				it.putExtra("broadcast_service",
						BroadcastCommand.STUDENT_COMMIT_SCORE.ordinal());
				it.putExtra("screenID", mScreenID);
				// The integer seek bar position is sent as a float score, with an empty comment.
				it.putExtra("scoreValue", (float) mSeekBarScore.getProgress());
				it.putExtra("userName", mUserTrueName);
				it.putExtra("userID", mUserID);
				it.putExtra("comment", "");
				mContext.startService(it);

				if (mScoreExitListener != null) {
					mScoreExitListener.onClose(v);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置事件到视图上
	 * */
	public void setOnIScoreExitListener(IScoreExitListener listener) {
		this.mScoreExitListener = listener;
	}
}
