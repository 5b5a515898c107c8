/*
 * Holds one process-wide QuizManager, created lazily under the class lock, that keeps only the
 * QuizView last passed to setCurrentQuizView.
 */
package com.galvovex.dps.view.plugins.quiz;

/**
 * Knows the quiz of the page on show.
 */
public class QuizManager {

	private static QuizManager mInstance;

	private QuizView mCurrentQuizView;

	private QuizManager() {
	}

	public static synchronized QuizManager getQuizManagerInstance() {
		if (mInstance == null) {
			mInstance = new QuizManager();
		}
		return mInstance;
	}

	public void setCurrentQuizView(QuizView quizView) {
		mCurrentQuizView = quizView;
	}
}
