/*
 * Callback contract for receiving exam data as a single string.
 */
package com.galvovex.dps.view.html5;

public interface IHtml5ExamListener {
	public void collectExam(String data);
}
