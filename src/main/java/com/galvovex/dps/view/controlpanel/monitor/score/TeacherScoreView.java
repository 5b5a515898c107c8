/*
 * Inflates the teacher's score panel, sizes its coordinate chart from the student and point
 * counts, and marks each incoming screen score on it. The close icon reuses StudentScoreView's
 * exit listener, and a touch listener on the root consumes all events so touches do not pass to
 * views behind it.
 */
package com.galvovex.dps.view.controlpanel.monitor.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.dps.db.entity.ScreenScore;
import com.galvovex.dps.founderclass.R;

public class TeacherScoreView {

	private View mView;
	private ImageView mImgClose;
	private ICorrdinates mCorrdinateView;
	private StudentScoreView.IScoreExitListener mScoreListener;

	public TeacherScoreView(Context context, int studentCount, int pointCount) {

		this.mView = LayoutInflater.from(context).inflate(
				R.layout.teacher_score, null);
		mCorrdinateView = (ICorrdinates) mView.findViewById(R.id.corrdinates);
		mImgClose = (ImageView) mView
				.findViewById(R.id.img_teacher_score_close);
		mImgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mScoreListener != null) {
					mScoreListener.onClose(v);
				}
			}
		});
		
		mCorrdinateView.setTotalPersonCount(studentCount);
		mCorrdinateView.setTotalPointCount(pointCount);
		
		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * 绑定事件to视图
	 * */
	public void setOnIScoreExitListener(StudentScoreView.IScoreExitListener listener) {
		mScoreListener = listener;
	}
	
	public void receiveScreenScore(ScreenScore score) {
		// The cast drops any fractional part of the score before it is marked.
		mCorrdinateView.mark((int)score.getScore());
	}

	public View getView() {
		return mView;
	}

}
