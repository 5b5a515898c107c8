package com.galvovex.dps.view.plugins.quiz;

/**
 * Knows the quiz icon (the quiz that opens in its own screen) of the page on show.
 */
public class QuizManager15 {

	private static QuizManager15 mInstance;

	private QuizView15 mCurrentQuizView;

	private QuizManager15() {
	}

	public static synchronized QuizManager15 getQuizManagerInstance() {
		if (mInstance == null) {
			mInstance = new QuizManager15();
		}
		return mInstance;
	}

	public void setCurrentQuizView(QuizView15 quizView) {
		mCurrentQuizView = quizView;
	}
}
